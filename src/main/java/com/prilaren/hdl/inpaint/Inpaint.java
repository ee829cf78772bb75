package com.prilaren.hdl.inpaint;

import android.graphics.Bitmap;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Object removal: the marked pixels of a picture are filled in place, from their surroundings,
 * with OpenCV's inpainting. Size and alpha of the picture stay the same.
 */
public class Inpaint {
    static {
        OpenCVLoader.initDebug();
    }

    /** Fills the pixels where convertedMask is opaque (the subject) in originalMask. */
    public void prepareMask(Bitmap originalMask, Bitmap convertedMask){
        Mat rgba = new Mat(), mask = new Mat();
        Utils.bitmapToMat(convertedMask, rgba, true);
        Core.extractChannel(rgba, mask, 3);
        Imgproc.threshold(mask, mask, 127, 255, Imgproc.THRESH_BINARY);
        fill(originalMask, mask, Photo.INPAINT_TELEA);
    }

    /** Fills the pixels where mask is not white in originalPic. */
    public void applyMask(Bitmap originalPic, Bitmap mask){
        applyMask(originalPic, mask, Photo.INPAINT_TELEA);
    }

    /** As applyMask(Bitmap, Bitmap), with the given Photo.INPAINT_* method. */
    public void applyMask(Bitmap originalPic, Bitmap mask, int method){
        Mat rgba = new Mat(), white = new Mat(), fill = new Mat();
        Utils.bitmapToMat(mask, rgba, true);
        Core.inRange(rgba, new Scalar(255, 255, 255, 0), new Scalar(255, 255, 255, 255), white);
        Core.bitwise_not(white, fill);
        fill(originalPic, fill, method);
    }

    private static void fill(Bitmap pic, Mat mask, int method) {
        Mat rgba = new Mat(), rgb = new Mat(), out = new Mat();
        Utils.bitmapToMat(pic, rgba, true);
        if (!mask.size().equals(rgba.size())) {
            Imgproc.resize(mask, mask, rgba.size(), 0, 0, Imgproc.INTER_NEAREST);
        }
        // The hole grows by 3 px so that the colour along its edge does not bleed into the fill.
        Imgproc.dilate(mask, mask, Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(7, 7)));
        Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
        Photo.inpaint(rgb, mask, out, 5, method);
        List<Mat> channels = new ArrayList<>();
        Core.split(out, channels);
        Mat alpha = new Mat();
        Core.extractChannel(rgba, alpha, 3);
        channels.add(alpha);
        Core.merge(channels, rgba);
        Utils.matToBitmap(rgba, pic, true);
    }

    /** Shrinks the opaque area of maskBitmap, in place, by a flag x flag round kernel. */
    public void erode(Bitmap maskBitmap, int flag) {
        Mat rgba = new Mat();
        Utils.bitmapToMat(maskBitmap, rgba, true);
        List<Mat> channels = new ArrayList<>();
        Core.split(rgba, channels);
        Imgproc.erode(channels.get(3), channels.get(3), Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(flag, flag)));
        Core.merge(channels, rgba);
        Utils.matToBitmap(rgba, maskBitmap, true);
    }

}
