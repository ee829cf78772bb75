// Stands in for org.opencv.android.Utils (OpenCV's Android SDK, not served for a JVM): converts
// between Bitmap and Mat pixel by pixel, with the same channel layout and alpha handling.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    static {
        OpenCVLoader.initDebug();
    }

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        bitmapToMat(bmp, mat, false);
    }

    /** Fills mat as CV_8UC4 RGBA; without unPremultiplyAlpha the colours are alpha-premultiplied. */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        byte[] data = new byte[w * h * 4];
        for (int i = 0; i < px.length; i++) {
            int p = px[i], a = p >>> 24, r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            if (!unPremultiplyAlpha) {
                r = (r * a + 127) / 255;
                g = (g * a + 127) / 255;
                b = (b * a + 127) / 255;
            }
            data[i * 4] = (byte) r;
            data[i * 4 + 1] = (byte) g;
            data[i * 4 + 2] = (byte) b;
            data[i * 4 + 3] = (byte) a;
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        matToBitmap(mat, bmp, false);
    }

    /**
     * Writes a CV_8UC1 (grey), CV_8UC3 (RGB) or CV_8UC4 (RGBA) mat of the bitmap's size into the
     * bitmap. Without premultiplyAlpha the mat's colours are taken as already premultiplied.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int ch = mat.channels();
        if (mat.cols() != w || mat.rows() != h || mat.depth() != CvType.CV_8U || (ch != 1 && ch != 3 && ch != 4)) {
            throw new IllegalArgumentException("matToBitmap: mat " + mat + " does not fit bitmap " + w + "x" + h);
        }
        byte[] data = new byte[w * h * ch];
        mat.get(0, 0, data);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int r, g, b, a = 255;
            if (ch == 1) {
                r = g = b = data[i] & 0xff;
            } else {
                r = data[i * ch] & 0xff;
                g = data[i * ch + 1] & 0xff;
                b = data[i * ch + 2] & 0xff;
                if (ch == 4) a = data[i * ch + 3] & 0xff;
            }
            if (ch == 4 && !premultiplyAlpha) {
                r = a == 0 ? 0 : Math.min(255, (r * 255 + a / 2) / a);
                g = a == 0 ? 0 : Math.min(255, (g * 255 + a / 2) / a);
                b = a == 0 ? 0 : Math.min(255, (b * 255 + a / 2) / a);
            }
            px[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }
}
