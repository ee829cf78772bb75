package brush.particle.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawing layer that eraser strokes can cut: the content is drawn into an offscreen layer and
 * each stroke's path is then drawn over it with the stroke's paint (a CLEAR paint erases).
 */
public class ErasableView extends View {
    /** An eraser stroke: the path (extended in place while drawing) and its paint. */
    public static class StrokeData {
        public Path path;
        public Paint paint;
    }

    private final List<StrokeData> strokes = new ArrayList<>();

    public ErasableView(Context context) {
        super(context);
    }

    public void addStroke(StrokeData stroke) {
        strokes.add(stroke);
    }

    public void removeStroke(StrokeData stroke) {
        strokes.remove(stroke);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        drawContent(canvas);
        for (StrokeData stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        canvas.restoreToCount(count);
    }

    protected void drawContent(Canvas canvas) {
    }
}
