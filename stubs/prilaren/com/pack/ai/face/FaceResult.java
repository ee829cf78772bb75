package prilaren.com.pack.ai.face;

import android.graphics.Bitmap;

/**
 * Stand-in for the on-device look-alike engine's face result (the engine is not available here):
 * the face picture a detection hands back.
 */
public class FaceResult {
    public Bitmap bitmap;
}
