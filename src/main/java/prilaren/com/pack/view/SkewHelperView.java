/*
 * Shows its image as usual and then overlays a guide grid of thin stroked lines across the full
 * view bounds, four columns by eight rows.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

public class SkewHelperView extends AppCompatImageView {
    private static final String TAG = SkewHelperView.class.getName();

    private Paint paint;

    public SkewHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void drawGrid(@NonNull Canvas canvas) {
        float startX = 0f;
        float startY = 0f;
        float endX = getWidth();
        float endY = getHeight();

        // col
        float colWidth = getWidth() / 4f;
        // Loop runs to i == 4 inclusive, giving five vertical lines that include both edges; a
        // 400-wide view gets lines at 0, 100, 200, 300 and 400.
        for (int i = 0; i <= 4; i++) {
            float startX1 = startX + colWidth * i;
            canvas.drawLine(startX1, startY, startX1, endY, paint);
        }

        // row
        float rowHeight = getHeight() / 8f;
        for (int i = 0; i <= 8; i++) {
            float startY1 = startY + rowHeight * i;
            canvas.drawLine(startX, startY1, endX, startY1, paint);
        }
    }

    private void initPaint() {
        paint = createPaint();
    }

    /**
     * Static and public, so the same grid stroke can be built without an instance of this view.
     */
    public static Paint createPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.parseColor("#AAFFFFFF"));
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Grid is drawn after super.onDraw so the lines sit on top of the image.
        drawGrid(canvas);
    }
}
