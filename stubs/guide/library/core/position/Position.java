// Part of the guide/highlight library stand-in (see guide.library.core.GuideBuilder): where a tip
// layout goes relative to its highlight.
package guide.library.core.position;

import android.graphics.RectF;
import android.widget.FrameLayout;

public interface Position {
    void place(RectF highlight, FrameLayout.LayoutParams lp);
}
