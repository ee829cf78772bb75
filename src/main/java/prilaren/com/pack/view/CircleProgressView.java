package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import prilaren.com.pack.util.ScreenUtil;

/**
 * Download progress ring: a faint full circle with an arc from 12 o'clock that sweeps clockwise as
 * progress goes from 0 to 1. A TextView given by setTvProgress shows the percentage.
 */
public class CircleProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth = ScreenUtil.dp2px(2.5f);
    private float progress;
    private TextView tvProgress;

    public CircleProgressView(Context context) {
        super(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTvProgress(TextView tvProgress) {
        this.tvProgress = tvProgress;
        updateText();
    }

    /** progress is a fraction, clamped to 0..1; postInvalidate lets download threads call it. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        if (tvProgress != null) tvProgress.post(this::updateText);
        postInvalidate();
    }

    public void reset() {
        setProgress(0f);
    }

    private void updateText() {
        if (tvProgress != null) tvProgress.setText((int) (progress * 100) + "%");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2f;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0x4DFFFFFF);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.WHITE);
        canvas.drawArc(oval, -90, 360 * progress, false, paint);
    }
}
