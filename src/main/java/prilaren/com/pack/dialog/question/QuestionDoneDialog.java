/*
 * A confirmation dialog shown after a qualifying questionnaire return, with one highlighted tip
 * and one plain tip and an OK button that closes it. onCreate inflates the view binding, lets
 * ButterKnife route btnOk to onClick, and calls setupText. tvTips2 is reached only through the
 * view binding; ButterKnife binds just tvTips1 and btnOk.
 */
package prilaren.com.pack.dialog.question;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import java.util.Locale;

import prilaren.com.pack.databinding.DialogQuestionDoneBinding;
import prilaren.com.pack.dialog.BaseDialog;

public class QuestionDoneDialog extends BaseDialog {
    DialogQuestionDoneBinding binding;
    @BindView(R.id.tvTips1)
    TextView tvTips1;
    @BindView(R.id.btnOk)
    TextView btnOk;

    private Activity activity;

    /**
     * Back presses and outside touches cannot close it, so OK is the only way out.
     */
    public QuestionDoneDialog(Activity activity) {
        super(activity, R.style.CommonDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.activity = activity;
    }

    private void setupText() {
        // 1
        String tip3 = activity.getString(R.string.question_tip3);
        String str1 = activity.getString(R.string.question_tip3_str1);
        tip3 = String.format(Locale.ROOT, tip3, str1);
        // If the translated tip lacks str1, indexOf gives -1 and setSpan throws; the catch falls
        // back to the unstyled text.
        try {
            SpannableString ss1 = new SpannableString(tip3);
            int start1 = tip3.indexOf(str1);
            int len1 = str1.length();
            // The highlight spans exactly str1's characters and does not grow with text inserted
            // at its edges.
            ss1.setSpan(new ForegroundColorSpan(0xFFF95326), start1, start1 + len1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            binding.tvTips1.setText(ss1);
        } catch (Throwable t) {
            t.printStackTrace();
            binding.tvTips1.setText(tip3);
        }

        // 2
        String tip4 = activity.getString(R.string.question_tip4);
        binding.tvTips2.setText(tip4);
    }

    @OnClick({R.id.btnOk})
    void onClick(View v) {
        // Only btnOk is routed here, and it simply closes the dialog.
        if (v.getId() == R.id.btnOk) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogQuestionDoneBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);

        setupText();
    }
}
