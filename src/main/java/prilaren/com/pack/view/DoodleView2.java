package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

/**
 * The doodle layer: pen strokes in the pen colour, or erasing. Touches come from the screen's
 * touch layer through dispatchTouch (points in this view's coordinates). An existing doodle layer
 * can be loaded to keep drawing on it.
 */
public class DoodleView2 extends StrokeCanvasView {

    public enum DoodleMode { DRAW, ERASER }

    private DoodleMode mode = DoodleMode.DRAW;
    private int penColor = Color.WHITE;
    private boolean hasDoubleHandler;

    private Bitmap layerImage;
    private float layerX, layerY, layerW, layerH, layerRotation;
    private float canvasW;

    public DoodleView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoodleMode getMode() {
        return mode;
    }

    public void setMode(DoodleMode mode) {
        this.mode = mode;
        erasing = mode == DoodleMode.ERASER;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    /** True while a two-finger gesture is on: the stroke in progress is dropped and touches wait. */
    public void setHasDoubleHandler(boolean hasDoubleHandler) {
        this.hasDoubleHandler = hasDoubleHandler;
        if (hasDoubleHandler) cancelStroke();
    }

    /** action: 0 down, 1 move, 2 up. */
    public void dispatchTouch(PointF point, int action) {
        if (hasDoubleHandler) return;
        handleTouch(action, point.x, point.y);
    }

    /**
     * Loads an existing doodle layer: image drawn at (x, y) with size w x h and rotation (degrees,
     * about its centre), in the editor's canvas units; canvasW is the width of the editor's canvas,
     * which shows the same picture this view covers.
     */
    public void setLayerImage(Bitmap image, float x, float y, int w, int h, float rotation, float canvasW) {
        layerImage = image;
        layerX = x;
        layerY = y;
        layerW = w;
        layerH = h;
        layerRotation = rotation;
        this.canvasW = canvasW;
        if (getWidth() > 0) onLayerSize(getWidth(), getHeight());
    }

    @Override
    protected void onLayerSize(int w, int h) {
        if (layerImage != null && !layerImage.isRecycled() && w > 0 && h > 0 && canvasW > 0) {
            startBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(startBitmap);
            canvas.scale(w / canvasW, w / canvasW);
            canvas.rotate(layerRotation, layerX + layerW / 2f, layerY + layerH / 2f);
            canvas.drawBitmap(layerImage, null, new android.graphics.RectF(layerX, layerY, layerX + layerW, layerY + layerH),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        resetLayer(w, h);
    }

    @Override
    protected Paint createPenPaint(float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(penColor);
        paint.setStrokeWidth(width);
        return paint;
    }
}
