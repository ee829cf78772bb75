/*
 * Draws a ring-shaped progress bar made of a full background arc and a foreground arc. The
 * foreground sweep is animated from zero toward the share of the total sweep that progress
 * represents. Colors, start angle, sweep and stroke width come from styled attributes. onMeasure
 * forces a square and fits the arc bounds inside it, and onDraw paints both arcs. animateTo stores
 * the target and starts BarAnimation; each frame sets currentSweep, lets an optional listener set
 * the text of an optional TextView and adjust the progress paint, then requests a redraw.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;
import prilaren.com.pack.util.ScreenUtil;

public class CircleBarView extends View {

    private int progressColor;
    private int backgroundColor;
    private float startAngle;
    private float sweepAngle;
    private float strokeWidth;

    private float currentSweep;
    private int size;
    private float maxNum;
    private float progress;

    private Paint progressPaint;
    private Paint backPaint;
    private RectF arcBounds;
    private BarAnimation animation;
    private AnimationListener listener;
    private TextView textView;

    public CircleBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        // Indices into the CIRCLE_BAR_VIEW styleable: 0 stroke width, 1 background color, 2
        // progress color, 3 start angle, 4 sweep angle.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CIRCLE_BAR_VIEW);
        progressColor = ta.getColor(2, Color.GREEN);
        backgroundColor = ta.getColor(1, Color.GRAY);
        startAngle = ta.getFloat(3, 0f);
        sweepAngle = ta.getFloat(4, 360f);
        strokeWidth = ta.getDimension(0, ScreenUtil.dp2px(10));
        ta.recycle();

        progress = 0;
        maxNum = 100f;
        // Default side of 100 dp, used unless the parent gives an exact size.
        size = ScreenUtil.dp2px(100);

        arcBounds = new RectF();

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        backPaint = new Paint();
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setColor(backgroundColor);
        backPaint.setAntiAlias(true);
        backPaint.setStrokeWidth(strokeWidth);
        backPaint.setStrokeCap(Paint.Cap.ROUND);

        animation = new BarAnimation();
    }

    private int measureSize(int defaultSize, int measureSpec) {
        int size = defaultSize;

        int mode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY uses the parent's size, AT_MOST caps the default by the available space, and
        // UNSPECIFIED keeps the default.
        if (mode == MeasureSpec.EXACTLY) {
            size = specSize;
        } else if (mode == MeasureSpec.AT_MOST) {
            size = Math.min(defaultSize, specSize);
        }

        return size;
    }

    public void animateTo(float progress, long duration) {
        // The arc always grows from zero, because each frame recomputes currentSweep from an
        // interpolated time that starts at 0.
        this.progress = progress;
        animation.setDuration(duration);
        this.startAnimation(animation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, backPaint);
        // The foreground arc starts at the same startAngle. currentSweep starts at 0, so no
        // foreground arc shows before an animation runs.
        canvas.drawArc(arcBounds, startAngle, currentSweep, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = measureSize(size, heightMeasureSpec);
        int width = measureSize(size, widthMeasureSpec);

        // Using the smaller dimension for both sides keeps the arc circular.
        int miniSize = Math.min(width, height);

        setMeasuredDimension(miniSize, miniSize);

        // Bounds are inset by half the stroke width so the stroke stays inside the view. If the
        // square is smaller than two strokes, the previous bounds are kept, and these are empty
        // before the first successful measure.
        if (miniSize >= strokeWidth * 2) {
            arcBounds.set(strokeWidth / 2, strokeWidth / 2, miniSize - strokeWidth / 2, miniSize - strokeWidth / 2);
        }
    }

    public void setMaxNum(float maxNum) {
        // Takes effect at the next animation frame. It divides the sweep, so 0 yields an infinite
        // or NaN angle.
        this.maxNum = maxNum;
    }

    public void setOnAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView tv) {
        this.textView = tv;
    }

    public interface AnimationListener {
        void onAnimate(Paint p, float interpolation, float progress, float maxProgress);
        String formatText(float interpolation, float progress, float maxProgress);
    }

    public class BarAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // Example: sweepAngle 360, progress 75 and maxNum 100 at interpolated time 0.5 give
            // 360 x 0.5 x 75 / 100 = 135 degrees.
            currentSweep = sweepAngle * interpolatedTime * progress / maxNum;
            if (listener != null) {
                // The text is updated only when both a listener and a TextView are set, but the
                // paint callback needs only the listener.
                if (textView != null) {
                    textView.setText(listener.formatText(interpolatedTime, progress, maxNum));
                }
                listener.onAnimate(progressPaint, interpolatedTime, progress, maxNum);
            }

            postInvalidate();
        }
    }
}
