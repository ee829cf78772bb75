// Stands in for the native person-segmentation library (JNI, not available here): computes the
// mask from the image itself with OpenCV's grabCut, seeded with a centred rectangle (the subject
// is assumed to stand in the middle), instead of the native network.
package com.prilaren.jni.segment;

import android.graphics.Bitmap;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class NativeSegmenter {

    /**
     * Writes the foreground mask of input into mask (any size; scaled to it): opaque white where
     * the subject is, transparent elsewhere.
     */
    public static void segment(Bitmap input, Bitmap mask) {
        OpenCVLoader.initDebug();
        int w = mask.getWidth(), h = mask.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(input, w, h, true);
        Mat rgba = new Mat();
        Utils.bitmapToMat(small, rgba, true);
        Mat rgb = new Mat();
        Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
        Mat labels = new Mat(h, w, CvType.CV_8UC1, new Scalar(Imgproc.GC_BGD));
        Rect centre = new Rect(w / 8, h / 10, w * 3 / 4, h * 9 / 10 - 1);
        Mat bgModel = new Mat(), fgModel = new Mat();
        Imgproc.grabCut(rgb, labels, centre, bgModel, fgModel, 3, Imgproc.GC_INIT_WITH_RECT);
        // labels 1 (sure) and 3 (probable) are foreground: bit 0 set
        Mat fg = new Mat();
        Core.bitwise_and(labels, new Mat(h, w, CvType.CV_8UC1, new Scalar(1)), fg);
        Core.multiply(fg, new Scalar(255), fg);
        Imgproc.GaussianBlur(fg, fg, new Size(5, 5), 0);
        Mat white = new Mat(h, w, CvType.CV_8UC1, new Scalar(255));
        Mat out = new Mat();
        Core.merge(java.util.Arrays.asList(white, white, white, fg), out);
        Utils.matToBitmap(out, mask, true);
        for (Mat m : new Mat[]{rgba, rgb, labels, bgModel, fgModel, fg, white, out}) m.release();
        if (small != input) small.recycle();
    }

    /** Frees what segment held; nothing is kept between calls here. */
    public static void release() {
    }
}
