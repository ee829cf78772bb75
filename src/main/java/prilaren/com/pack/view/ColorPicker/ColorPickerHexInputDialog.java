/*
 * Opens with the given text in a field limited to six characters and checks it on confirm with
 * ColorUtils.parseColor. Results go out through the public listener field; while it is null,
 * confirm and dismissal have no effect beyond closing or recolouring.
 */
package prilaren.com.pack.view.ColorPicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import com.cerdillac.phototoom.R;

/**
 * Asks for a colour as 6 hex digits. Confirm hands the text to listener only when it parses
 * (otherwise the text turns red); closing the dialog any way reports onDismiss.
 */
public class ColorPickerHexInputDialog extends Dialog {

    public interface HexInputListener {
        void onConfirm(String hex);

        void onDismiss();
    }

    public HexInputListener listener;
    private final String initialHex;

    public ColorPickerHexInputDialog(Context context, String hex) {
        super(context, R.style.Dialog);
        this.initialHex = hex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_hex_input);
        EditText etHex = findViewById(R.id.et_hex);
        etHex.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        etHex.setText(initialHex);
        // Kept so that the red error colour is undone once valid text is confirmed.
        int normalColor = etHex.getCurrentTextColor();
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            String hex = etHex.getText().toString();
            try {
                ColorUtils.parseColor(hex);
            } catch (IllegalArgumentException e) {
                etHex.setTextColor(0xFFFF0000);
                return;
            }
            etHex.setTextColor(normalColor);
            // Confirm does not close the dialog; if the listener dismisses it, onDismiss follows
            // through the dismiss listener below.
            if (listener != null) listener.onConfirm(hex);
        });
        // Fires on every dismissal, the cancel button included, so onDismiss is not a sign that
        // the user cancelled.
        setOnDismissListener(d -> {
            if (listener != null) listener.onDismiss();
        });
    }
}
