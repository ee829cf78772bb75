/*
 * Draws a pie-shaped reveal of a background bitmap that starts at the top and sweeps clockwise by
 * progress times 360 degrees. A ProgressAnimation built in initView feeds setProgress. setProgress
 * lets the value only rise and caps it at 1, then asks for a redraw. Each draw also writes the
 * whole percent into an optional linked TextView. Hiding the view clears the running animation.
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
import prilaren.com.pack.util.RandomUtil;

public class MoveCircleProgressView extends View {

    private Bitmap background;
    private float progress;
    private float lastValue;
    private boolean animating;

    private Paint paint;

    private TextView progressText;

    /**
     * Read only when initView builds the animation, so setDurationMillis afterwards changes only
     * what the getter returns.
     */
    private long durationMillis = 12 * 1000;
    /**
     * A random cap between 0.98 and 1 is picked once per instance and passed to the animation as
     * its max progress.
     */
    private float maxAutoProgress = RandomUtil.randomFloat(0.98f, 1f);
    private ProgressAnimation animation;

    /**
     * The offscreen buffer and its canvas are sized from the first width and height drawn and then
     * reused for every frame.
     */
    private Bitmap buffer;
    private Rect srcRect;
    private RectF dstRect;
    private Canvas bufferCanvas;
    private Xfermode xfermode;

    public MoveCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Without this, onDraw would not be called for this plain View.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);

        background = BitmapFactory.decodeResource(getResources(), R.drawable.download_bar2_bg);

        progress = 0;
        lastValue = 0;
        // Each animation step goes straight into setProgress, so the monotonic clamp also applies
        // to animated values.
        animation = new ProgressAnimation(durationMillis, maxAutoProgress, this::setProgress);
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

    public void startProgressAnimation() {
        if (animation != null) {
            // Uses View.startAnimation, so it runs on this view and stops when clearAnimation is
            // called from setVisibility.
            startAnimation(animation);
        }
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

    /**
     * Unlike the duration, this also updates the already built animation.
     */
    public void setMaxAutoProgress(float maxAutoProgress) {
        this.maxAutoProgress = maxAutoProgress;
        if (animation != null) {
            animation.setMaxProgress(maxAutoProgress);
        }
    }

    public void setProgress(float p){
        // Progress never decreases: with progress at 0.5, a call with 0.4 is ignored, and a call
        // with 1.2 is stored as 1.
        if (p <= progress) {
            return;
        }
        progress = p;
        if (progress > 1f) {
            progress = 1f;
        }
        // postInvalidate lets animation or background code request a redraw without being on the
        // UI thread.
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
                // The cast truncates, so 0.987 is shown as 98%.
                int p = (int) (progress * 100);
                progressText.setText(p + "%");
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Stops the progress animation whenever the view is hidden or gone.
        if (visibility != VISIBLE){
            clearAnimation();
        }
        super.setVisibility(visibility);
    }

    //先画扇形，再用SRC_IN只保留扇形内的背景图
    private Bitmap drawProgressBitmap(int w, int h, Bitmap bitmap, float percent) {
        // The buffer is never recreated, so a later size change still draws into the first size.
        if (buffer == null) {
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        if (bufferCanvas == null) {
            bufferCanvas = new Canvas(buffer);
        } else {
            // The first frame starts on a fresh, empty bitmap; later frames clear the previous pie
            // before drawing.
            bufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        if (srcRect == null) {
            srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        if (dstRect == null) {
            dstRect = new RectF(0, 0, w, h);
        }

        // A start of -90 is 12 o'clock and useCenter draws a pie slice. Percent 0.25 sweeps 90
        // degrees, from the top to 3 o'clock.
        bufferCanvas.drawArc(dstRect, -90, 360 * percent, true, paint);

        if (xfermode == null) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        }
        paint.setXfermode(xfermode);
        bufferCanvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        // The paint is shared with onDraw, so the xfermode is reset to keep the final blit onto
        // the view canvas a normal draw.
        paint.setXfermode(null);

        return buffer;
    }
}
