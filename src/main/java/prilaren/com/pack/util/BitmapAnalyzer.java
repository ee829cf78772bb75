package prilaren.com.pack.util;

import android.graphics.Bitmap;
import android.media.FaceDetector;

/** Looks for faces in a picture with the platform's face detector. */
public class BitmapAnalyzer {

    public static boolean hasFace(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return false;
        // The detector takes RGB_565 with an even width.
        int width = bitmap.getWidth() & ~1;
        if (width <= 0) return false;
        Bitmap rgb = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.RGB_565);
        new android.graphics.Canvas(rgb).drawBitmap(bitmap, 0, 0, null);
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        int found = new FaceDetector(width, rgb.getHeight(), 1).findFaces(rgb, faces);
        rgb.recycle();
        return found > 0;
    }
}
