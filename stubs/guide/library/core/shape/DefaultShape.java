// Part of the guide/highlight library stand-in: the hole is the view's own bounds.
package guide.library.core.shape;

import android.graphics.RectF;

public class DefaultShape implements Shape {
    @Override
    public void apply(RectF viewBounds) {
    }
}
