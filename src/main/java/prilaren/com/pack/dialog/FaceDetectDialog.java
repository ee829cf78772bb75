/*
 * A non-cancelable dialog that shows an optional message and a cancel button. The message given to
 * the constructor is applied after binding in onCreate, and an empty or null message hides tvTips.
 * When a listener is set, it alone handles cancel, including whether to dismiss; without one, the
 * dialog dismisses itself.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

public class FaceDetectDialog extends BaseDialog {
    private FaceDetectListener listener;
    private String message;
    @BindView(R.id.tvTips)
    public TextView tvTips;

    @BindView(R.id.tvRetry)
    public TextView tvRetry;

    /**
     * The message is fixed here; there is no setter, so it cannot change after construction.
     */
    public FaceDetectDialog(Context context, String message) {
        super(context, R.style.CommonDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_face_detect);
        ButterKnife.bind(this);
        setupTips();
    }

    private void setupTips() {
        if (TextUtils.isEmpty(message)) {
            tvTips.setVisibility(View.GONE);
        } else {
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(message);
        }
    }

    public void setListener(FaceDetectListener listener) {
        this.listener = listener;
    }

    /**
     * The dialog does not dismiss itself when a listener is present, so the listener must close it
     * if needed.
     */
    @OnClick(R.id.btnCancel)
    void clickCancel() {
        if (listener != null) {
            listener.onCancel();
        } else {
            dismiss();
        }
    }

    public interface FaceDetectListener {
        void onCancel();
    }
}
