package prilaren.com.pack.view.clippathlayout.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Switches between its children with a clip-path transition. showTo reveals a child over the
 * others, which are hidden when it completes; hideTo shows a child underneath and clips the other
 * visible children away. Without an adapter the switch is a plain visibility change at the end.
 */
public class TransitionFrameLayout extends FrameLayout {

    private static final long DURATION = 500L;

    private ClipPathAdapter adapter;
    private View clippedChild;
    private float progress;

    public TransitionFrameLayout(Context context) {
        super(context);
    }

    public TransitionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ClipPathAdapter adapter) {
        this.adapter = adapter;
    }

    /** Returns the (not yet started) reveal of target. */
    public Animator showTo(View target) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> setProgress((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(VISIBLE);
                target.bringToFront();
                clippedChild = target;
                setProgress(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clippedChild = null;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child != target) child.setVisibility(GONE);
                }
                invalidate();
            }
        });
        return animator;
    }

    /**
     * Returns the (not yet started) switch back to target: the child on top is clipped away over
     * target. With gone the hidden children end GONE, otherwise INVISIBLE.
     */
    public Animator hideTo(View target, boolean gone) {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> setProgress((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(VISIBLE);
                View top = getChildAt(getChildCount() - 1);
                clippedChild = top == target ? null : top;
                setProgress(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clippedChild = null;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child != target) child.setVisibility(gone ? GONE : INVISIBLE);
                }
                invalidate();
            }
        });
        return animator;
    }

    private void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != clippedChild || adapter == null) {
            return super.drawChild(canvas, child, drawingTime);
        }
        canvas.save();
        canvas.clipPath(adapter.getClipPath(getWidth(), getHeight(), progress));
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }
}
