package prilaren.com.pack.shape.model;

import android.graphics.PointF;

public class RadiusBlurStep extends EditStep {
    public PointF oldCenter;
    public PointF newCenter;
    public RadiusBlurStep(int mode, int oldIntensity, int newIntensity, int oldFade, int newFade, int oldSmooth, int newSmooth,
                     PointF oldCenter, PointF newCenter) {
        super(mode, oldIntensity, newIntensity, oldFade, newFade, oldSmooth, newSmooth);
        type = 2;
        // Each centre is copied into a new PointF, so later changes to the caller's points never
        // move this step's. A null point stays null.
        if (oldCenter != null) {
            this.oldCenter = new PointF(oldCenter.x, oldCenter.y);
        }
        if (newCenter != null) {
            this.newCenter = new PointF(newCenter.x, newCenter.y);
        }
    }
}
