/*
 * A text-entry dialog. Setters store the title, tips, initial text, hint and button labels, and
 * onCreate applies them to the bound views. The OK and cancel buttons report back through an
 * EditDialogListener. Each setter also pushes its value straight to the view once the views are
 * bound (the field is non-null), so the dialog can be configured before or after it is shown. A
 * second field, editNum, is visible only when showNum is true, and its text becomes the confirm
 * callback's second argument, which is otherwise null.
 */
package prilaren.com.pack.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

public class EditDialog extends AlertDialog {
    private String title;
    private String tips;
    private String text;
    private String hint;
    private String cancelText;
    private String okText;
    private EditDialogListener listener;
    /**
     * When false, editNum is hidden and onConfirm always receives null as the number.
     */
    private boolean showNum;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.edit_text)
    EditText editText;
    @BindView(R.id.edit_num)
    EditText editNum;
    @BindView(R.id.tv_alert)
    TextView tvAlert;
    @BindView(R.id.btn_cancel)
    TextView btnCancel;
    @BindView(R.id.btn_ok)
    TextView btnOk;

    public EditDialog(Context context) {
        super(context, R.style.EditDialog);
        // An AlertDialog only lets its window show the soft keyboard when its view can take text
        // input, so a throwaway EditText is set here; onCreate replaces it with the real layout.
        setView(new EditText(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);
        // Binding must follow setContentView so the ids resolve; until it runs the @BindView
        // fields are null, which is what the setters check for.
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        if (TextUtils.isEmpty(tips)) {
            tvTips.setVisibility(View.GONE);
        } else {
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(tips);
        }

        // Initial text wins over the hint. With text "abc" and hint "name", the field shows abc
        // fully selected so typing replaces it. The hint is applied only when text is empty.
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
            editText.selectAll();
        } else if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }

        if (showNum) {
            editNum.setVisibility(View.VISIBLE);
        } else {
            editNum.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            btnCancel.setText(cancelText);
        }

        if (!TextUtils.isEmpty(okText)) {
            btnOk.setText(okText);
        }

        // Raised after setup so the field already holds its text when it takes focus.
        showKeyboard(editText);

        // Cancel notifies the listener, if any, and then always dismisses.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        // OK does not dismiss. The listener receives the text and decides when to close, for
        // example after checking the input.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = editText.getText().toString();
                String number=null;
                if (showNum) {
                    number = editNum.getText().toString();
                }
                if (listener != null) {
                    listener.onConfirm(result, number);
                }
            }
        });
    }

    /**
     * Waits 100 ms so the view is attached and laid out before focus is requested; the flag 1 is
     * InputMethodManager.SHOW_IMPLICIT.
     */
    public static void showKeyboard(View view) {
        view.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                view.requestFocus();
                inputMethodManager.showSoftInput(view, 1);
            }
        }, 100L);
    }


    /**
     * Any tap on the root layout hides the keyboard, using the tapped view's window token to
     * identify the window.
     */
    @OnClick(R.id.rootView)
    void clickRoot(View v) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void setListener(EditDialogListener listener) {
        this.listener = listener;

    }

    /**
     * Like the other setters, this is stored for onCreate and also applied at once if the button
     * is already bound.
     */
    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
        if (btnCancel != null) {
            btnCancel.setText(cancelText);
        }
    }

    public void setOkText(String okText) {
        this.okText = okText;
        if (btnOk != null) {
            btnOk.setText(okText);
        }
    }

    public void setText(String text) {
        this.text = text;
        if (editText != null) {
            editText.setText(text);
            editText.selectAll();
        }
    }

    /**
     * Empty input is ignored, so tips once set cannot be cleared this way. If tips is never set,
     * tvTips stays GONE after onCreate.
     */
    public void setTips(String tips) {
        if (TextUtils.isEmpty(tips)) {
            return;
        }
        this.tips = tips;
        if (tvTips != null) {
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(tips);
        }
    }

    /**
     * After onCreate this changes only the text, not the visibility, so a title that was empty at
     * creation stays hidden.
     */
    public void setTitle(String title) {
        this.title = title;
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public interface EditDialogListener {
        void onConfirm(String result, @Nullable String number);
        void onCancel();
    }

    /**
     * Lets callers implement only onConfirm; cancel becomes a no-op.
     */
    public static abstract class EmptyEditDialogListener implements EditDialogListener {
        @Override
        public void onCancel() {

        }
    }
}
