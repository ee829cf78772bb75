/*
 * A dialog with three survey answers that records the chosen one, locks all answers and reports
 * the chosen value to a callback. onCreate inflates the layout, binds views and click handlers
 * through ButterKnife, and logs that the dialog was shown. Tapping an answer marks its button
 * selected, logs an event for that option, disables all three buttons and passes the button's tag
 * as an integer to selectCallback. fadeOutAndDismiss fades the content out over one second and
 * then dismisses.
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

public class SurveyDialog extends BaseDialog {

    /**
     * selectCallback receives the parsed tag of the tapped button; cancelCallback receives -1 when
     * the close button is pressed.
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


    public SurveyDialog(Context context) {
        super(context, R.style.DialogHasPadding);
    }

    /**
     * When a cancel callback is set, closing is left to that callback and the dialog is not
     * dismissed here; without one, the dialog dismisses itself.
     */
    @OnClick(R.id.btnCancel)
    void clickCancel(){
        EventTracker.logEvent("调查问卷2_弹窗_关闭");
        if (cancelCallback != null) {
            cancelCallback.onAnswer(-1);
        } else {
            dismiss();
        }
    }

    public void fadeOutAndDismiss() {
        // Animates from fully opaque to transparent; only the container's alpha changes, and the
        // window stays until dismiss runs.
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(1, 0);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a boxed Float and is read back through its string form.
                float value = Float.parseFloat(animation.getAnimatedValue().toString());
                Log.e("Alpha", "onAnimationUpdate: " + value );
                // container stays null until onCreate binds the views, so fading before creation
                // only waits one second and then dismisses.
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
                // Android also calls onAnimationEnd after a cancel, so the dialog is dismissed
                // even if the fade is cut short.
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
        // The content view must be set before ButterKnife.bind, which finds the views inside it.
        setContentView(R.layout.dialog_survey);
        ButterKnife.bind(this);
        EventTracker.logEvent("调查问卷2_弹窗");
    }

    @OnClick({R.id.btn1,R.id.btn2,R.id.btn3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn1:
                btn1.setSelected(true);
                EventTracker.logEvent("调查问卷2_A");
                break;
            case R.id.btn2:
                btn2.setSelected(true);
                EventTracker.logEvent("调查问卷2_B");
                break;
            case R.id.btn3:
                btn3.setSelected(true);
                EventTracker.logEvent("调查问卷2_C");
                break;
        }
        // Every answer button is disabled after the first answer, so later taps are ignored and
        // the callback fires once per dialog.
        btn1.setEnabled(false);
        btn2.setEnabled(false);
        btn3.setEnabled(false);
        if (selectCallback != null) {
            // Each button's tag must hold an integer string; for example, a tag of "2" results in
            // onAnswer(2).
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
