/*
 * Static helpers for view animations and RecyclerView scrolling. The height helpers all go through
 * startHeightAnimator, which starts an int ValueAnimator at once. Their update listeners write
 * each frame's value into the view's layout params, so the view must already have layout params.
 * The show variants make the view visible before animating, and collapse hides it at the end. The
 * scroll helpers jump to a position, then post a second step that measures the laid-out item and
 * corrects the horizontal offset.
 */
package prilaren.com.pack.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.utils.LogUtil;

import prilaren.com.pack.MyApplication;

public class AnimationUtil {

    /**
     * Animates the height from value to targetValue, then sets the view GONE. ValueAnimator also
     * calls onAnimationEnd after a cancel, so a cancelled collapse still hides the view.
     */
    public static void collapse(final View view, int value, int targetValue) {
        startHeightAnimator(value, targetValue, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int i = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = i;
                // Setting the params back through setLayoutParams requests a new layout; a bare
                // field write would not.
                view.setLayoutParams(layoutParams);
            }
        }, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same height animation as collapse, but it leaves visibility alone; the caller's listener
     * decides what happens at the end.
     */
    public static void collapseWithListener(final View view, int value, int targetValue, AnimatorListenerAdapter listener) {
        startHeightAnimator(value, targetValue, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int i = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = i;
                view.setLayoutParams(layoutParams);
            }
        }, listener);
    }

    /**
     * Returns an unstarted set whose three animators repeat forever over a 2000 ms cycle, so the
     * caller must start it and later cancel it. The first and last nine of the 27 translation
     * keyframes are zero, so the view rests for about a third of each cycle at either end and
     * jitters by up to 20 px in the middle. Meanwhile the scale pulses from 1 to 1.05 and back.
     */
    public static AnimatorSet createBounceAnimatorSet(View view) {
        AnimatorSet tipAnimatorSet = new AnimatorSet();

        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(view, "translationY",
                0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 0, -20, 0, 20, 0, -20, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        translationYAnimator.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.05f, 1);
        scaleAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.05f, 1);
        scaleAnimatorY.setRepeatCount(ValueAnimator.INFINITE);

        tipAnimatorSet.setDuration(2000).play(scaleAnimatorX).with(scaleAnimatorY).with(translationYAnimator);

        return tipAnimatorSet;
    }

    /**
     * Averages the first and last fully visible positions, e.g. 3 and 7 give 5. If no item is
     * fully visible, both are -1 and the result is -1. A layout manager that is not a
     * LinearLayoutManager gives 0.
     */
    public static int getCenterItemPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            int position = (llm.findFirstCompletelyVisibleItemPosition() + llm.findLastCompletelyVisibleItemPosition())
                    / 2;

            return position;
        }

        return 0;
    }

    /**
     * Scrolls horizontally so the target item's left edge sits offset item widths from the list's
     * left edge; offset counts items, not pixels. Vertical layouts only get the initial jump.
     */
    public static void scrollToPositionWithOffset(RecyclerView recyclerView, int position, int offset, boolean smooth) {
        if (recyclerView == null) {
            return;
        }

        recyclerView.scrollToPosition(position);
        // Posted so the lookup runs after the queued jump has been handled; if the item still has
        // no view, only that jump remains.
        recyclerView.post(() -> {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm == null) {
                return;
            }

            View targetView = lm.findViewByPosition(position);
            if (targetView == null) {
                return;
            }

            int itemWidth = targetView.getWidth();

            if (lm.canScrollHorizontally()) {
                // E.g. items 200 px wide, offset 2 and the item at x 500: 500 - 400 = 100 px of
                // scroll leaves it at x 400.
                float finalOffset = itemWidth * offset;
                int scrollByAmount = (int) (targetView.getX() - finalOffset);
                if (smooth) {
                    recyclerView.smoothScrollBy(scrollByAmount, 0);
                } else {
                    recyclerView.scrollBy(scrollByAmount, 0);
                }
            }
        });
    }

    /**
     * Centres the item against MyApplication.screenWidth, not the list's own width, so it looks
     * centred only when the list spans that width from x 0.
     */
    public static void scrollToCenter(RecyclerView recyclerView, int position, boolean smooth) {
        if (recyclerView == null) {
            return;
        }

        recyclerView.scrollToPosition(position);
        recyclerView.post(() -> {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm == null) {
                return;
            }

            View targetView = lm.findViewByPosition(position);
            if (targetView == null) {
                return;
            }

            if (lm.canScrollHorizontally()) {
                // E.g. screen 1080 px and item 200 px give an offset of 440; an item at x 600 is
                // scrolled by 160 so its left edge lands at 440.
                float offset = (MyApplication.screenWidth - targetView.getWidth()) / 2.0f;
                int scrollByAmount = (int) (targetView.getX() - offset);
                if (smooth) {
                    recyclerView.smoothScrollBy(scrollByAmount, 0);
                } else {
                    recyclerView.scrollBy(scrollByAmount, 0);
                }
            }
        });
    }

    public static void show(final View view, int value, int targetValue) {
        // Made visible before the first frame so the growing height is drawn from the start.
        view.setVisibility(View.VISIBLE);
        startHeightAnimator(value, targetValue, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int i = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = i;
                view.setLayoutParams(layoutParams);
            }
        }, null);
    }

    public static void showWithListener(final View view, int value, int targetValue, AnimatorListenerAdapter listener) {
        view.setVisibility(View.VISIBLE);
        startHeightAnimator(value, targetValue, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int i = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = i;
                view.setLayoutParams(layoutParams);
            }
        }, listener);
    }

    /**
     * Uses the default duration and interpolator, and either listener may be null; the returned
     * animator is the handle for cancelling.
     */
    public static Animator startHeightAnimator(int value, int to,
                                               ValueAnimator.AnimatorUpdateListener updateListener,
                                               AnimatorListenerAdapter listener) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(value, to);
        if (updateListener != null) {
            valueAnimator.addUpdateListener(updateListener);
        }

        if (listener != null) {
            valueAnimator.addListener(listener);
        }

        valueAnimator.start();

        return valueAnimator;
    }

    /**
     * Fades alpha between 1.0 and 0.3 every 300 ms, reversing forever; it stops only when the
     * view's animation is cleared or replaced.
     */
    public static void startBlink(View view) {
        if (view != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
            alphaAnimation.setDuration(300);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            view.startAnimation(alphaAnimation);
        }
    }

    public static void startShake(View view, long duration, int times) {
        if (view == null) {
            return;
        }
        float translateDistance = 50f;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0f, translateDistance);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
        objectAnimator.setRepeatCount(times);
        // CycleInterpolator(3) turns each run into three sine swings, so the view moves between
        // -50 and +50 px on Y, not just down to 50, and ends back at 0.
        objectAnimator.setInterpolator(new CycleInterpolator(3));
    }

    /**
     * One sine cycle of a 0-to-5 px translation on both axes moves the view diagonally out to +5,
     * back through the start to -5 and home again within 300 ms.
     */
    public static void startWiggle(View view) {
        if (view != null) {
            float translateDistance = 5f;
            TranslateAnimation wiggleAnimation =
                    new TranslateAnimation(0, translateDistance, 0, translateDistance);
            wiggleAnimation.setDuration(300);
            wiggleAnimation.setInterpolator(new CycleInterpolator(1));
            view.startAnimation(wiggleAnimation);
        }
    }

    /**
     * Each frame writes the animated value into translationX. A null view is skipped, and an
     * exception during an update is logged instead of thrown, so the animation keeps running.
     */
    public static void animateTranslationX(View view,
                                           float fromX, float toX,
                                           long duration,
                                           AnimatorListenerAdapter listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromX, toX);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    if (view == null) {
                        return;
                    }
                    Object value = animation.getAnimatedValue();
                    float translation = Float.parseFloat(value.toString());
                    view.setTranslationX(translation);
                } catch (Exception e) {
                    LogUtil.log("AnimationUtil", "onAnimationUpdate: " + e);
                }
            }
        });
        animator.addListener(listener);
        animator.start();
    }

    public static void animateTranslationY(View view,
                                           float fromY, float toY,
                                           long duration,
                                           AnimatorListenerAdapter listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromY, toY);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    if (view == null) {
                        return;
                    }
                    Object value = animation.getAnimatedValue();
                    float translation = Float.parseFloat(value.toString());
                    view.setTranslationY(translation);
                } catch (Exception e) {
                    LogUtil.log("AnimationUtil", "onAnimationUpdate: " + e);
                }
            }
        });
        animator.addListener(listener);
        animator.start();
    }

}
