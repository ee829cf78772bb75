// Part of the guide/highlight library stand-in: the hole is the view's bounds inset by the given
// horizontal and vertical padding.
package guide.library.core.shape;

import android.graphics.RectF;

public class PaddedShape implements Shape {
    private final float dx, dy;

    public PaddedShape(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public void apply(RectF viewBounds) {
        viewBounds.inset(dx, dy);
    }
}
