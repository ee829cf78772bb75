/*
 * Supplies ErasableView's content as one bitmap drawn through a matrix, so the base class draws it
 * into its offscreen layer and then draws the eraser strokes over it.
 */
package brush.particle.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/** An existing drawing (bitmap placed by a matrix) that eraser strokes can cut. */
public class PaintCanvasView extends ErasableView {
    private Bitmap image;
    private Matrix matrix;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public PaintCanvasView(Context context) {
        super(context);
    }

    public void setImage(Bitmap image, Matrix matrix) {
        this.image = image;
        this.matrix = matrix;
        invalidate();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // A null or recycled bitmap draws nothing, so the view stays blank instead of failing.
        if (image != null && !image.isRecycled()) {
            canvas.drawBitmap(image, matrix, paint);
        }
    }

    /**
     * Only the bitmap reference is dropped and no redraw is requested, so the old image stays on
     * screen until the next invalidate.
     */
    public void release() {
        image = null;
    }
}
