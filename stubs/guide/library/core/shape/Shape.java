// Part of the guide/highlight library stand-in (see guide.library.core.GuideBuilder): turns the
// highlighted view's bounds into the hole that is cut.
package guide.library.core.shape;

import android.graphics.RectF;

public interface Shape {
    void apply(RectF viewBounds);
}
