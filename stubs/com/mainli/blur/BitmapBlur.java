// Stands in for com.mainli's native BitmapBlur (a JNI blur, not served on Maven Central): a Java box
// blur, three passes per axis (close to a Gaussian), on a new bitmap.
package com.mainli.blur;

import android.graphics.Bitmap;

public class BitmapBlur {
    public static Bitmap blur(Bitmap src, float radius) {
        int w = src.getWidth(), h = src.getHeight(), r = Math.max(1, Math.round(radius / 3f));
        int[] a = new int[w * h], b = new int[w * h];
        src.getPixels(a, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxPass(a, b, w, h, r, true);
            boxPass(b, a, w, h, r, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(a, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages each channel over 2r+1 pixels along rows (horizontal) or columns, edges clamped. */
    private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h, div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            long[] sum = new long[4];
            for (int i = -r; i <= r; i++) add(sum, in[idx(line, clamp(i, len), w, horizontal)], 1);
            for (int i = 0; i < len; i++) {
                out[idx(line, i, w, horizontal)] = (int) (sum[0] / div) << 24 | (int) (sum[1] / div) << 16
                        | (int) (sum[2] / div) << 8 | (int) (sum[3] / div);
                add(sum, in[idx(line, clamp(i + r + 1, len), w, horizontal)], 1);
                add(sum, in[idx(line, clamp(i - r, len), w, horizontal)], -1);
            }
        }
    }

    private static int idx(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static void add(long[] sum, int c, int sign) {
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * ((c >> 16) & 0xff);
        sum[2] += sign * ((c >> 8) & 0xff);
        sum[3] += sign * (c & 0xff);
    }
}
