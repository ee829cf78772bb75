package com.welnolix.perfectme.util;

import android.graphics.Bitmap;

import com.welnolix.perfectme.view.touch.CleanserTouchView;

import java.util.List;

/**
 * Blemish removal: a disc of the picture is replaced by what surrounds it.
 */
public class BitmapEditor {

    /**
     * Heals the disc of radius r at (cx, cy): each pixel inside takes the colours of the ring just
     * outside the disc, interpolated along its row and column, blended with a feathered edge.
     * Returns bitmap itself when it is mutable, else a mutable copy; null when r is below 1.
     */
    public static Bitmap applyStroke(Bitmap bitmap, int cx, int cy, int r) {
        if (bitmap == null || r < 1) {
            return null;
        }
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth(), h = out.getHeight();
        int ring = r + Math.max(2, r / 4);
        int left = clamp(cx - ring, w), right = clamp(cx + ring, w), top = clamp(cy - ring, h), bottom = clamp(cy + ring, h);
        int bw = right - left + 1, bh = bottom - top + 1;
        if (bw < 2 || bh < 2) {
            return out;
        }
        int[] src = new int[bw * bh];
        out.getPixels(src, 0, bw, left, top, bw, bh);
        int[] dst = src.clone();
        for (int y = 0; y < bh; y++) {
            for (int x = 0; x < bw; x++) {
                float dx = left + x - cx, dy = top + y - cy;
                float d = (float) Math.sqrt(dx * dx + dy * dy);
                if (d >= r) {
                    continue;
                }
                // Ends of this pixel's row and column on the ring.
                int half = (int) Math.sqrt(Math.max(0, (float) ring * ring - dy * dy));
                int hx0 = clamp(cx - half, w) - left, hx1 = clamp(cx + half, w) - left;
                half = (int) Math.sqrt(Math.max(0, (float) ring * ring - dx * dx));
                int vy0 = clamp(cy - half, h) - top, vy1 = clamp(cy + half, h) - top;
                hx0 = Math.max(0, Math.min(bw - 1, hx0));
                hx1 = Math.max(0, Math.min(bw - 1, hx1));
                vy0 = Math.max(0, Math.min(bh - 1, vy0));
                vy1 = Math.max(0, Math.min(bh - 1, vy1));
                float th = hx1 == hx0 ? 0.5f : (x - hx0) / (float) (hx1 - hx0);
                float tv = vy1 == vy0 ? 0.5f : (y - vy0) / (float) (vy1 - vy0);
                int a = lerp(src[y * bw + hx0], src[y * bw + hx1], th);
                int b = lerp(src[vy0 * bw + x], src[vy1 * bw + x], tv);
                int healed = lerp(a, b, 0.5f);
                // Full replacement inside 70 % of the radius, fading out to the edge.
                float k = d < r * 0.7f ? 1f : (r - d) / (r * 0.3f);
                dst[y * bw + x] = lerp(src[y * bw + x], healed, k);
            }
        }
        out.setPixels(dst, 0, bw, left, top, bw, bh);
        return out;
    }

    /** applyStroke for each stroke in turn, starting from bitmap. */
    public static Bitmap applyStrokes(Bitmap bitmap, List<CleanserTouchView.StrokePoint> strokes) {
        Bitmap out = bitmap;
        for (CleanserTouchView.StrokePoint p : strokes) {
            Bitmap next = applyStroke(out, (int) p.posX, (int) p.posY, (int) p.size);
            if (next != null) {
                out = next;
            }
        }
        return out;
    }

    private static int clamp(int v, int size) {
        return Math.max(0, Math.min(size - 1, v));
    }

    private static int lerp(int c0, int c1, float t) {
        int a = Math.round(((c0 >>> 24) * (1 - t)) + (c1 >>> 24) * t);
        int r = Math.round((((c0 >> 16) & 0xff) * (1 - t)) + ((c1 >> 16) & 0xff) * t);
        int g = Math.round((((c0 >> 8) & 0xff) * (1 - t)) + ((c1 >> 8) & 0xff) * t);
        int b = Math.round(((c0 & 0xff) * (1 - t)) + (c1 & 0xff) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
