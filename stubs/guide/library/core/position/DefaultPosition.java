// Part of the guide/highlight library stand-in: the tip sits just below the highlight, at its left.
package guide.library.core.position;

import android.graphics.RectF;
import android.widget.FrameLayout;

public class DefaultPosition implements Position {
    @Override
    public void place(RectF highlight, FrameLayout.LayoutParams lp) {
        lp.leftMargin = Math.max(0, (int) highlight.left);
        lp.topMargin = Math.max(0, (int) highlight.bottom);
    }
}
