package prilaren.com.pack.edit.dispersion.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import prilaren.com.pack.bitmapcache.BitmapStore;
import prilaren.com.pack.effect.dispersion.particle.ParticleData;

/**
 * Bitmap steps of the dispersion effect. The shard mask is white where there is no subject; each
 * subject pixel holds the gray level of the shard it belongs to.
 */
public class BitmapEffects {
    private static final int FLOATS_PER_VERTEX = 9;

    /**
     * Builds the particles (ParticleData) from the shard mask in BitmapStore: one point per subject
     * pixel. Runs on the GL thread, as the buffer is uploaded here.
     */
    public static void prepare() {
        Bitmap mask = BitmapStore.getTertiaryBitmap();
        if (mask == null || mask.isRecycled()) {
            return;
        }
        int w = mask.getWidth(), h = mask.getHeight();
        int[] pixels = new int[w * h];
        mask.getPixels(pixels, 0, w, 0, 0, w, h);
        int count = 0;
        for (int p : pixels) {
            if (p != Color.WHITE && Color.alpha(p) != 0) count++;
        }
        FloatBuffer buffer = ByteBuffer.allocateDirect(Math.max(1, count) * FLOATS_PER_VERTEX * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        Random random = new Random(w * 31L + h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                if (p == Color.WHITE || Color.alpha(p) == 0) continue;
                // Bitmap rows go top-down, texture coordinates bottom-up.
                float u = (x + 0.5f) / w, v = 1f - (y + 0.5f) / h;
                float shard = Color.red(p) / 255f;
                buffer.put(u * 2f - 1f).put(v * 2f - 1f).put(u).put(v);
                // shard level, direction (radians), speed, delay; size factor
                buffer.put(shard).put((float) (random.nextFloat() * Math.PI * 2)).put(random.nextFloat())
                        .put(random.nextFloat()).put(0.5f + random.nextFloat());
            }
        }
        buffer.position(0);
        if (ParticleData.vertexBufferId != 0) {
            GLES20.glDeleteBuffers(1, new int[]{ParticleData.vertexBufferId}, 0);
        }
        int[] ids = new int[1];
        GLES20.glGenBuffers(1, ids, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * 4, buffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        ParticleData.vertexBuffer = buffer;
        ParticleData.vertexBufferId = ids[0];
        ParticleData.vertexStride = FLOATS_PER_VERTEX * 4;
        ParticleData.vertexCount = count;
    }

    /**
     * The subject of a segmentation result: pixels with alpha of at least 128 become opaque, the
     * rest transparent. Colours come from source when given, else from the segmentation.
     */
    public static Bitmap extractForeground(Bitmap seg, Bitmap source) {
        int w = seg.getWidth(), h = seg.getHeight();
        int[] a = new int[w * h];
        seg.getPixels(a, 0, w, 0, 0, w, h);
        int[] c = a;
        if (source != null) {
            Bitmap s = Bitmap.createScaledBitmap(source, w, h, true);
            c = new int[w * h];
            s.getPixels(c, 0, w, 0, 0, w, h);
        }
        int[] out = new int[w * h];
        for (int i = 0; i < out.length; i++) {
            out[i] = Color.alpha(a[i]) >= 128 ? (c[i] | 0xFF000000) : 0;
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap scaleBy(Bitmap bitmap, float scale) {
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Shard mask of a foreground: white background; the subject is cut into a grid of cellSize
     * cells, each a gray level from 0 to 239. fixedShards 1 (the tutorial picture) always gives
     * the same levels; otherwise they are random.
     */
    public static Bitmap generateShards(Bitmap foreground, int cellSize, int fixedShards) {
        int w = foreground.getWidth(), h = foreground.getHeight();
        int cell = Math.max(1, cellSize);
        int cols = (w + cell - 1) / cell, rows = (h + cell - 1) / cell;
        Random random = fixedShards == 1 ? new Random(cell) : new Random();
        int[] levels = new int[cols * rows];
        for (int i = 0; i < levels.length; i++) levels[i] = random.nextInt(240);
        int[] px = new int[w * h];
        foreground.getPixels(px, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                if (Color.alpha(px[i]) < 128) {
                    px[i] = Color.WHITE;
                } else {
                    int l = levels[(y / cell) * cols + x / cell];
                    px[i] = Color.rgb(l, l, l);
                }
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Writes the shard mask (scaled to the bitmap) into the bitmap's alpha: 255 outside the
     * subject, 15 + the shard level inside, so the source texture tells the shaders which shard a
     * pixel belongs to.
     */
    public static void applyShards(Bitmap bitmap, Bitmap shardMask) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap mask = Bitmap.createScaledBitmap(shardMask, w, h, false);
        int[] px = new int[w * h], m = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        mask.getPixels(m, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int alpha = m[i] == Color.WHITE ? 255 : 15 + Color.red(m[i]);
            px[i] = (px[i] & 0x00FFFFFF) | (alpha << 24);
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    /**
     * The subject of a mask (its non-white pixels, scaled to the source's size) as opaque black on
     * a transparent bitmap of the source's size.
     */
    public static Bitmap cutout(Bitmap source, Bitmap mask) {
        int w = source.getWidth(), h = source.getHeight();
        Bitmap scaled = Bitmap.createScaledBitmap(mask, w, h, false);
        int[] m = new int[w * h];
        scaled.getPixels(m, 0, w, 0, 0, w, h);
        for (int i = 0; i < m.length; i++) {
            m[i] = m[i] != Color.WHITE && Color.alpha(m[i]) != 0 ? Color.BLACK : Color.TRANSPARENT;
        }
        return Bitmap.createBitmap(m, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }
}
