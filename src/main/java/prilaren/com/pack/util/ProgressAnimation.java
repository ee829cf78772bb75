/*
 * A view Animation used as a timer. The framework calls applyTransformation each frame with the
 * decelerated elapsed fraction, and the listener receives that fraction times max, so progress
 * starts fast and slows toward max.
 */
package prilaren.com.pack.util;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/** Runs a progress from 0 to max over the duration, reporting each step to the listener. */
public class ProgressAnimation extends Animation {

    public interface ProgressListener {
        void onProgress(float progress);
    }

    private float max;
    private final ProgressListener listener;

    public ProgressAnimation(long durationMillis, float max, ProgressListener listener) {
        this.max = max;
        this.listener = listener;
        setDuration(durationMillis);
        setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Can change the end value mid-run; the next frame scales by the new max.
     */
    public void setMaxProgress(float max) {
        this.max = max;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // interpolatedTime runs from 0 to 1. With max 100, a quarter of the duration gives the
        // decelerate curve 1 - (1 - 0.25)^2 = 0.4375, so progress is 43.75.
        listener.onProgress(interpolatedTime * max);
    }
}
