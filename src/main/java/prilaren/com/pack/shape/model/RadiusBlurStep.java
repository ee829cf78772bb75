package prilaren.com.pack.shape.model;

import android.graphics.PointF;

public class RadiusBlurStep extends EditStep {
    public PointF startPoint;
    public PointF endPoint;
    public RadiusBlurStep(int pathWidth, int color, int startX, int startY, int shapeWidth, int shapeHeight, int degree,
                     PointF startPoint, PointF endPoint) {
        super(pathWidth, color, startX, startY, shapeWidth, shapeHeight, degree);
        type = 2;
        // Each endpoint is copied into a new PointF, so later changes to the caller's points never
        // move this line. A null point stays null.
        if (startPoint != null) {
            this.startPoint = new PointF(startPoint.x, startPoint.y);
        }
        if (endPoint != null) {
            this.endPoint = new PointF(endPoint.x, endPoint.y);
        }
    }
}
