package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import prilaren.com.pack.util.ScreenUtil;

/**
 * A horizontal progress bar with its value as "progress/max" written after the reached part.
 * setTextSize takes pixels.
 */
public class NumberProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight = ScreenUtil.dp2px(4f);
    private final float textGap = ScreenUtil.dp2px(4f);
    private int max = 100;
    private int progress;

    public NumberProgressBar(Context context) {
        super(context);
        paint.setTextSize(ScreenUtil.dp2px(10f));
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(ScreenUtil.dp2px(10f));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTextSize(float px) {
        paint.setTextSize(px);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = progress + "/" + max;
        float textWidth = paint.measureText(text);
        float barWidth = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - textGap * 2;
        float fraction = max <= 0 ? 0 : Math.max(0f, Math.min(1f, progress / (float) max));
        float left = getPaddingLeft();
        float cy = getHeight() / 2f;
        float reachedEnd = left + barWidth * fraction;

        paint.setColor(0xFFFF5A5F);
        canvas.drawRect(left, cy - barHeight / 2, reachedEnd, cy + barHeight / 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, reachedEnd + textGap, cy - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(0xFFCCCCCC);
        float unreachedStart = reachedEnd + textWidth + textGap * 2;
        float end = getWidth() - getPaddingRight();
        if (unreachedStart < end) {
            canvas.drawRect(unreachedStart, cy - barHeight / 2, end, cy + barHeight / 2, paint);
        }
    }
}
