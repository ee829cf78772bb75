/*
 * Cuts a person out of a bitmap with a segmentation net and counts the opaque pixels of the
 * result. One shared instance holds the net and a ready flag set by sync. seg returns an empty
 * Output until that flag is set, and on any error. The static loaders read a whole model file,
 * from the app assets or from the model path, into a byte array and return null on any error.
 */
package com.prilaren.hdl.humanseg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.prilaren.jni.segment.NativeSegmenter;
import com.prilaren.segment.NcnnNet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.manager.SegModelManager;

public class HumanSeg {

    public static class Output{
        private Bitmap bitmap;
        private int segCount;

        public Output(Bitmap bitmap, int segCount) {
            this.bitmap = bitmap;
            this.segCount = segCount;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getSegCount() {
            return segCount;
        }

        public boolean isSuccess() {
            // Success needs more than 3600 opaque pixels, for example a 61 x 60 block; exactly 60
            // x 60 fails, and so does the empty Output.
            return segCount > 3600;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setSegCount(int segCount) {
            this.segCount = segCount;
        }
    }

    private static byte[] getHumanSegBin() {
        byte[] buffer = null;
        try {
            InputStream is = MyApplication.appContext.getAssets().open("humanSeg/seg_4.bin");
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        } catch (Exception e) {
        }
        return buffer;
    }

    public static byte[] getHumanSegBinFromLocalPath() {
        byte[] buffer = null;
        try {
            File file = new File(SegModelManager.getModelPath());
            InputStream is = new FileInputStream(file);
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        } catch (Exception e) {
        }
        return buffer;
    }


    public static byte[] getHumanSegParam(){
        byte[] buffer = null;
        try {
            InputStream is = MyApplication.appContext.getAssets().open("humanSeg/seg_4.param.bin");
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        } catch (Exception e) {
        }
        return buffer;
    }

    private static HumanSeg instance = new HumanSeg();

    public static HumanSeg getInstance(){
        return instance;
    }

    /**
     * Replaced by sync; seg checks only that it is non-null before calling the static
     * NativeSegmenter.segment.
     */
    NcnnNet ncnn4J = new NcnnNet();

    /**
     * Public and mutable; seg returns the empty Output while it is false.
     */
    public boolean ncnn4JInited = false;

    /**
     * Segments the person at flag px on the long side. The output bitmap has bitmap's size and
     * holds its pixels with the person as alpha; the count is its number of pixels with alpha
     * above 127. Output(null, 0) while the net is not ready or on any error.
     */
    public Output seg(Bitmap bitmap, int flag){
        if (!ncnn4JInited || ncnn4J == null) {
            return new HumanSeg.Output(null,0);
        }
        try {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // Worked case: a 4000 x 3000 bitmap with flag 512 gives scale 0.128 and a 512 x 384
            // mask. Each side is at least 1 px, so a tiny scale never asks for a zero-size bitmap.
            float scale = (float) flag / Math.max(w, h);
            Bitmap mask = Bitmap.createBitmap(Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), Bitmap.Config.ARGB_8888);
            NativeSegmenter.segment(bitmap, mask);
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(bitmap, 0, 0, null);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // DST_IN keeps the drawn picture only where the mask is opaque, scaled by the mask's
            // alpha, so the result is transparent outside the person.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // Filtering smooths the mask edge when it is scaled up; createScaledBitmap can return
            // the same object, hence the identity check before recycling.
            Bitmap fullMask = Bitmap.createScaledBitmap(mask, w, h, true);
            canvas.drawBitmap(fullMask, 0, 0, paint);
            if (fullMask != mask) fullMask.recycle();
            mask.recycle();
            // w * h ints are held at once: a 4000 x 3000 picture needs 12 million of them, about
            // 48 MB.
            int[] pixels = new int[w * h];
            out.getPixels(pixels, 0, w, 0, 0, w, h);
            int count = 0;
            for (int p : pixels) {
                // p >>> 24 is the alpha byte, and only alpha above 127 counts.
                if ((p >>> 24) > 127) count++;
            }
            return new HumanSeg.Output(out, count);
        } catch (Throwable e) {
            return new HumanSeg.Output(null,0);
        }
    }

    /**
     * sync(net, false) turns seg off without dropping the net.
     */
    public void sync(NcnnNet ncnn4J,boolean segInited){
        this.ncnn4J = ncnn4J;
        this.ncnn4JInited = segInited;
    }
}
