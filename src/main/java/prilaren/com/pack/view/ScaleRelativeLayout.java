/*
 * Relative layout whose height follows a vertical drag, as if its top edge were being pulled, and
 * which snaps back into a min..max band when released. The height is measured from the finger down
 * to screenHeight, offset by where inside the view the drag started. Every touch is consumed.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import prilaren.com.pack.util.AnimationUtil;
import prilaren.com.pack.util.ScreenUtil;

public class ScaleRelativeLayout extends RelativeLayout {

    /**
     * 屏幕高度
     */
    private int screenHeight;

    /**
     * 允许的最大高度
     */
    private int maxHeight;

    /**
     * 允许的最小高度
     */
    private int minHeight;

    /**
     * Y of ACTION_DOWN inside the view, so the grabbed point stays under the finger.
     */
    private float touchOffset;

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchOffset = 0;
        screenHeight = ScreenUtil.getScreenHeight();
        // The upper limit is four fifths of the cached screen height; the lower limit is 164 dp.
        maxHeight = ScreenUtil.getCachedScreenHeight() * 4 / 5;
        minHeight = ScreenUtil.dp2px(164.0F);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchOffset = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();

                // Example: screenHeight 2000, grabbed 20 px below the top, finger at raw y 1200
                // gives 2000 - 1200 + 20 = 820.
                int targetHeight = (int) (screenHeight - event.getRawY() + touchOffset);

                // During the drag only the minimum is enforced, so the height can pass maxHeight
                // until release.
                if (targetHeight < minHeight) {
                    targetHeight = minHeight;
                }

                layoutParams.height = targetHeight;
                setLayoutParams(layoutParams);
                break;
            }

            case MotionEvent.ACTION_UP: {
                int targetHeight = (int) (screenHeight - event.getRawY() + touchOffset);
                // A height strictly inside the band stays as dragged.
                if (targetHeight > minHeight && targetHeight < maxHeight) {
                    break;
                }

                ViewGroup.LayoutParams layoutParams = getLayoutParams();

                // Out of the band, AnimationUtil.show runs from the current height to the nearer
                // limit; a height exactly equal to a limit matches neither branch.
                if (targetHeight > maxHeight) {
                    AnimationUtil.show(this, getLayoutParams().height, maxHeight);
                } else if (targetHeight < minHeight) {
                    AnimationUtil.show(this, getLayoutParams().height, minHeight);
                }

                setLayoutParams(layoutParams);
                break;
            }
        }

        // Always consuming keeps ACTION_MOVE and ACTION_UP events coming to this view.
        return true;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
