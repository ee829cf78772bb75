package prilaren.com.pack.bean.face;

import android.graphics.PointF;

/**
 * The landmarks of one face as x,y pairs (picture pixels from the detector, or normalised 0..1
 * once the aging helper has picked its points).
 */
public class FaceInfoBean {
    private float[] faceInfos;

    public float[] getFaceInfos() {
        return faceInfos;
    }

    public void setFaceInfos(float[] faceInfos) {
        this.faceInfos = faceInfos;
    }

    /** The landmarks as new points, one per x,y pair. */
    public PointF[] getClonePointList() {
        PointF[] points = new PointF[faceInfos == null ? 0 : faceInfos.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(faceInfos[i * 2], faceInfos[i * 2 + 1]);
        }
        return points;
    }
}
