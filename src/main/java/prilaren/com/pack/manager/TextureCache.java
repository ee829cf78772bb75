/*
 * Caches GL texture ids per image and target size, so each bitmap is uploaded only once until
 * release.
 */
package prilaren.com.pack.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.video.gpuimage.GlUtils;

public class TextureCache {
    private Map<String, Integer> textures = new HashMap<>();

    /**
     * The key joins path, scale type and size; for example, "a.png" at 512x512 becomes
     * "a.png|<scaleType>|512x512". A fromLocal decode ignores size and scale but still keys on
     * them. The method returns -1 for an empty path or a failed decode, and failures are not
     * cached.
     */
    public int loadTexture(String path, BitmapUtil.ScaleType scaleType, int targetWidth, int targetHeight, boolean fromLocal) {
        if (path == null || path.length() == 0) {
            return -1;
        }

        // 计算此次调用的key
        String name = path + "|" + scaleType + "|" + targetWidth + "x" + targetHeight;
        Integer texId = textures.get(name);

        if (texId == null) {
            Bitmap bmp = null;
            if (fromLocal) {
                bmp = BitmapFactory.decodeFile(path);
            } else {
                bmp = BitmapUtil.loadBitmap(path, targetWidth, targetHeight, false, scaleType);
            }

            if (bmp == null) {
                return -1;
            }
            texId = GlUtils.createTexture(bmp);
            textures.put(name, texId);
        }
        return texId;
    }


    /**
     * glDeleteTextures needs the owning GL context current on the calling thread.
     */
    public void release() {
        for (int t : textures.values()) {
            int[] texId = new int[1];
            texId[0] = t;
            GLES20.glDeleteTextures(1, texId, 0);
        }
        textures = new HashMap<>();
    }
}
