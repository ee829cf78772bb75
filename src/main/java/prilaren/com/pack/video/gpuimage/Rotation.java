package prilaren.com.pack.video.gpuimage;

/**
 * How a texture is turned when drawn: the rotation of its coordinates (see RotationUtils).
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
