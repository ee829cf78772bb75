package com.tjh.drawing;

import android.graphics.Bitmap;

/**
 * Stands in for the native drawing library's DrawUtil (not on Maven Central). xdg draws the
 * bitmap as a pencil line sketch by an extended difference of Gaussians: the grey image blurred
 * with sigma1 minus a share of it blurred with sigma2, soft-thresholded to white paper and dark
 * lines. Returns a new bitmap of the same size.
 */
public class DrawUtil {
    private static final float TAU = 0.98f, EPSILON = -0.1f, PHI = 10f;

    public static Bitmap xdg(Bitmap source, float sigma1, float sigma2) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] grey = new float[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = (0.299f * ((p >> 16) & 0xff) + 0.587f * ((p >> 8) & 0xff) + 0.114f * (p & 0xff)) / 255f;
        }
        float[] g1 = blur(grey, w, h, sigma1), g2 = blur(grey, w, h, sigma2);
        for (int i = 0; i < pixels.length; i++) {
            float d = g1[i] - TAU * g2[i];
            float v = d >= EPSILON ? 1f : 1f + (float) Math.tanh(PHI * (d - EPSILON));
            int c = Math.max(0, Math.min(255, Math.round(v * 255)));
            pixels[i] = (pixels[i] & 0xff000000) | (c << 16) | (c << 8) | c;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Separable Gaussian blur, edges clamped. */
    private static float[] blur(float[] src, int w, int h, float sigma) {
        int r = Math.max(1, (int) Math.ceil(3 * sigma));
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        float[] tmp = new float[src.length], out = new float[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float s = 0;
                for (int k = -r; k <= r; k++) {
                    s += kernel[k + r] * src[y * w + Math.max(0, Math.min(w - 1, x + k))];
                }
                tmp[y * w + x] = s;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float s = 0;
                for (int k = -r; k <= r; k++) {
                    s += kernel[k + r] * tmp[Math.max(0, Math.min(h - 1, y + k)) * w + x];
                }
                out[y * w + x] = s;
            }
        }
        return out;
    }
}
