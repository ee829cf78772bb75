/*
 * A follow-up survey dialog with four answers, built the same way as SurveyDialog but with a
 * fourth button and no event logged when it is shown. onCreate inflates its own layout and binds
 * views and clicks through ButterKnife. Tapping an answer marks that button, logs an event for the
 * option, locks all four buttons and reports the button's integer tag to selectCallback.
 * fadeOutAndDismiss fades the content over one second and then closes the dialog.
 */
package prilaren.com.pack.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.view.AppUIBoldTextView;

public class SurveyDialog2 extends BaseDialog {

    /**
     * selectCallback receives the tapped button's tag as an int, and cancelCallback receives -1
     * from the close button; both may be null.
     */
    private AnswerCallback selectCallback;
    private AnswerCallback cancelCallback;

    @BindView(R.id.btnCancel)
    ImageView btnCancel;
    @BindView(R.id.container)
    ViewGroup container;
    @BindView(R.id.tvTips)
    AppUIBoldTextView tvTips;
    @BindView(R.id.btn1)
    TextView btn1;
    @BindView(R.id.btn2)
    TextView btn2;
    @BindView(R.id.btn3)
    TextView btn3;
    @BindView(R.id.btn4)
    TextView btn4;


    public SurveyDialog2(Context context) {
        super(context, R.style.DialogHasPadding);
    }

    /**
     * If a cancel callback is set, the callback decides whether to close; otherwise the dialog
     * dismisses itself right away.
     */
    @OnClick(R.id.btnCancel)
    void clickCancel(){
        EventTracker.logEvent("调查问卷2_B_关闭");
        if (cancelCallback != null) {
            cancelCallback.onAnswer(-1);
        } else {
            dismiss();
        }
    }

    public void fadeOutAndDismiss() {
        // Alpha runs from 1 to 0 over 1000 ms on the container only; the dialog window closes when
        // the animation ends.
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(1, 0);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedValue returns a boxed Float, which is parsed back from its string
                // form.
                float value = Float.parseFloat(animation.getAnimatedValue().toString());
                Log.e("Alpha", "onAnimationUpdate: " + value );
                // Before onCreate the container is unbound and null, so the fade then has no
                // visible effect and only delays dismiss.
                if (container!=null){
                    container.setAlpha(value);
                }
            }
        });
        alphaAnim.setDuration(1000);
        alphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs after a cancel, because Android reports an end after
                // onAnimationCancel.
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnim.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first so ButterKnife.bind can find the views by id.
        setContentView(R.layout.dialog_survey2);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.btn1,R.id.btn2,R.id.btn3,R.id.btn4})
    public void onViewClicked(View view) {
        // Only the tapped button is marked selected, and its id chooses which of the four
        // analytics events is logged.
        switch (view.getId()) {
            case R.id.btn1:
                btn1.setSelected(true);
                EventTracker.logEvent("调查问卷2_B_A");
                break;
            case R.id.btn2:
                btn2.setSelected(true);
                EventTracker.logEvent("调查问卷2_B_B");
                break;
            case R.id.btn3:
                btn3.setSelected(true);
                EventTracker.logEvent("调查问卷2_B_C");
                break;
            case R.id.btn4:
                btn4.setSelected(true);
                EventTracker.logEvent("调查问卷2_B_D");
                break;
        }
        // Locking all four buttons after one answer stops further clicks, so the callback runs at
        // most once per dialog.
        btn1.setEnabled(false);
        btn2.setEnabled(false);
        btn3.setEnabled(false);
        btn4.setEnabled(false);
        if (selectCallback != null) {
            // The tag must parse as an integer; a button tagged "4" results in onAnswer(4), and a
            // missing tag makes toString fail on null.
            selectCallback.onAnswer(Integer.parseInt(view.getTag().toString()));
        }
    }

    public void setSelectCallback(AnswerCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    public interface AnswerCallback {
        void onAnswer(int answer);
    }

}
