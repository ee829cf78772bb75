/*
 * Shows a Lottie animation in a dialog that back presses and outside taps cannot close, and
 * reports when the animation ends. onCreate binds the view and attaches the end listener. The
 * listener reads finishListener only when the animation ends, so it can be set at any point before
 * then. With a listener, the dialog stays open and the listener must dismiss it; without one, the
 * dialog dismisses itself. Either way, the animation view is hidden 500 ms after the end.
 */
package prilaren.com.pack.dialog.freelimit;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.dialog.BaseDialog;

public class FreeLimitGifDialog extends BaseDialog {
    @BindView(R.id.animation_view)
    LottieAnimationView animation_view;

    private OnFinishListener finishListener;
    private Context context;
    public FreeLimitGifDialog(Context context) {
        super(context, R.style.CommonDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        this.context = context;
    }

    private void setupAnimationListener() {
        animation_view.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (finishListener != null) {
                    finishListener.onFinish();
                } else {
                    dismiss();
                }
                // The null check covers the binding being cleared during the 500 ms delay, since
                // unbind nulls this field.
                animation_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (animation_view != null) {
                            animation_view.setVisibility(View.GONE);
                        }
                    }
                }, 500L);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public void setFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_free_limit_gif);
        ButterKnife.bind(this);
        setupAnimationListener();
    }


    public interface OnFinishListener {
        void onFinish();
    }
}
