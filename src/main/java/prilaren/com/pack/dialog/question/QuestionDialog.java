/*
 * Invites the user to fill in a questionnaire in a browser and, if they stay away long enough,
 * swaps to a done dialog and grants a reward. onCreate inflates the view binding, lets ButterKnife
 * route btnOk to onClick, colours the title and tips, and logs the show event. Tapping OK records
 * the leave time, opens the questionnaire URL and sets clicked. When the window regains focus,
 * onReturnFromBrowser asks QuestionnaireManager.isReturnDue whether the time away counts as
 * finished. Both the close icon and OK store Integer.MAX_VALUE as the questionnaire count.
 */
package prilaren.com.pack.dialog.question;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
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
import com.prilaren.utils.LogUtil;

import java.util.Locale;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.MainActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.databinding.DialogQuestionBinding;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.util.ToastUtil;

public class QuestionDialog extends BaseDialog {
    DialogQuestionBinding binding;
    @BindView(R.id.tvTips1)
    TextView tvTips1;
    @BindView(R.id.btnOk)
    TextView btnOk;
    @BindView(R.id.tvTips2)
    TextView tvTips2;

    private Activity activity;
    /**
     * Set only by the OK button; until then, focus changes are ignored.
     */
    boolean clicked = false;

    /**
     * Back presses and outside touches cannot close it, so it ends only through the close icon or
     * the questionnaire flow.
     */
    public QuestionDialog(Activity activity) {
        super(activity, R.style.CommonDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.activity = activity;
    }

    private void setupTips() {
        binding.tvTag.setVisibility(View.GONE);

        binding.ivClose.setOnClickListener(this::onCloseClicked);

        // The gradient width is the text size times the character count, a rough estimate of the
        // title width; CLAMP keeps the end colour past that point.
        Shader shader1 = new LinearGradient(0, 0, binding.tvTitle.getPaint().getTextSize() * binding.tvTitle.getText().length(), 0,
                new int[]{Color.parseColor("#FFFFD86A"), Color.parseColor("#FFFF5B35")},
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        binding.tvTitle.getPaint().setShader(shader1);
        binding.tvTitle.invalidate();

        // 1
        String tip1 = activity.getString(R.string.question_tip1);
        String str1 = activity.getString(R.string.question_tip1_str1);
        String str2 = activity.getString(R.string.question_tip1_str2);
        tip1 = String.format(Locale.ROOT, tip1, str1, str2);

        // If a translation's text lacks a substring, indexOf gives -1 and setSpan throws on the
        // negative start; the catch then shows the unstyled text.
        try {
            SpannableString ss1 = new SpannableString(tip1);
            int start1 = tip1.indexOf(str1);
            int start2 = tip1.indexOf(str2);
            int len1 = str1.length();
            int len2 = str2.length();
            // Both substrings get the same highlight colour, with spans that do not grow when text
            // is inserted at their edges.
            ss1.setSpan(new ForegroundColorSpan(0xFFF95326), start1, start1 + len1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss1.setSpan(new ForegroundColorSpan(0xFFF95326), start2, start2 + len2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            binding.tvTips1.setText(ss1);
        } catch (Throwable t) {
            binding.tvTips1.setText(tip1);
            t.printStackTrace();
        }

        // 2
        String tip2 = activity.getString(R.string.question_tip2);
        String subStr = activity.getString(R.string.question_tip2_str1);
        tip2 = String.format(Locale.ROOT, tip2, subStr);
        // Same fallback as tip1: a missing substring leaves tip2 unstyled.
        try {
            SpannableString ss2 = new SpannableString(tip2);
            int start = tip2.indexOf(subStr);
            int len = subStr.length();
            ss2.setSpan(new ForegroundColorSpan(0xFFF95326), start, start + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            binding.tvTips2.setText(ss2);
        } catch (Throwable e) {
            e.printStackTrace();
            binding.tvTips2.setText(tip2);
        }
    }

    private void onCloseClicked(View v) {
        EventTracker.logEvent("Research_Popup_close");
        StatusManager.getInstance().setQuestionnaireCount(Integer.MAX_VALUE);

        dismiss();
    }

    @OnClick({R.id.btnOk})
    void onClick(View v) {
        if (v.getId() == R.id.btnOk) {
            EventTracker.logEvent("Research_Popup_fill");
            clicked = true;
            StatusManager.getInstance().setQuestionnaireCount(Integer.MAX_VALUE);

            // The time is recorded before the browser opens, so isReturnDue measures the time away
            // from this tap.
            QuestionnaireManager.instance.recordWriteTime();

            String url = QuestionnaireManager.instance.resolveDetail().url;
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(Intent.createChooser(intent, "Choose Browser"));
            } catch (Throwable t) {
                LogUtil.log("QuestionDialog", "onClick: " + t);
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", url);
                clipboardManager.setPrimaryClip(clipData);

                ToastUtil.show(R.string.copy_tip);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogQuestionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);

        setupTips();

        EventTracker.logEvent("Research_Popup_Show");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus after the tap, as when the browser opens, is ignored; only regaining focus
        // continues the flow.
        if (clicked && !hasFocus) {
            return;
        }

        if (clicked && hasFocus) {
            // Posting runs the check after the current focus dispatch ends, not inside it.
            binding.getRoot().post(this::onReturnFromBrowser);
        }
    }

    private void onReturnFromBrowser() {
        showDoneDialog();
    }

    private void showDoneDialog() {
        // With the activity gone or finishing, nothing happens and this dialog stays open.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        // Coming back too early logs the not-finished event and closes without a reward.
        if (!QuestionnaireManager.instance.isReturnDue()) {
            EventTracker.logEvent("Research_Popup_nofinish");
            dismiss();
            return;
        }

        // This dialog closes first; MainActivity is then marked as showing a dialog before the
        // done dialog appears.
        dismiss();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setDialogShown(true);
        }
        new QuestionDoneDialog(activity).show();

        // The reward comes after the done dialog is shown. isReturnDue has already cleared the
        // stored time, so a later return does not pass again.
        QuestionnaireManager.instance.grantReward();
    }
}
