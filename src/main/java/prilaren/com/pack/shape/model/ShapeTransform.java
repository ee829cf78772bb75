/*
 * Holds a shape's origin, scale and rotation.
 */
package prilaren.com.pack.shape.model;

import android.graphics.PointF;

public class ShapeTransform extends BlurHistoryStep {
    public PointF origin;
    public float scale;
    public float rotation;

    public ShapeTransform(PointF origin, float scale, float rotation) {
        // This constructor keeps the caller's PointF by reference.
        this.origin = origin;
        this.scale = scale;
        this.rotation = rotation;
    }

    public ShapeTransform(ShapeTransform st) {
        // The copy constructor gives the copy its own PointF, and st itself must not be null.
        if (st.origin != null) {
            this.origin = new PointF(st.origin.x, st.origin.y);
        }
        this.scale = st.scale;
        this.rotation = st.rotation;
    }
}
