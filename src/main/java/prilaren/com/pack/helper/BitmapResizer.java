package prilaren.com.pack.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.LayoutUtils;

/** Sizes pictures for the editors' effects and crops. */
public class BitmapResizer {

    public static final BitmapResizer instance = new BitmapResizer();

    /** A mutable ARGB_8888 copy at most the screen's width on its longest edge (deduced); null on failure. */
    public static Bitmap resize(Bitmap bitmap) {
        if (bitmap == null) return null;
        int max = MyApplication.screenWidth;
        Bitmap out = max > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > max
                ? BitmapUtil.scaleToFit(bitmap, max, max) : bitmap;
        return BitmapUtil.normalize(out);
    }

    public static Bitmap prepareBitmap(Bitmap bitmap) { return resize(bitmap); }

    /** The bitmap centred on a transparent one that is pad wider and taller (pad / 2 a side). */
    public static Bitmap padBitmap(Bitmap bitmap, int pad) {
        if (bitmap == null) return null;
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth() + pad, bitmap.getHeight() + pad, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, pad / 2f, pad / 2f, null);
        return out;
    }

    /**
     * The part of the picture file given by rect (fractions of its upright size), at most
     * maxSize on its longest edge; null when it cannot be read.
     */
    public Bitmap resize(String path, int maxSize, LayoutUtils.CropRect rect) {
        float part = Math.max(Math.max(rect.width, rect.height), 0.01f);
        Bitmap full = BitmapUtil.decodeScaled(path, maxSize / part);
        if (full == null) return null;
        Bitmap cropped = BitmapUtil.cropBitmap(full, rect.x * full.getWidth(), rect.y * full.getHeight(),
                rect.width * full.getWidth(), rect.height * full.getHeight());
        if (Math.max(cropped.getWidth(), cropped.getHeight()) <= maxSize) return cropped;
        return BitmapUtil.scaleToFit(cropped, maxSize, maxSize);
    }
}
