package com.prilaren.hdl.inpaint;

import android.graphics.Bitmap;

public class Inpaint {

    public void prepareMask(Bitmap originalMask, Bitmap convertedMask){
    }

    public void applyMask(Bitmap originalPic, Bitmap mask){
    }

    /**
     * Native method. Its library must already be loaded before the first call, or the call throws.
     */
    public native void erode(Bitmap maskBitmap, int flag);

}
