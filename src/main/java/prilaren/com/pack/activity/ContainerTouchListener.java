/*
 * Forwards touches that the tutorial overlay leaves unconsumed to the activity's container view,
 * and returns whether that view handled them.
 */
package prilaren.com.pack.activity;

import android.view.MotionEvent;

import prilaren.com.pack.view.OkStickersLayoutGrand;

class ContainerTouchListener implements OkStickersLayoutGrand.UnConsumeTouchListener {
    final TutorialStartRunnable tutorial;

    ContainerTouchListener(TutorialStartRunnable tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public boolean onUnconsumedTouch(MotionEvent event) {
        return tutorial.activity.container.dispatchTouchEvent(event);
    }
}
