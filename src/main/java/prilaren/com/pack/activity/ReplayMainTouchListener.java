/*
 * Same forwarding as MainContainerTouchListener, installed by EraseTutorialCompleteRunnable for
 * step (1, 5). Unconsumed touches go to mainContainer, are logged at error level with their
 * coordinates and the handled flag, and the flag is returned.
 */
package prilaren.com.pack.activity;

import android.util.Log;
import android.view.MotionEvent;

import prilaren.com.pack.view.OkStickersLayoutGrand;

class ReplayMainTouchListener implements OkStickersLayoutGrand.UnConsumeTouchListener {
    final EraseTutorialCompleteRunnable completion;

    ReplayMainTouchListener(EraseTutorialCompleteRunnable completion) {
        this.completion = completion;
    }

    @Override
    public boolean onUnconsumedTouch(MotionEvent event) {
        boolean consumed = completion.callback.tutorial.activity.mainContainer.dispatchTouchEvent(event);
        Log.e("EraserActivity", "onUnConsume: " + event.getX() + ", " + event.getY() + "/" + consumed);
        return consumed;
    }
}
