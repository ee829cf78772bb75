/*
 * Picks one of four fixed tables for the rotation, copies it, and mirrors each corner's u
 * (flipHorizontal) or v (flipVertical) as 1 - value. Any rotation other than the three named
 * cases, such as NORMAL, takes the default table.
 */
package prilaren.com.pack.video.gpuimage;

/**
 * Texture coordinates of the quad corners (bottom-left, bottom-right, top-left, top-right) for a
 * rotation and optional flips; NORMAL equals GlUtils.TEXTURE_BUFFER.
 */
public class RotationUtils {
    private static final float[] NORMAL = {0, 1, 1, 1, 0, 0, 1, 0};
    private static final float[] ROTATED_90 = {1, 1, 1, 0, 0, 1, 0, 0};
    private static final float[] ROTATED_180 = {1, 0, 0, 0, 1, 1, 0, 1};
    private static final float[] ROTATED_270 = {0, 0, 0, 1, 1, 0, 1, 1};

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] base;
        switch (rotation) {
            case ROTATION_90: base = ROTATED_90; break;
            case ROTATION_180: base = ROTATED_180; break;
            case ROTATION_270: base = ROTATED_270; break;
            default: base = NORMAL; break;
        }
        // The clone keeps the shared tables untouched by the flips. For example, NORMAL with
        // flipVertical gives {0,0,1,0,0,1,1,1}.
        float[] coords = base.clone();
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) coords[i] = 1 - coords[i];
            if (flipVertical) coords[i + 1] = 1 - coords[i + 1];
        }
        return coords;
    }
}
