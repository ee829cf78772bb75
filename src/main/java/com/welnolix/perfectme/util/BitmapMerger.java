package com.welnolix.perfectme.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Lays a sticker layer (same size as the picture) over the picture.
 */
public class BitmapMerger {

    /**
     * A new bitmap: overlay drawn over orig. With blend the overlay is mixed in soft-light, so it
     * takes on the skin's shading, weighted by the overlay's alpha; otherwise it is painted over.
     */
    public static Bitmap merge(Bitmap orig, Bitmap overlay, boolean blend) {
        Bitmap result = orig.copy(Bitmap.Config.ARGB_8888, true);
        if (!blend) {
            new Canvas(result).drawBitmap(overlay, 0, 0, null);
            return result;
        }
        int w = Math.min(result.getWidth(), overlay.getWidth());
        int h = Math.min(result.getHeight(), overlay.getHeight());
        int[] base = new int[w];
        int[] top = new int[w];
        for (int y = 0; y < h; y++) {
            result.getPixels(base, 0, w, 0, y, w, 1);
            overlay.getPixels(top, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int t = top[x];
                int a = t >>> 24;
                if (a == 0) {
                    continue;
                }
                int b = base[x];
                int r = mix((b >> 16) & 0xff, (t >> 16) & 0xff, a);
                int g = mix((b >> 8) & 0xff, (t >> 8) & 0xff, a);
                int bl = mix(b & 0xff, t & 0xff, a);
                base[x] = (b & 0xff000000) | (r << 16) | (g << 8) | bl;
            }
            result.setPixels(base, 0, w, 0, y, w, 1);
        }
        return result;
    }

    /** Soft light of overlay channel o on base channel c, weighted by alpha a (0-255). */
    private static int mix(int c, int o, int a) {
        float cb = c / 255f, cs = o / 255f;
        float d = cb <= 0.25f ? ((16 * cb - 12) * cb + 4) * cb : (float) Math.sqrt(cb);
        float soft = cs <= 0.5f ? cb - (1 - 2 * cs) * cb * (1 - cb) : cb + (2 * cs - 1) * (d - cb);
        float v = cb + (soft - cb) * a / 255f;
        return Math.max(0, Math.min(255, Math.round(v * 255)));
    }
}
