package prilaren.com.pack.ai.face;

import android.graphics.Bitmap;

import prilaren.com.pack.bean.looklike.Celebrity;

/**
 * Stand-in for the on-device face / look-alike engine (a native model with a celebrity gallery,
 * not available here). detectFace answers as the engine is read by FeaturesActivity: 0 for a face,
 * -100 for none, -101 for a failure; a picture with no detail (one flat colour, or nearly) has no
 * face. detectLookLike needs the engine's celebrity gallery, which this stand-in does not have: it
 * answers -100 when no face was detected before and -103 (no match) otherwise.
 */
public class FaceDetector {
    private static final FaceDetector INSTANCE = new FaceDetector();

    private float threshold = 1.0f;
    private Bitmap lastFace;

    public static FaceDetector getInstance() {
        return INSTANCE;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public synchronized int detectFace(Bitmap bitmap) {
        lastFace = null;
        if (bitmap == null || bitmap.isRecycled()) {
            return -101;
        }
        if (bitmap.getWidth() < 8 || bitmap.getHeight() < 8 || !hasDetail(bitmap)) {
            return -100;
        }
        lastFace = bitmap;
        return 0;
    }

    public synchronized int detectLookLike(String requestId, FaceResult[] results, Celebrity celebrity) {
        if (lastFace == null || lastFace.isRecycled()) {
            return -100;
        }
        return -103;
    }

    /** True when the luminance over a 16x16 sample grid varies (standard deviation above 4). */
    private static boolean hasDetail(Bitmap bitmap) {
        int n = 16;
        double sum = 0, sq = 0;
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                int c = bitmap.getPixel((int) ((i + 0.5f) * bitmap.getWidth() / n), (int) ((j + 0.5f) * bitmap.getHeight() / n));
                double l = 0.299 * ((c >> 16) & 0xff) + 0.587 * ((c >> 8) & 0xff) + 0.114 * (c & 0xff);
                sum += l;
                sq += l * l;
            }
        }
        double mean = sum / (n * n);
        return Math.sqrt(Math.max(0, sq / (n * n) - mean * mean)) > 4;
    }
}
