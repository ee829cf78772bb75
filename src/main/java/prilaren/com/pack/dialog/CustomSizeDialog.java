/*
 * Edits a canvas width and height in two text fields, starting from the values passed in. One
 * TextWatcher shared by both fields reparses both on every change and calls onPreview when both
 * give a positive size that differs from the stored one; the stored width and height are what OK,
 * Cancel and back report through onConfirm. Entries are clamped to 1..CanvasSize.MAX_SIZE, so an
 * out-of-range value previews at the limit instead of being rejected.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.bean.CanvasSize;

/**
 * Width and height inputs for a custom canvas, each kept within 1..CanvasSize.MAX_SIZE. Every
 * valid edit is previewed; OK confirms the size, Cancel (or back) reports it with cancelled=true.
 */
public class CustomSizeDialog extends BaseDialog {

    /**
     * Last accepted size: the constructor's values until a valid edit replaces them.
     */
    private int width;
    private int height;
    private final SizeChangeListener listener;
    private EditText etWidth;
    private EditText etHeight;

    public CustomSizeDialog(Context context, int width, int height, SizeChangeListener listener) {
        super(context, R.style.Dialog);
        this.width = width;
        this.height = height;
        this.listener = listener;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_size);
        etWidth = findViewById(R.id.etWidth);
        etHeight = findViewById(R.id.etHeight);
        // Filled before the watcher is attached, so the starting text sends no preview.
        etWidth.setText(String.valueOf(width));
        etHeight.setText(String.valueOf(height));
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int w = parse(etWidth);
                int h = parse(etHeight);
                // An empty or non-numeric field parses to 0 and is skipped, keeping the stored
                // size; an edit that clamps to the stored size, such as adding digits to a value
                // already at MAX_SIZE, sends no second preview.
                if (w > 0 && h > 0 && (w != width || h != height)) {
                    width = w;
                    height = h;
                    if (listener != null) listener.onPreview(w, h);
                }
            }
        };
        etWidth.addTextChangedListener(watcher);
        etHeight.addTextChangedListener(watcher);
        findViewById(R.id.btnOk).setOnClickListener(v -> finish(false));
        findViewById(R.id.btnCancel).setOnClickListener(v -> finish(true));
        // Back cancels the dialog and reports cancelled=true with the last accepted size; the
        // buttons close through dismiss, which does not fire this listener, so each path reports
        // once.
        setOnCancelListener(d -> {
            if (listener != null) listener.onConfirm(true, width, height);
        });
    }

    /** The typed value limited to 1..MAX_SIZE, or 0 when the field is empty or not a number. */
    private static int parse(EditText et) {
        try {
            // Surrounding spaces are trimmed; a number too large for int throws
            // NumberFormatException and so also yields 0.
            int v = Integer.parseInt(et.getText().toString().trim());
            return Math.max(1, Math.min(CanvasSize.MAX_SIZE, v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void finish(boolean cancelled) {
        // Dismisses first and then reports, so the listener runs with the dialog already closing.
        dismiss();
        if (listener != null) listener.onConfirm(cancelled, width, height);
    }

    public interface SizeChangeListener {
        void onPreview(int width, int height);

        void onConfirm(boolean cancelled, int width, int height);
    }
}
