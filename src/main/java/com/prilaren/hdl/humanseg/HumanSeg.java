package com.prilaren.hdl.humanseg;

import android.graphics.Bitmap;

import com.prilaren.segment.NcnnNet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.manager.SegModelManager;

/**
 * Singleton. The net and its init flag are replaced only together, through sync.
 */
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

        /**
         * Exactly 3600 counts as failure; only counts above it succeed.
         */
        public boolean isSuccess() {
            return segCount > 3600;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setSegCount(int segCount) {
            this.segCount = segCount;
        }
    }

    /**
     * Any exception is swallowed and null is returned, so callers must handle a null buffer.
     */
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

    /**
     * The model file path comes from SegModelManager. If the file cannot be opened or read, the
     * result is null.
     */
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


    /**
     * Same contract as the other loaders: null when the asset cannot be opened or read.
     */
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

    NcnnNet ncnn4J = new NcnnNet();

    public boolean ncnn4JInited = false;

    public Output seg(Bitmap bitmap, int flag){
        return new HumanSeg.Output(null,0);
    }

    /**
     * Sets the net and its init flag together, so they cannot disagree.
     */
    public void sync(NcnnNet ncnn4J,boolean segInited){
        this.ncnn4J = ncnn4J;
        this.ncnn4JInited = segInited;
    }
}
