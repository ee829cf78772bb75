package prilaren.com.pack.dialog.rate;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.util.FeatureFlags;

/**
 * The "rate us" popup: like (rate in the store), unlike, or close. The caller gets the chosen
 * Option once; dismissing by a touch outside (when allowed) counts as CLOSE.
 */
public class RateDialog {

    public enum Option { LIKE, UNLIKE, CLOSE }

    public interface Callback {
        void onOption(Option option);
    }

    private final Activity activity;
    private String buttonText;
    private boolean openStoreOnLike;
    private boolean cancelOutside;
    private Callback callback;
    private boolean answered;

    public RateDialog(Activity activity) {
        this.activity = activity;
    }

    /** Text of the close button (e.g. "Later", "No thanks"). */
    public RateDialog setButtonText(String text) {
        this.buttonText = text;
        return this;
    }

    /**
     * @param openStoreOnLike LIKE opens this app's store page
     * @param cancelOutside   a touch outside closes the popup
     */
    public RateDialog setOptions(boolean openStoreOnLike, boolean cancelOutside, Callback callback) {
        this.openStoreOnLike = openStoreOnLike;
        this.cancelOutside = cancelOutside;
        this.callback = callback;
        return this;
    }

    /** Shows the popup centred in the window of anchor. */
    public void showAt(View anchor) {
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_rate, null);
        PopupWindow popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, cancelOutside);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(cancelOutside);
        popup.setOnDismissListener(() -> answer(Option.CLOSE));
        TextView btnClose = root.findViewById(R.id.btnClose);
        if (buttonText != null) {
            btnClose.setText(buttonText);
        }
        btnClose.setOnClickListener(v -> {
            answer(Option.CLOSE);
            popup.dismiss();
        });
        root.findViewById(R.id.btnUnlike).setOnClickListener(v -> {
            answer(Option.UNLIKE);
            popup.dismiss();
        });
        root.findViewById(R.id.btnLike).setOnClickListener(v -> {
            answer(Option.LIKE);
            if (openStoreOnLike) {
                FeatureFlags.rateInStore(activity, activity.getPackageName());
            }
            popup.dismiss();
        });
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    private void answer(Option option) {
        if (answered) return;
        answered = true;
        if (callback != null) {
            callback.onOption(option);
        }
    }
}
