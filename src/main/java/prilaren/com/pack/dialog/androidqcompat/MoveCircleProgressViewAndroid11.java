/*
 * Draws the same clockwise pie reveal of a background bitmap as the other progress view, with
 * different animation settings. Its ProgressAnimation runs 40 seconds with a max of 1, and each
 * reported value is mapped into the range from minProgress to 1 before it reaches setProgress.
 * setProgress only lets progress rise and caps it at 1. Each redraw also updates an optional
 * linked TextView with the whole percent. Hiding the view clears the animation.
 */
package prilaren.com.pack.dialog.androidqcompat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.util.ProgressAnimation;

public class MoveCircleProgressViewAndroid11 extends View {

    private Bitmap background;
    private float progress;
    private float lastValue;
    private boolean animating;

    private Paint paint;

    private TextView progressText;

    /**
     * Read only when initView builds the animation, so a later setDurationMillis changes only the
     * getter value.
     */
    private long durationMillis = 40 * 1000;
    private float maxAutoProgress = 1f;
    /**
     * Lower end of the mapped range; progress stays at 0 until the first animation callback.
     */
    private float minProgress = 0.6f;
    private ProgressAnimation animation;

    /**
     * The offscreen buffer and canvas are created at the first drawn size and reused afterwards.
     */
    private Bitmap buffer;
    private Rect srcRect;
    private RectF dstRect;
    private Canvas bufferCanvas;
    private Xfermode xfermode;

    public MoveCircleProgressViewAndroid11(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Needed so that onDraw runs for this plain View.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);

        background = BitmapFactory.decodeResource(getResources(), R.drawable.download_bar2_bg);

        progress = 0;
        lastValue = 0;
        // Mapping example: a reported value of 0 gives 0.6, 0.5 gives 0.6 + 0.4 × 0.5 = 0.8, and 1
        // gives 1.
        animation = new ProgressAnimation(durationMillis, maxAutoProgress, new ProgressAnimation.ProgressListener() {
            @Override
            public void onProgress(float time) {
                //把动画进度映射到 minProgress~1 区间
                setProgress(minProgress + (1f - minProgress) * time);
            }
        });
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public float getMaxAutoProgress() {
        return maxAutoProgress;
    }

    public void setMaxAutoProgress(float maxAutoProgress) {
        this.maxAutoProgress = maxAutoProgress;
        // Also pushes the new cap into the animation that already exists.
        if (animation != null) {
            animation.setMaxProgress(maxAutoProgress);
        }
    }

    public void setProgress(float p){
        // Values at or below the current progress are ignored, so the pie never shrinks; values
        // above 1 are stored as 1.
        if (p <= progress) {
            return;
        }
        progress = p;
        if (progress > 1f) {
            progress = 1f;
        }
        postInvalidate();
    }

    public void setTvProgress(TextView p){
        progressText = p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            if (background != null) {
                try {
                    Bitmap bitmap = drawProgressBitmap(w, h, background, progress);
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                } catch (Throwable throwable) {
                    Log.e("MoveCircleProgressView", "onDraw: ", throwable);
                }
            }

            if (progressText != null){
                // Truncates, so 0.8 is shown as 80%.
                int p = (int) (progress * 100);
                progressText.setText(p + "%");
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Any running animation is cleared when the view is hidden.
        if (visibility != VISIBLE){
            clearAnimation();
        }
        super.setVisibility(visibility);
    }

    //先画扇形，再用SRC_IN只保留扇形内的背景图
    private Bitmap drawProgressBitmap(int w, int h, Bitmap bitmap, float percent) {
        if (buffer == null) {
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        if (bufferCanvas == null) {
            bufferCanvas = new Canvas(buffer);
        } else {
            // Clears the previous frame's pie before the new sweep is drawn.
            bufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        if (srcRect == null) {
            srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        if (dstRect == null) {
            dstRect = new RectF(0, 0, w, h);
        }

        // The sweep starts at 12 o'clock; percent 0.6 covers 216 degrees.
        bufferCanvas.drawArc(dstRect, -90, 360 * percent, true, paint);

        if (xfermode == null) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        }
        paint.setXfermode(xfermode);
        bufferCanvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        // Resets the shared paint so onDraw's blit onto the view canvas is not affected by SRC_IN.
        paint.setXfermode(null);

        return buffer;
    }
}
