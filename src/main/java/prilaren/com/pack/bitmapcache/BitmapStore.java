/*
 * Holds three bitmaps in static slots shared across the process, along with a ready flag that
 * callers set themselves. Each setter recycles the bitmap its slot held before, and clear recycles
 * and nulls all three slots. Any bitmap obtained from a getter therefore becomes unusable once its
 * slot is replaced or cleared.
 */
package prilaren.com.pack.bitmapcache;

import android.graphics.Bitmap;

public class BitmapStore {
    private static Bitmap primaryBitmap;
    private static Bitmap secondaryBitmap;
    private static Bitmap tertiaryBitmap;

    /**
     * Only setReady and clear change this flag; storing bitmaps does not set it.
     */
    private static boolean ready = false; //is bitmaps ready

    public static Bitmap getTertiaryBitmap() {
        return tertiaryBitmap;
    }

    public static Bitmap getSecondaryBitmap() {
        return secondaryBitmap;
    }

    public static Bitmap getPrimaryBitmap() {
        return primaryBitmap;
    }

    /**
     * Each previous bitmap is recycled before the new one is stored, so callers must stop using
     * the old ones; a bitmap passed again for its own slot is kept. The ready flag is left
     * unchanged.
     */
    public static void setBitmaps(Bitmap primary, Bitmap secondary, Bitmap tertiary){
        setPrimaryBitmap(primary);
        setSecondaryBitmap(secondary);
        setTertiaryBitmap(tertiary);
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * Null and already-recycled bitmaps are skipped, so calling this again on the same bitmap does
     * nothing.
     */
    public static void recycleBitmap(Bitmap bitmap){
        if (bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    /**
     * Afterwards every getter returns null until new bitmaps are set.
     */
    public static void clear(){
        ready = false;
        recycleBitmap(primaryBitmap);
        primaryBitmap = null;
        recycleBitmap(secondaryBitmap);
        secondaryBitmap = null;
        recycleBitmap(tertiaryBitmap);
        tertiaryBitmap = null;
    }

    public static void setTertiaryBitmap(Bitmap bitmap) {
        // The identity check matters: storing the same object again must not recycle it, or the
        // slot would keep a recycled bitmap.
        if (bitmap != tertiaryBitmap) {
            recycleBitmap(tertiaryBitmap);
        }
        BitmapStore.tertiaryBitmap = bitmap;
    }

    public static void setSecondaryBitmap(Bitmap bitmap) {
        if (bitmap != secondaryBitmap) {
            recycleBitmap(secondaryBitmap);
        }
        BitmapStore.secondaryBitmap = bitmap;
    }

    public static void setPrimaryBitmap(Bitmap bitmap) {
        if (bitmap != primaryBitmap) {
            recycleBitmap(primaryBitmap);
        }
        BitmapStore.primaryBitmap = bitmap;
    }

    public static void setReady(boolean ready) {
        BitmapStore.ready = ready;
    }
}
