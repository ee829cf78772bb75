package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The mosaic layer over a picture: strokes paint a pixelated copy of the picture, the eraser
 * clears them. Only the mosaic is drawn here (the picture shows from the view below), so a capture
 * of this view is the mosaic layer.
 */
public class MosaicView extends StrokeCanvasView {

    public enum Mode { DRAW, ERASER }

    /** Mosaic cells across the picture's shorter side. */
    private static final int CELLS = 48;

    private Mode mode = Mode.DRAW;
    private Bitmap mosaicBitmap;

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPenSizeProgress(50);
        setEraserSizeProgress(50);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        erasing = mode == Mode.ERASER;
    }

    /** Sets the picture shown at w x h. */
    public void setImage(Bitmap image, int w, int h) {
        mosaicBitmap = pixelate(image, w, h);
        startBitmap = null;
        resetLayer(w, h);
    }

    /**
     * Sets the picture and an existing mosaic layer: mosaic drawn at (x, y) with size lw x lh and
     * rotation (degrees, about its centre), in picture pixels; the picture is shown at vw x vh.
     */
    public void setImageWithLayer(Bitmap image, Bitmap mosaic, float x, float y, int lw, int lh, float rotation, int vw, int vh) {
        mosaicBitmap = pixelate(image, vw, vh);
        startBitmap = null;
        if (mosaic != null && image != null && vw > 0 && vh > 0) {
            startBitmap = Bitmap.createBitmap(vw, vh, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(startBitmap);
            canvas.scale(vw / (float) image.getWidth(), vh / (float) image.getHeight());
            canvas.rotate(rotation, x + lw / 2f, y + lh / 2f);
            canvas.drawBitmap(mosaic, null, new RectF(x, y, x + lw, y + lh), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        resetLayer(vw, vh);
    }

    private static Bitmap pixelate(Bitmap image, int w, int h) {
        if (image == null || w <= 0 || h <= 0) return null;
        float cell = Math.min(w, h) / (float) CELLS;
        int sw = Math.max(1, Math.round(w / cell)), sh = Math.max(1, Math.round(h / cell));
        Bitmap small = Bitmap.createScaledBitmap(image, sw, sh, true);
        Bitmap big = Bitmap.createScaledBitmap(small, w, h, false);
        if (small != big) small.recycle();
        return big;
    }

    @Override
    protected void onLayerSize(int w, int h) {
        // the layer is sized by setImage
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mosaicBitmap == null || event.getPointerCount() > 1) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleTouch(0, toLayerX(event.getX()), toLayerY(event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouch(1, toLayerX(event.getX()), toLayerY(event.getY()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleTouch(2, toLayerX(event.getX()), toLayerY(event.getY()));
                break;
        }
        return true;
    }

    private float toLayerX(float x) {
        return getWidth() > 0 ? x * mosaicBitmap.getWidth() / getWidth() : x;
    }

    private float toLayerY(float y) {
        return getHeight() > 0 ? y * mosaicBitmap.getHeight() / getHeight() : y;
    }

    @Override
    protected Paint createPenPaint(float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(mosaicBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setStrokeWidth(width);
        return paint;
    }
}
