/*
 * Computes rectangles of a given width/height ratio that fit inside or cover a box, centring them
 * by splitting the leftover space evenly, and scales a size down to a bound. Size carries a width
 * and height; LayoutSize and CropRect extend it, and CropRect adds the offset. Most of the
 * one-line methods are aliases of getFitRect, fitSize or clamp.
 */
package prilaren.com.pack.util;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * Layout arithmetic: the largest rect of a given aspect ratio (width / height) that fits in a box,
 * centred in it, and a few clamps.
 */
public class LayoutUtils {

    /**
     * The fields are public floats; only CropRect's xInt to hInt accessors round them to ints.
     */
    public static class Size implements Serializable {
        public float width, height;

        public Size() {
        }

        public Size(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    /** A box to lay out in. */
    public static class LayoutSize extends Size {
        public LayoutSize(float width, float height) {
            super(width, height);
        }
    }

    /** A rect: its left/top offset and its size. */
    public static class CropRect extends Size {
        public float x, y;

        public CropRect() {
        }

        public CropRect(float x, float y, float width, float height) {
            super(width, height);
            this.x = x;
            this.y = y;
        }

        /**
         * Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2.
         */
        public int xInt() {
            return Math.round(x);
        }

        public int yInt() {
            return Math.round(y);
        }

        public int wInt() {
            return Math.round(width);
        }

        public int hInt() {
            return Math.round(height);
        }

        /**
         * JsonIgnore keeps getRight and getBottom, which are derived from the fields, out of
         * Jackson's output, so only x, y, width and height are written.
         */
        @JsonIgnore
        public float getRight() {
            return x + width;
        }

        @JsonIgnore
        public float getBottom() {
            return y + height;
        }

        @Override
        public String toString() {
            return "CropRect(" + x + ", " + y + ", " + width + ", " + height + ")";
        }
    }

    /** The largest rect of the ratio inside width x height, centred. */
    public static CropRect getFitRect(float width, float height, float ratio) {
        // Starts at full width. For example, a 1000 x 800 box at ratio 16/9 gives h = 562.5, which
        // fits, so the rect sits at (0, 118.75). At ratio 1, h = 1000 is more than 800, so height
        // wins and the result is 800 x 800 at (100, 0).
        float w = width, h = width / ratio;
        // A ratio of 0 makes h = width / 0 = Infinity, so this branch runs and yields a zero-width
        // rect at the box's horizontal centre.
        if (h > height) {
            h = height;
            w = height * ratio;
        }
        return new CropRect((width - w) / 2f, (height - h) / 2f, w, h);
    }

    /** The smallest rect of the ratio covering width x height, centred. */
    public static CropRect getFillRect(float width, float height, float ratio) {
        float w = width, h = width / ratio;
        // The inverse test of getFitRect: full width is kept unless the rect would be too short.
        // For example, 1000 x 800 at ratio 1 gives 1000 x 1000 at (0, -100), so offsets go
        // negative where the rect overflows the box.
        if (h < height) {
            h = height;
            w = height * ratio;
        }
        return new CropRect((width - w) / 2f, (height - h) / 2f, w, h);
    }

    public static CropRect getFitRect(LayoutSize size, float ratio) {
        return getFitRect(size.width, size.height, ratio);
    }

    public static CropRect fitRect(float width, float height, float ratio) { return getFitRect(width, height, ratio); }

    public static CropRect fitRatio(float width, float height, float ratio) { return getFitRect(width, height, ratio); }

    public static CropRect calculateCropRect(float width, float height, float ratio) { return getFitRect(width, height, ratio); }

    public static CropRect calcFitRect(float width, float height, float ratio) { return getFitRect(width, height, ratio); }

    public static CropRect calcFitSize(float width, float height, float ratio) { return getFitRect(width, height, ratio); }

    /**
     * The ints widen to float here, so this (int, int, float) overload only fits the ratio and,
     * unlike fitSize(int, int, int, int), never keeps the original size.
     */
    public static CropRect fitSize(int width, int height, float ratio) { return getFitRect(width, height, ratio); }

    public static CropRect fitRect(LayoutSize size, float ratio) { return getFitRect(size, ratio); }

    public static CropRect fitCenter(LayoutSize size, float ratio) { return getFitRect(size, ratio); }

    public static CropRect fitInside(LayoutSize size, float ratio) { return getFitRect(size, ratio); }

    public static CropRect fit(LayoutSize size, float ratio) { return getFitRect(size, ratio); }

    public static CropRect fitLayout(LayoutSize size, float ratio) { return getFitRect(size, ratio); }

    public static CropRect computeCrop(LayoutSize size, float ratio) { return getFitRect(size, ratio); }

    public static CropRect computeCropRect(LayoutSize size, float ratio) { return getFitRect(size, ratio); }

    public static CropRect calcCropRect(LayoutSize size, float ratio) { return getFitRect(size, ratio); }

    /** width x height scaled down, keeping its ratio, to fit maxWidth x maxHeight (never up). */
    public static CropRect fitSize(int maxWidth, int maxHeight, int width, int height) {
        // A size already inside the bound is returned as is, so it is never scaled up. For
        // example, 4000 x 3000 into 1920 x 1080 has ratio 1.333, so h = 1440 is more than 1080,
        // giving 1440 x 1080.
        if (width <= maxWidth && height <= maxHeight) return new CropRect(0, 0, width, height);
        CropRect rect = getFitRect(maxWidth, maxHeight, width / (float) height);
        // getFitRect centres the rect in the bound; only the size matters here, so the offset is
        // reset to 0.
        rect.x = rect.y = 0;
        return rect;
    }

    public static CropRect calcCropRect(int maxWidth, int maxHeight, int width, int height) {
        return fitSize(maxWidth, maxHeight, width, height);
    }

    public static boolean isFloatEqual(float a, float b) {
        // The tolerance is absolute, so 1.000001 and 1.000009 count as equal whatever the
        // magnitude.
        return Math.abs(a - b) < 1e-5f;
    }

    public static float clamp(float value, float min, float max) {
        // When min is greater than max the result is min, because the lower bound is applied last.
        return Math.max(min, Math.min(max, value));
    }

    public static float clampProgress(float value, float min, float max) { return clamp(value, min, max); }
}
