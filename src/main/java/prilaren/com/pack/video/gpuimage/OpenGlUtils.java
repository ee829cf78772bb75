package prilaren.com.pack.video.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Static texture helpers: upload a bitmap into a new or an existing 2D texture, delete textures.
 */
public class OpenGlUtils {

    /**
     * Uploads the bitmap into oldTexture (re-specified at the bitmap's size) or, when oldTexture is
     * -1 or less, into a new texture. Recycles the bitmap when asked. Returns the texture id, or
     * oldTexture when there is no bitmap.
     */
    public static int uploadBitmap(Bitmap bitmap, int oldTexture, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return oldTexture;
        }
        int[] tex = {oldTexture};
        if (oldTexture <= 0) {
            GLES20.glGenTextures(1, tex, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        GlUtils.setParams(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (recycle) {
            bitmap.recycle();
        }
        return tex[0];
    }

    /** Deletes the texture when its id is valid; returns -1 for the caller to store. */
    public static int deleteTexture(int texture) {
        if (texture > 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        return -1;
    }

    /** Deletes each valid id (ids of 0 or less are skipped); returns null for the caller to store. */
    public static int[] deleteTextures(int[] textures) {
        if (textures != null) {
            for (int texture : textures) {
                deleteTexture(texture);
            }
        }
        return null;
    }
}
