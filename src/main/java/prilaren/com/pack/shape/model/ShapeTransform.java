package prilaren.com.pack.shape.model;

import android.graphics.PointF;

public class ShapeTransform extends BlurHistoryStep {
    public PointF origin;
    public float scaleX;
    public float scaleY;

    public ShapeTransform(PointF origin, float scaleX, float scaleY) {
        this.origin = origin;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Copy constructor: origin gets a new PointF, so the copy never shares it with st. A null
     * origin stays null.
     */
    public ShapeTransform(ShapeTransform st) {
        if (st.origin != null) {
            this.origin = new PointF(st.origin.x, st.origin.y);
        }
        this.scaleX = st.scaleX;
        this.scaleY = st.scaleY;
    }
}
