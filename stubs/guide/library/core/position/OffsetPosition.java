// Part of the guide/highlight library stand-in: the tip's top is the highlight's top moved up by
// offset (a negative offset moves it down into the highlight), at the highlight's left.
package guide.library.core.position;

import android.graphics.RectF;
import android.widget.FrameLayout;

public class OffsetPosition implements Position {
    private final float offset;

    public OffsetPosition(float offset) {
        this.offset = offset;
    }

    @Override
    public void place(RectF highlight, FrameLayout.LayoutParams lp) {
        lp.leftMargin = Math.max(0, (int) highlight.left);
        lp.topMargin = Math.max(0, (int) (highlight.top - offset));
    }
}
