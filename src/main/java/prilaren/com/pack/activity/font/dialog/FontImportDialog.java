package prilaren.com.pack.activity.font.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.cerdillac.phototoom.R;

/**
 * Shown before importing a font on devices where files are picked through the system picker: tells
 * how fonts are imported and offers the import. After a failed import the caller sets the failed
 * state, which shows the failure hint.
 */
public class FontImportDialog extends Dialog {

    public interface Callback {
        void onImport();
    }

    private final Callback callback;
    private boolean failed;

    public FontImportDialog(Activity activity, Callback callback) {
        super(activity, R.style.Dialog);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_font_import);
        findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());
        findViewById(R.id.btnImport).setOnClickListener(v -> {
            setFailedState(false);
            if (callback != null) {
                callback.onImport();
            }
        });
        setFailedState(failed);
    }

    public void setFailedState(boolean failed) {
        this.failed = failed;
        View tvFailed = findViewById(R.id.tvFailed);
        if (tvFailed != null) {
            tvFailed.setVisibility(failed ? View.VISIBLE : View.GONE);
        }
    }
}
