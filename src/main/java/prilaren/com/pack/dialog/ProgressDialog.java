/*
 * Shows download progress: a title, a bar with its percentage, an optional size line and a cancel
 * button that subclasses can hide through cancelVisible. setProgress and setSizeText store their
 * values and refresh the views, which exist only after onCreate, so values set before show appear
 * when onCreate calls updateViews. Back and outside touches do not close it; cancel goes to
 * cancelCallback, which must close or hide the dialog itself, or dismisses when no callback is
 * set.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cerdillac.phototoom.R;

/**
 * Download progress: a title, a bar and percentage for a 0..1 fraction, an optional size line and
 * a cancel button. Cancel goes to the callback, which hides or dismisses the dialog itself; without
 * one the dialog dismisses.
 */
public class ProgressDialog extends BaseDialog {

    private final String title;
    /**
     * Package-private so a subclass can set it in its constructor; onCreate reads it once, so a
     * change after the dialog is first shown has no effect.
     */
    boolean cancelVisible = true;
    private float progress;
    private String sizeText;
    private CancelCallback cancelCallback;

    private ProgressBar progressBar;
    private TextView tvProgress;
    private TextView tvSize;

    public ProgressDialog(Context context) {
        // The default title is the Downloading string.
        this(context, context.getString(R.string.Downloading));
    }

    public ProgressDialog(Context context, String title) {
        super(context, R.style.Dialog);
        this.title = title;
        // With back and outside touches disabled, only the cancel button and the caller can close
        // the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        progressBar = findViewById(R.id.progressBar);
        tvProgress = findViewById(R.id.tvProgress);
        tvSize = findViewById(R.id.tvSize);
        findViewById(R.id.btnCancel).setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnCancel).setOnClickListener(v -> {
            if (cancelCallback != null) {
                cancelCallback.onCancel();
            } else {
                dismiss();
            }
        });
        updateViews();
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    /** progress is a fraction, 0.25 shows 25%. */
    public void setProgress(float progress) {
        this.progress = progress;
        updateViews();
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
        updateViews();
    }

    private void updateViews() {
        if (progressBar == null) return;
        // Clamps to 0..1 before scaling and truncates: 0.256 shows 25, 1.3 shows 100 and -0.1
        // shows 0.
        int percent = (int) (Math.max(0f, Math.min(1f, progress)) * 100);
        progressBar.setMax(100);
        progressBar.setProgress(percent);
        tvProgress.setText(percent + "%");
        // A null size text hides the line; any other value, even an empty string, shows it.
        tvSize.setVisibility(sizeText == null ? View.GONE : View.VISIBLE);
        tvSize.setText(sizeText);
    }

    public interface CancelCallback {
        void onCancel();
    }
}
