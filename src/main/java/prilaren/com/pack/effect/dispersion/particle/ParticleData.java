package prilaren.com.pack.effect.dispersion.particle;

import java.nio.FloatBuffer;

/**
 * The dispersion particles shared by the inpaint and point-sprite filters: one point per vertex,
 * laid out as x, y, u, v and five parameters (9 floats). Built by BitmapEffects.prepare() on the
 * GL thread; the filters copy these fields in setParams.
 */
public class ParticleData {
    public static FloatBuffer vertexBuffer;
    public static int vertexBufferId;
    public static int vertexStride;
    public static int vertexCount;
}
