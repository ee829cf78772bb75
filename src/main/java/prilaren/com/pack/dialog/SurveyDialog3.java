/*
 * A survey dialog with two answers, built like SurveyDialog, that records one choice and reports
 * it. onCreate inflates the layout and binds views and click handlers through ButterKnife, and no
 * event is logged for its display. Tapping either answer marks that button, logs the matching
 * event, disables both buttons and passes the button's integer tag to selectCallback.
 * fadeOutAndDismiss fades the content away over a second and then closes the dialog.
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

public class SurveyDialog3 extends BaseDialog {

    /**
     * selectCallback gets the tapped button's tag and cancelCallback gets -1 from the close
     * button; either may be null.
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


    public SurveyDialog3(Context context) {
        super(context, R.style.DialogHasPadding);
    }

    /**
     * With a cancel callback present, that callback is responsible for closing; without one,
     * dismiss is called directly.
     */
    @OnClick(R.id.btnCancel)
    void clickCancel(){
        EventTracker.logEvent("调查问卷2_B_C_关闭");
        if (cancelCallback != null) {
            cancelCallback.onAnswer(-1);
        } else {
            dismiss();
        }
    }

    public void fadeOutAndDismiss() {
        // The fade goes from 1 to 0 across 1000 ms and affects only the container's alpha.
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(1, 0);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = Float.parseFloat(animation.getAnimatedValue().toString());
                Log.e("Alpha", "onAnimationUpdate: " + value );
                // container is null until onCreate binds the views, so an early fade only waits
                // and then dismisses.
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
                // Android calls this after a cancel too, so the dialog closes whether the fade
                // finishes or is cut short.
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
        // setContentView must come before ButterKnife.bind, which finds the views inside this
        // layout.
        setContentView(R.layout.dialog_survey3);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.btn1,R.id.btn2})
    public void onViewClicked(View view) {
        // Only the tapped button is selected, and its id chooses which of the two events is
        // logged.
        switch (view.getId()) {
            case R.id.btn1:
                btn1.setSelected(true);
                EventTracker.logEvent("调查问卷2_B_C_A");
                break;
            case R.id.btn2:
                btn2.setSelected(true);
                EventTracker.logEvent("调查问卷2_B_C_B");
                break;
        }
        // Both buttons are disabled after one answer, so later taps do nothing and the callback
        // runs at most once.
        btn1.setEnabled(false);
        btn2.setEnabled(false);
        if (selectCallback != null) {
            // The tag must be an integer string; a button tagged "1" results in onAnswer(1).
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
