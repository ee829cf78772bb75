/*
 * Loads, reshapes and saves Android bitmaps. Sized decoding reads only the image bounds first,
 * reads the EXIF rotation, picks a power-of-two sample size, then turns the bitmap upright and
 * scales it exactly with scaleBitmap; the loadBitmap helpers try a file at the path and fall back
 * to an asset of the same name. Transform and crop helpers build new bitmaps with Matrix or
 * Canvas, but several return the input itself when nothing needs to change, so a source may only
 * be recycled after checking it differs from the result. Saving goes through one private compress
 * step, and the gallery variants then ask the media scanner to index the file. Most other methods
 * are aliases that forward unchanged.
 */
package prilaren.com.pack.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import prilaren.com.pack.MyApplication;

/**
 * Bitmaps: decode files and assets at a bounded size (EXIF rotation applied), scale, rotate,
 * flip, crop, capture views, inspect pixels, and save to files or the gallery.
 */
public class BitmapUtil {

    /** How a bitmap is fitted into a target size. */
    public enum ScaleType {
        /**
         * FIT_XY stretches to the exact size, CENTER_INSIDE fits inside keeping the ratio, and
         * CENTER_CROP keeps the centred part of the target ratio before scaling; loadBitmap with a
         * ScaleType applies them.
         */
        CENTER_CROP, CENTER_INSIDE, FIT_XY
    }

    //region bounds and rotation
    /** Only the image's size (outWidth/outHeight); 0 when it cannot be read. */
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // No pixels are allocated in this mode; decodeFile returns no bitmap and only fills the
        // size fields of options, which the caller reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * These six methods all forward unchanged to decodeBounds.
     */
    public static BitmapFactory.Options getImageOptions(String path) { return decodeBounds(path); }

    public static BitmapFactory.Options getBitmapOptions(String path) { return decodeBounds(path); }

    public static BitmapFactory.Options getBitmapBounds(String path) { return decodeBounds(path); }

    public static BitmapFactory.Options getImageBounds(String path) { return decodeBounds(path); }

    public static BitmapFactory.Options readImageBounds(String path) { return decodeBounds(path); }

    public static BitmapFactory.Options decodeImageBounds(String path) { return decodeBounds(path); }

    /** The EXIF orientation in degrees (0, 90, 180, 270). */
    public static int getExifRotation(String path) {
        try {
            // A missing tag counts as normal; mirrored and transposed orientations fall to the
            // default and give 0, so no rotation is applied for them.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (Exception e) {
            // Any failure reading the file, such as a bad path, gives 0 instead of an exception.
            return 0;
        }
    }

    /**
     * These seven methods all forward unchanged to getExifRotation.
     */
    public static int getImageRotation(String path) { return getExifRotation(path); }

    public static int getImageDegree(String path) { return getExifRotation(path); }

    public static int getRotation(String path) { return getExifRotation(path); }

    public static int getRotationDegree(String path) { return getExifRotation(path); }

    public static int getRotationDegrees(String path) { return getExifRotation(path); }

    public static int readRotation(String path) { return getExifRotation(path); }

    public static int readPictureDegree(String path) { return getExifRotation(path); }
    //endregion

    //region decode
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the file upright (EXIF applied) and scales it, keeping its ratio, to fit
     * maxWidth x maxHeight; when the box has the image's ratio the result is exactly that size.
     * With onlyShrink a smaller image keeps its size. Null when it cannot be decoded.
     */
    public static Bitmap decodeScaled(String path, int maxWidth, int maxHeight, boolean onlyShrink) {
        BitmapFactory.Options bounds = decodeBounds(path);
        // An unreadable file or a non-positive box ends here, before any pixels are decoded.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || maxWidth <= 0 || maxHeight <= 0) return null;
        int degree = getExifRotation(path);
        // At 90 or 270 degrees the stored width and height are swapped, so sampling and fitting
        // work on the upright size.
        boolean swap = degree % 180 != 0;
        int srcW = swap ? bounds.outHeight : bounds.outWidth, srcH = swap ? bounds.outWidth : bounds.outHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size doubles while one more halving would still cover the box on both axes,
        // so the decode never drops below maxWidth x maxHeight. Example: 4000x3000 into 1000x1000:
        // halving gives 2000x1500, which passes, so the size becomes 2; the next halving gives
        // 1000x750, and 750 < 1000 stops the loop, so it decodes at 2000x1500.
        while (srcW / (options.inSampleSize * 2) >= maxWidth && srcH / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        // Rotating after sampling means the turn is done on the smaller bitmap.
        if (degree != 0) bitmap = rotate(bitmap, degree);
        // With onlyShrink an image already inside the box is returned at its decoded upright size;
        // in that case the loop above never ran, so that is its full size.
        if (onlyShrink && srcW <= maxWidth && srcH <= maxHeight) return bitmap;
        LayoutUtils.CropRect fit = LayoutUtils.getFitRect(maxWidth, maxHeight, srcW / (float) srcH);
        // An edge within one pixel of the box snaps to the box, so float error in the fit cannot
        // leave an image of the box's ratio a pixel short: a fit width of 999.6 against 1000 gives
        // 1000. Other edges are truncated by wInt and kept at least 1.
        int w = Math.abs(fit.width - maxWidth) <= 1 ? maxWidth : Math.max(1, fit.wInt());
        int h = Math.abs(fit.height - maxHeight) <= 1 ? maxHeight : Math.max(1, fit.hInt());
        return scaleBitmap(bitmap, w, h);
    }

    /**
     * Without onlyShrink a smaller image is scaled up to fill the box.
     */
    public static Bitmap decodeScaled(String path, int maxWidth, int maxHeight) { return decodeScaled(path, maxWidth, maxHeight, false); }

    /** Decoded upright with its longest edge at most maxSize. */
    public static Bitmap decodeScaled(String path, float maxSize) { return decodeScaled(path, (int) maxSize, (int) maxSize, true); }

    /**
     * Unlike the one-argument decodeFile, which decodes at full size with no rotation, this one
     * samples, turns upright and scales to fill the box.
     */
    public static Bitmap decodeFile(String path, int width, int height) { return decodeScaled(path, width, height, false); }

    public static Bitmap decodeSampled(String path, int width, int height) { return decodeScaled(path, width, height, false); }

    public static Bitmap decodeSampled(String path, int width, int height, boolean onlyShrink) { return decodeScaled(path, width, height, onlyShrink); }

    public static Bitmap decodeSampled(String path, float maxSize) { return decodeScaled(path, maxSize); }

    public static Bitmap decodeSampledBitmap(String path, int width, int height) { return decodeScaled(path, width, height, false); }

    public static Bitmap decodeSampledBitmap(String path, int width, int height, boolean onlyShrink) { return decodeScaled(path, width, height, onlyShrink); }

    public static Bitmap decodeSampledBitmap(String path, float maxSize) { return decodeScaled(path, maxSize); }

    public static Bitmap decodeScaledBitmap(String path, int width, int height) { return decodeScaled(path, width, height, false); }

    public static Bitmap decodeScaledBitmap(String path, int width, int height, boolean onlyShrink) { return decodeScaled(path, width, height, onlyShrink); }

    public static Bitmap loadScaledBitmap(String path, int width, int height) { return decodeScaled(path, width, height, false); }

    public static Bitmap loadScaledBitmap(String path, int width, int height, boolean onlyShrink) { return decodeScaled(path, width, height, onlyShrink); }

    public static Bitmap loadScaledBitmap(String path, float maxSize) { return decodeScaled(path, maxSize); }

    public static Bitmap decodeBitmap(String path, int width, int height, boolean onlyShrink) { return decodeScaled(path, width, height, onlyShrink); }

    public static Bitmap decodeBitmap(String path, float maxSize) { return decodeScaled(path, maxSize); }

    public static Bitmap decodeSized(String path, int width, int height) { return decodeScaled(path, width, height, false); }

    public static Bitmap decodeLimited(String path, float maxSize) { return decodeScaled(path, maxSize); }

    public static Bitmap loadBitmapWithMaxSize(String path, float maxSize) { return decodeScaled(path, maxSize); }

    /**
     * The caller chooses onlyShrink here; false lets small images grow to the square.
     */
    public static Bitmap decodeWithMaxSize(String path, int maxSize, boolean onlyShrink) { return decodeScaled(path, maxSize, maxSize, onlyShrink); }

    public static Bitmap decodeFileBitmap(String path, int width, int height) { return decodeScaled(path, width, height, false); }

    /**
     * The resource is decoded at full size and stretched to exactly width x height, so its ratio
     * is not kept.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        return bitmap == null ? null : scaleBitmap(bitmap, width, height);
    }

    /** An asset, or null when it is missing. */
    public static Bitmap decodeAsset(String asset) {
        // try-with-resources closes the asset stream after decoding; decodeStream can still return
        // null for data it cannot decode.
        try (InputStream in = MyApplication.appContext.getAssets().open(asset)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap loadAssetBitmap(String asset) { return decodeAsset(asset); }

    /** An asset scaled to the width, keeping its ratio. */
    public static Bitmap decodeAssetBitmap(String asset, int width) {
        Bitmap bitmap = decodeAsset(asset);
        // A missing asset stays null and a non-positive width leaves the asset at its own size.
        return bitmap == null || width <= 0 ? bitmap : scaleToWidth(bitmap, width);
    }

    /** A file, or else an asset, of that path. */
    public static Bitmap loadBitmap(String path) {
        // A file at the path wins; only when none exists is the path tried as an asset name.
        // Neither branch applies EXIF rotation.
        return new File(path).exists() ? decodeFile(path) : decodeAsset(path);
    }

    /** A file (upright) or asset with its longest edge at most maxSize. */
    public static Bitmap loadBitmap(String path, float maxSize) {
        // Files go through decodeScaled with onlyShrink, so they are sampled and turned upright;
        // assets are decoded whole and scaled down only when the longest edge exceeds maxSize.
        if (new File(path).exists()) return decodeScaled(path, maxSize);
        Bitmap bitmap = decodeAsset(path);
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) return bitmap;
        LayoutUtils.CropRect fit = LayoutUtils.getFitRect(maxSize, maxSize, bitmap.getWidth() / (float) bitmap.getHeight());
        return scaleBitmap(bitmap, Math.max(1, fit.wInt()), Math.max(1, fit.hInt()));
    }

    /** A file (fromFile) or asset fitted to width x height by scaleType; unscaled when a size is 0. */
    public static Bitmap loadBitmap(String path, int width, int height, boolean fromFile, ScaleType scaleType) {
        // fromFile skips the asset fallback; neither branch applies EXIF rotation.
        Bitmap bitmap = fromFile ? decodeFile(path) : loadBitmap(path);
        if (bitmap == null || width <= 0 || height <= 0) return bitmap;
        if (scaleType == ScaleType.FIT_XY) return scaleBitmap(bitmap, width, height);
        float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
        if (scaleType == ScaleType.CENTER_INSIDE) {
            LayoutUtils.CropRect fit = LayoutUtils.getFitRect(width, height, ratio);
            return scaleBitmap(bitmap, Math.max(1, fit.wInt()), Math.max(1, fit.hInt()));
        }
        // CENTER_CROP, and any other value including null, keeps the centred part of the target
        // ratio and then scales, so nothing is stretched. Example: 400x200 into 100x100 keeps a
        // centred 200x200 and scales it to 100x100.
        return scaleBitmap(cropToRatio(bitmap, width / (float) height, true), width, height);
    }
    //endregion

    //region transform
    /** Scaled to exactly width x height (the same bitmap when it already has that size). */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The result may be the source itself, so a caller that recycles the source must compare
        // first, as the recycleSource overload does.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The doubles are truncated, not rounded: 99.9 becomes 99.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, double width, double height) { return scaleBitmap(bitmap, (int) width, (int) height); }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean recycleSource) {
        Bitmap scaled = scaleBitmap(bitmap, width, height);
        // The source is recycled only when a new bitmap was made, so the returned bitmap is never
        // recycled here.
        if (recycleSource && scaled != bitmap) bitmap.recycle();
        return scaled;
    }

    public static Bitmap scaleTo(Bitmap bitmap, int width, int height) { return scaleBitmap(bitmap, width, height); }

    public static Bitmap resize(Bitmap bitmap, int width, int height) { return scaleBitmap(bitmap, width, height); }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) { return scaleBitmap(bitmap, width, height); }

    public static Bitmap resizeTo(Bitmap bitmap, int width, int height) { return scaleBitmap(bitmap, width, height); }

    /** Scaled, keeping its ratio, to fit inside width x height. */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        LayoutUtils.CropRect fit = LayoutUtils.getFitRect(width, height, bitmap.getWidth() / (float) bitmap.getHeight());
        // Math.max keeps each side at least one pixel for very thin images.
        return scaleBitmap(bitmap, Math.max(1, fit.wInt()), Math.max(1, fit.hInt()));
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        // The height follows the ratio and is rounded: 300x200 scaled to width 150 gives round(150
        // x 200 / 300) = 100, so 150x100.
        return scaleBitmap(bitmap, width, Math.max(1, Math.round(width * bitmap.getHeight() / (float) bitmap.getWidth())));
    }

    /** A copy with its longest edge at most maxSize, for face detection. */
    public static Bitmap createDetectBitmap(Bitmap bitmap, int maxSize) {
        // A bitmap already small enough is still copied as mutable ARGB_8888 so the result does
        // not share the input; a larger one is scaled down to fit the maxSize square.
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return scaleToFit(bitmap, maxSize, maxSize);
    }

    public static Bitmap detectLandmarks(Bitmap bitmap, int maxSize) { return createDetectBitmap(bitmap, maxSize); }

    public static Bitmap rotate(Bitmap bitmap, float degree) {
        // Any multiple of 360, including 0 and negative multiples, returns the input itself.
        if (degree % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // With a matrix, createBitmap sizes the output to the rotated bounds, so 90 degrees swaps
        // width and height; the final true turns on filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) { return rotate(bitmap, degree); }

    /** Mirrored left-right, or upside down when vertical. */
    public static Bitmap flip(Bitmap bitmap, boolean vertical) {
        Matrix matrix = new Matrix();
        // A -1 scale on one axis mirrors along it; createBitmap places the mapped bounds at the
        // origin, so the result keeps the same size.
        matrix.postScale(vertical ? 1 : -1, vertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap flip(Bitmap bitmap) { return flip(bitmap, false); }

    public static Bitmap flipHorizontal(Bitmap bitmap) { return flip(bitmap, false); }

    public static Bitmap flipBitmap(Bitmap bitmap) { return flip(bitmap, false); }

    public static Bitmap flipBitmap(Bitmap bitmap, boolean vertical) { return flip(bitmap, vertical); }

    public static Bitmap mirror(Bitmap bitmap) { return flip(bitmap, false); }

    public static Bitmap mirror(Bitmap bitmap, boolean vertical) { return flip(bitmap, vertical); }

    public static Bitmap applyFlip(Bitmap bitmap, boolean vertical) { return flip(bitmap, vertical); }

    public static Bitmap processBitmap(Bitmap bitmap, boolean vertical) { return flip(bitmap, vertical); }

    public static Bitmap flipVertical(Bitmap bitmap) { return flip(bitmap, true); }

    public static Bitmap flipVertical(Bitmap bitmap, boolean vertical) { return flip(bitmap, vertical); }

    /** A mutable ARGB_8888 bitmap: the same one when it already is. */
    public static Bitmap normalize(Bitmap bitmap) {
        // Canvas drawing needs a mutable bitmap; the copy is ARGB_8888 whatever the source config
        // was.
        if (bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888) return bitmap;
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap normalizeBitmap(Bitmap bitmap) { return normalize(bitmap); }

    public static Bitmap toMutable(Bitmap bitmap) { return normalize(bitmap); }

    public static Bitmap toMutableBitmap(Bitmap bitmap) { return normalize(bitmap); }

    public static Bitmap prepareForTexture(Bitmap bitmap) { return normalize(bitmap); }

    /**
     * The alpha channel alone, as black of that alpha in an ARGB_8888 bitmap (an ALPHA_8 one cannot
     * be saved as PNG); the same bitmap when it already is ALPHA_8.
     */
    public static Bitmap toAlphaMask(Bitmap bitmap) {
        if (bitmap.getConfig() == Bitmap.Config.ALPHA_8) return bitmap;
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // extractAlpha gives an ALPHA_8 bitmap, and drawing it with a plain Paint paints the
        // paint's default black at each pixel's alpha.
        new Canvas(mask).drawBitmap(bitmap.extractAlpha(), 0, 0, new Paint());
        return mask;
    }

    public static Bitmap copyBitmap(Bitmap bitmap) { return copyBitmap(bitmap, true); }

    public static Bitmap copyBitmap(Bitmap bitmap, boolean mutable) {
        // A null config falls back to ARGB_8888 so copy gets a valid one.
        return bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), mutable);
    }
    //endregion

    //region crop
    public static Bitmap cropBitmap(Bitmap bitmap, float x, float y, float width, float height) {
        // Offsets are rounded and held at 0 or more; width and height are cut to what fits from
        // there and kept at least 1. Example: a 100x100 bitmap with x=90 and width=20 gives l=90,
        // w=min(10, 20)=10. An x at or past the right edge still makes createBitmap throw.
        int l = Math.max(0, Math.round(x)), t = Math.max(0, Math.round(y));
        int w = Math.min(bitmap.getWidth() - l, Math.round(width)), h = Math.min(bitmap.getHeight() - t, Math.round(height));
        return Bitmap.createBitmap(bitmap, l, t, Math.max(1, w), Math.max(1, h));
    }

    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) { return cropBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height()); }

    public static Bitmap crop(Bitmap bitmap, float x, float y, float width, float height) { return cropBitmap(bitmap, x, y, width, height); }

    /** The centred part of the bitmap that has the ratio (width / height). */
    public static Bitmap cropToRatio(Bitmap bitmap, float ratio, boolean centered) {
        LayoutUtils.CropRect fit = LayoutUtils.getFitRect(bitmap.getWidth(), bitmap.getHeight(), ratio);
        // When not centred, the fit size is taken from the top-left corner.
        return cropBitmap(bitmap, centered ? fit.x : 0, centered ? fit.y : 0, fit.width, fit.height);
    }

    /**
     * Cropped to the bounds of its non-transparent pixels, which are written into rect; null when
     * every pixel is transparent.
     */
    public static Bitmap cropTransparent(Bitmap bitmap, LayoutUtils.CropRect rect) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The bounds start inverted so the first visible pixel sets them all; right still at -1
        // after the scan means no pixel had any alpha.
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Any alpha above 0 counts, however faint.
                if (Color.alpha(pixels[y * w + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) return null;
        // rect is written only when something was found; on a null result it keeps its old values.
        rect.x = left;
        rect.y = top;
        rect.width = right - left + 1;
        rect.height = bottom - top + 1;
        // Example: visible pixels only in columns 3 to 5 of row 2 give rect x=3, y=2, width 3,
        // height 1, and a 3x1 bitmap.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    public static Bitmap trimBitmap(Bitmap bitmap, LayoutUtils.CropRect rect) { return cropTransparent(bitmap, rect); }

    /** Shape 0 keeps the rectangle; the others keep ShapeMaskView's cut-out: 1 a circle of the short side, 2 a triangle. */
    public static Bitmap clipToShape(Bitmap bitmap, int shapeType) {
        // Null or shape 0 returns the input itself, not a copy.
        if (bitmap == null || shapeType == 0) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Path path = new Path();
        // Any shapeType other than 1 or 2 leaves the path empty, so the output comes out fully
        // transparent.
        if (shapeType == 1) path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CCW);
        else if (shapeType == 2) { path.moveTo(w / 2f, 0f); path.lineTo(0f, h); path.lineTo(w, h); path.close(); }
        // For the other shapes the result is always a new ARGB_8888 bitmap of the input's size.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, paint);
        // The shape is painted first; SRC_IN then keeps the bitmap only where that shape has
        // alpha, with anti-aliased edges from the paint.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /** Scaled to the canvas size and clipped to its shape; the source is recycled when asked. */
    public static Bitmap fitToCanvas(Bitmap bitmap, int width, int height, int shapeType, boolean recycleSource) {
        Bitmap out = clipToShape(scaleBitmap(bitmap, width, height), shapeType);
        // out is the source itself when no scaling was needed and shape is 0; the check keeps the
        // returned bitmap from being recycled.
        if (recycleSource && out != bitmap) bitmap.recycle();
        return out;
    }
    //endregion

    //region pixels
    /** The pixel under the point, clamped into the bitmap. */
    public static int getPixelAt(Bitmap bitmap, PointF point) {
        // Coordinates are truncated toward zero and then clamped, so a point at (-5, 1000000)
        // reads the left column's bottom pixel.
        int x = Math.max(0, Math.min(bitmap.getWidth() - 1, (int) point.x));
        int y = Math.max(0, Math.min(bitmap.getHeight() - 1, (int) point.y));
        return bitmap.getPixel(x, y);
    }

    /** Share of pixels that are set: opaque-ish (alpha > 0), or non-black when byColor. */
    public static float getMaskCoverage(Bitmap bitmap, boolean byColor) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int count = 0;
        for (int p : pixels) {
            // byColor tests only the RGB bits and ignores alpha, so a transparent pixel with any
            // colour still counts.
            if (byColor ? (p & 0xFFFFFF) != 0 : Color.alpha(p) != 0) count++;
        }
        // A pixel array of length 0 gives 0 instead of a division by zero.
        return pixels.length == 0 ? 0 : count / (float) pixels.length;
    }

    /** Null, recycled, or without any visible pixel. */
    public static boolean isEmptyBitmap(Bitmap bitmap) {
        // The cheap checks come first and short-circuit, so the full pixel scan in getMaskCoverage
        // never runs on a recycled or zero-size bitmap.
        return bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0
                || getMaskCoverage(bitmap, false) == 0;
    }

    public static boolean isInvalid(Bitmap bitmap) { return isEmptyBitmap(bitmap); }

    /** Whether the image file has any pixel that is not fully opaque. */
    public static boolean hasTransparency(String path) {
        // The check runs on a decode whose longest edge is at most 512; a bitmap without an alpha
        // channel answers false with no scan.
        Bitmap bitmap = decodeScaled(path, 512);
        if (bitmap == null || !bitmap.hasAlpha()) return false;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The pixels are already in the array, so the bitmap can be recycled before the scan.
        bitmap.recycle();
        for (int p : pixels) {
            if (Color.alpha(p) != 255) return true;
        }
        return false;
    }

    public static boolean hasAlpha(String path) { return hasTransparency(path); }

    public static Bitmap createColorBitmap(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static void recycle(Bitmap bitmap) {
        // Null and already recycled bitmaps are ignored, so calling it twice is harmless.
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    public static void recycleBitmap(Bitmap bitmap) { recycle(bitmap); }
    //endregion

    //region views
    /** The view drawn into a bitmap of its size; null when it has no size. */
    public static Bitmap captureView(View view) {
        // A view that has not been laid out has zero size and gives null.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The view drawn at the given width (its height in proportion). */
    public static Bitmap captureView(View view, int width) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        // The canvas is scaled so the view draws in its own coordinates. Example: a 400x300 view
        // at width 200 gives scale 0.5 and a 200x150 bitmap.
        float scale = width / (float) view.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, Math.round(view.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap captureBitmap(View view) { return captureView(view); }

    public static Bitmap viewToBitmap(View view) { return captureView(view); }

    public static Bitmap getViewBitmap(View view) { return captureView(view); }

    public static Bitmap createBitmapFromView(View view) { return captureView(view); }
    //endregion

    //region save
    /** Writes PNG (parent folders created); false when writing fails. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return compress(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    public static boolean saveAsPng(Bitmap bitmap, String path) { return saveBitmap(bitmap, path); }

    private static boolean compress(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null) return false;
        // The stream closes through try-with-resources; an IOException while opening or closing
        // gives false, and an encoding failure gives compress's own false.
        try (OutputStream out = new FileOutputStream(com.prilaren.utils.FileUtils.ensureFile(new File(path)))) {
            // JPEG is written at quality 95; PNG is lossless and ignores the 100 passed for it.
            return bitmap.compress(format, format == Bitmap.CompressFormat.JPEG ? 95 : 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(String src, String dst) {
        return com.prilaren.utils.FileUtils.copyFile(src, dst);
    }

    /** Copies the image and lets the gallery know of the new file. */
    public static boolean copyFile(Context context, String src, String dst) {
        // The scan is requested only after a successful copy.
        boolean ok = copyFile(src, dst);
        if (ok) scanFile(context, dst);
        return ok;
    }

    public static boolean copyImageToGallery(Context context, String src, String dst) { return copyFile(context, src, dst); }

    public static boolean saveAsPng(Context context, String src, String dst) { return copyFile(context, src, dst); }

    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap, String dst) {
        boolean ok = compress(bitmap, dst, Bitmap.CompressFormat.PNG);
        if (ok) scanFile(context, dst);
        return ok;
    }

    public static boolean saveAsJpg(Context context, Bitmap bitmap, String dst) {
        // The JPEG is written at quality 95 through compress and scanned only when writing
        // succeeded.
        boolean ok = compress(bitmap, dst, Bitmap.CompressFormat.JPEG);
        if (ok) scanFile(context, dst);
        return ok;
    }

    private static void scanFile(Context context, String path) {
        // The scan runs asynchronously; with null MIME types the type is inferred from the file,
        // and with no callback its completion is not observed.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
    //endregion
}
