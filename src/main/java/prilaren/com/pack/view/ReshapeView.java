/*
 * View that draws a bitmap warped so its four corners land on the points in corners, using a
 * perspective matrix built by setPolyToPoly.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ReshapeView extends View {
    /**
     * Four x,y pairs giving where the bitmap's top-left, top-right, bottom-left and bottom-right
     * corners are drawn; the defaults apply until setCorners or direct writes replace them.
     */
    public float[] corners = {
            50, 50,
            600, 0,
            20, 400,
            600, 600
    };

    /**
     * Bounding box of the corner quad, taking each side from the two corners on it in the order
     * above; the default corners give Rect(20, 0, 600, 600). Returns null unless exactly 8 values
     * are given.
     */
    public static Rect toBounds(float[] points) {
        if (points == null || points.length != 8) {
            return null;
        }
        int minX = (int) Math.min(points[0], points[4]);
        int minY = (int) Math.min(points[1], points[3]);
        int maxX = (int) Math.max(points[2], points[6]);
        int maxY = (int) Math.max(points[5], points[7]);

        return new Rect(minX,minY,maxX,maxY);
    }

    /**
     * Only writes the array; no redraw is requested here.
     */
    public void setCorners(PointF pt1,PointF pt2,PointF pt3,PointF pt4){
        corners[0]=pt1.x;
        corners[1]=pt1.y;
        corners[2]=pt2.x;
        corners[3]=pt2.y;
        corners[4]=pt3.x;
        corners[5]=pt3.y;
        corners[6]=pt4.x;
        corners[7]=pt4.y;
    }

    public ReshapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ReshapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Bitmap bitmap;

    @Override
    protected void onDraw(Canvas canvas) {
        // Exceptions while drawing are swallowed.
        try {
            super.onDraw(canvas);
            // Nothing is drawn without a live bitmap.
            if(bitmap == null || bitmap.isRecycled()){
                return;
            }
            Matrix matrix = new Matrix();
            // Maps the bitmap's four corners, in the same order as corners, onto those points.
            matrix.setPolyToPoly(new float[]{
                            0,0,
                            bitmap.getWidth(),0,
                            0,bitmap.getHeight(),
                            bitmap.getWidth(), bitmap.getHeight()
                    }, 0,
                    corners, 0,4);
            canvas.drawBitmap(bitmap, matrix, null);
        }catch (Exception e){

        }
    }
}
