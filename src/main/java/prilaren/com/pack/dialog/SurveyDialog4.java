/*
 * A free-text survey dialog: the user types an answer, and submitting it shows a thank-you toast,
 * logs the answer as an analytics event and fades the dialog out before dismissing it. ButterKnife
 * binds the views in onCreate, and a text watcher then keeps the submit button enabled only while
 * the field holds text. Closing through the cancel button logs an event. It then either hands the
 * result -1 to a registered ResultListener, which then owns dismissal, or dismisses the dialog
 * directly.
 */
package prilaren.com.pack.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.view.AppUIBoldTextView;

public class SurveyDialog4 extends BaseDialog {

    @BindView(R.id.container)
    ViewGroup container;
    @BindView(R.id.btnCancel)
    ImageView btnCancel;
    @BindView(R.id.tvTips)
    AppUIBoldTextView tvTips;
    @BindView(R.id.tvSubmit)
    TextView tvSubmit;
    @BindView(R.id.tvEdit)
    EditText tvEdit;

    private ResultListener resultListener;

    @OnClick(R.id.btnCancel)
    void clickCancel(){
        EventTracker.logEvent("调查问卷2_C_关闭");
        // With a listener set, the dialog is not dismissed here; the listener receives -1 and must
        // close it itself.
        if(resultListener != null){
            resultListener.onResult(-1);
        }else {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_survey4);
        ButterKnife.bind(this);

        // The button stays disabled until the watcher sees text. For example, typing "a" enables
        // it and deleting that character disables it again.
        tvSubmit.setEnabled(false);
        tvEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than s; both hold the new text, so a length of 0
                // means the user has cleared the field.
                if(tvEdit.getText().toString().length() == 0){
                    tvSubmit.setEnabled(false);
                }else {
                    tvSubmit.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick(R.id.tvSubmit)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvSubmit:
                // Both views are disabled first so a second tap or further editing during the
                // one-second fade cannot submit again.
                tvEdit.setEnabled(false);
                tvSubmit.setEnabled(false);
                fadeOutAndDismiss();

                ToastUtil.show(R.string.Thank_you_for_your_patience);

                EventTracker.logEvent("调查问卷2_C_提交");
                // The answer is capped at 40 UTF-16 chars before logging. A 55-char answer logs
                // only its first 40 chars, while shorter ones pass unchanged.
                String editText = tvEdit.getText().toString();
                if (editText.length() > 40){
                    editText = editText.substring(0, 40);
                }
                EventTracker.logEvent("调查问卷2_C_" + editText);
                break;
        }
    }

    public interface ResultListener{
        public void onResult(int result);
    }

    public SurveyDialog4(Context context) {
        super(context, R.style.DialogHasPadding);
    }

    public void fadeOutAndDismiss() {
        // Animates from 1 to 0 over 1000 ms and applies each frame's value as the container's
        // alpha.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a Float, so parsing its string form yields the same
                // number. The null check below skips frames while the container is not bound.
                float alpha = Float.parseFloat(animation.getAnimatedValue().toString());
                Log.e("Alpha", "onAnimationUpdate: " + alpha);
                // 根据当前时间更新alpha值
                if (container != null) {
                    container.setAlpha(alpha);
                }
            }
        });
        animator.setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so the dialog is dismissed in
                // either case.
                SurveyDialog4.this.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Must be set before the cancel button is tapped for clickCancel to use it; passing null
     * restores direct dismissal.
     */
    public void setCallback(ResultListener listener) {
        this.resultListener = listener;
    }
}
