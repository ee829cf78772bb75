/*
 * Relative layout that offers touch events none of its children consumed to one registered
 * listener, whose answer becomes the dispatch result.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class OkStickersLayoutGrand extends RelativeLayout {

    public interface UnConsumeTouchListener{
        boolean onUnconsumedTouch(MotionEvent ev);
    }

    public OkStickersLayoutGrand(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OkStickersLayoutGrand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed = super.dispatchTouchEvent(ev);
        // The listener sees only events that normal dispatch left unconsumed; with no listener
        // set, the result stays false.
        if (!consumed && unConsumeListener != null) {
            return unConsumeListener.onUnconsumedTouch(ev);
        }
        return consumed;
    }

    private UnConsumeTouchListener unConsumeListener;

    public UnConsumeTouchListener getUnConsumeDispatchTouchEvent() {
        return unConsumeListener;
    }

    /**
     * Holds a single listener: each call replaces the previous one, and null turns the fallback
     * off.
     */
    public void setUnConsumeDispatchTouchEvent(UnConsumeTouchListener listener) {
        unConsumeListener = listener;
    }



}
