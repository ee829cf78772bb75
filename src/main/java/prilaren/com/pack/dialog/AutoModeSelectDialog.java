/*
 * Offers a portrait button and a scene button, each passing the dialog itself to the matching
 * method of listener so the listener can act and then dismiss it. The close icon dismisses without
 * calling the listener, and while listener is null the two buttons do nothing.
 */
package prilaren.com.pack.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.cerdillac.phototoom.R;

/**
 * Lets the user pick what the automatic cutout looks for: a portrait or a scene (object). The
 * listener dismisses the dialog.
 */
public class AutoModeSelectDialog extends BaseDialog {

    /**
     * Read at click time, so it can be assigned after newInstance or even after show.
     */
    public ModeSelectListener listener;

    private AutoModeSelectDialog(Activity activity) {
        super(activity, R.style.Dialog);
    }

    public static AutoModeSelectDialog newInstance(Activity activity) {
        return new AutoModeSelectDialog(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_auto_mode_select);
        findViewById(R.id.btnPortrait).setOnClickListener(v -> {
            if (listener != null) listener.onPortraitSelected(this);
        });
        findViewById(R.id.btnScene).setOnClickListener(v -> {
            if (listener != null) listener.onSceneSelected(this);
        });
        findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
    }

    public interface ModeSelectListener {
        void onPortraitSelected(AutoModeSelectDialog dialog);

        void onSceneSelected(AutoModeSelectDialog dialog);
    }
}
