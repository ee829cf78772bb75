/*
 * Used during the restore tutorial step: forwards touches the tutorial overlay did not consume to
 * mainContainer, logs their coordinates and whether mainContainer handled them, and returns that
 * result.
 */
package prilaren.com.pack.activity;

import android.util.Log;
import android.view.MotionEvent;

import prilaren.com.pack.view.OkStickersLayoutGrand;

class MainContainerTouchListener implements OkStickersLayoutGrand.UnConsumeTouchListener {
    final RestoreTutorialCallback callback;

    MainContainerTouchListener(RestoreTutorialCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onUnconsumedTouch(MotionEvent event) {
        boolean consumed = callback.tutorial.activity.mainContainer.dispatchTouchEvent(event);
        Log.e("EraserActivity", "onUnConsume: " + event.getX() + ", " + event.getY() + "/" + consumed);
        return consumed;
    }
}
