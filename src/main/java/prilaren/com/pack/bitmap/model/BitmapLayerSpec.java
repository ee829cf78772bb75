package prilaren.com.pack.bitmap.model;

import android.graphics.Bitmap;

import prilaren.com.pack.point.model.FrameBuffer;

/**
 * Each constructor fills a different subset of fields. Unset ints stay 0, references stay null and
 * visible stays false.
 */
public class BitmapLayerSpec {
    public int left;
    public int top;
    public Bitmap bitmap;
    public Bitmap maskBitmap;
    public int startIndex;
    public int endIndex;
    public FrameBuffer startPoint;
    public FrameBuffer endPoint;
    public int kind;
    public int level;
    public boolean visible;


    /**
     * This constructor and the bitmap one are the only ones that set left and top together with
     * the frame points.
     */
    public BitmapLayerSpec(int kind, int left, int top, FrameBuffer startPoint, FrameBuffer endPoint, int startIndex, int endIndex) {
        this.kind = kind;
        this.top = top;
        this.left = left;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public BitmapLayerSpec(int kind, int left, int top) {
        this.kind = kind;
        this.top = top;
        this.left = left;
    }

    public BitmapLayerSpec(int kind, FrameBuffer start, FrameBuffer end, int startIndex, int endIndex) {
        this.kind = kind;
        this.startPoint = start;
        this.endPoint = end;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * This is the only constructor that sets level and visible. With any other constructor,
     * visible is false.
     */
    public BitmapLayerSpec(int kind, FrameBuffer start, FrameBuffer end, int startIndex, int endIndex, int level, boolean visible) {
        this.kind = kind;
        this.startPoint = start;
        this.endPoint = end;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.level = level;
        this.visible = visible;
    }

    /**
     * Both bitmaps are stored by reference, not copied, so recycling them elsewhere also affects
     * this spec.
     */
    public BitmapLayerSpec(int kind, Bitmap source, Bitmap maskSource, int left, int top, FrameBuffer startPoint, FrameBuffer endPoint, int startIndex, int endIndex) {
        this.kind = kind;
        this.top = top;
        this.left = left;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.bitmap = source;
        this.maskBitmap = maskSource;
    }
}
