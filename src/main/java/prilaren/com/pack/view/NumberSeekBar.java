/*
 * A seek bar that, while a finger is down, draws a bubble image above the thumb with the current
 * value inside it. It can also map its raw 0..max progress onto any min..max range. The
 * constructor loads the bubble, sets up the text paint and then reserves padding for the bubble.
 * setRange and setRangeProgress translate between the displayed range, raw progress and a 0–100
 * percentage. onTouchEvent records whether a finger is down, which onDraw checks, and vibrates
 * once each time a drag lands on the raw step that shows zero.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.VibratorUtil;

public class NumberSeekBar extends AppCompatSeekBar {
    private Resources resources;
    private Bitmap bubbleBitmap;
    private float bitmapWidth;
    private float bitmapHeight;

    private Paint textPaint;
    private String progressText;
    private float textWidth;

    private boolean showProgressNum = true;
    private boolean touching = false;

    private int minValue = 0;
    private int maxValue = 100;
    /**
     * Set once a drag lands on the zero step so the vibration fires once per arrival; it is
     * cleared as soon as progress moves off that step.
     */
    private boolean zeroReached = false;
    // 刻度0对应的原始刻度
    private int zeroOffset = 0;

    /**
     * Gate read by setPadding: only updatePadding opens it, so padding set from outside after
     * construction is ignored and the bubble space is kept.
     */
    private boolean paddingEnabled = true;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int imagePaddingLeft;
    private int imagePaddingTop;
    private int textPaddingLeft;
    private int textPaddingTop;
    private int textSize  = ScreenUtil.sp2px(10.0F);

    public NumberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The order matters: updatePadding reads the bitmap size that loadBubbleBitmap sets.
     */
    private void init() {
        resources = getResources();
        loadBubbleBitmap();
        initPaint();
        updatePadding();
    }

    private void loadBubbleBitmap() {
        bubbleBitmap = BitmapFactory.decodeResource(resources, R.drawable.bubble_bg);
        if (bubbleBitmap != null) {
            bitmapWidth = bubbleBitmap.getWidth();
            bitmapHeight = bubbleBitmap.getHeight();
            // The arguments are (top, left), so this lifts the text 10 px inside the bubble and
            // leaves its horizontal offset at 0.
            setTextPadding(-10, 0);
        } else {
            // Without a bubble image the size is 0, so updatePadding reserves no room for it.
            bitmapWidth = 0;
            bitmapHeight = 0;
            setTextPadding(0, 0);
        }
    }

    private void initPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
    }

    private void updatePadding() {
        // Top padding leaves room for the whole bubble above the track. Left and right each get
        // half its width, so a bubble centred on the thumb stays inside the view at either end;
        // for example, a 60 px wide bubble adds 30 px per side.
        int top = paddingTop + getBitmapHeight();
        int left = paddingLeft + getBitmapWidth() / 2;
        int right = paddingRight + getBitmapWidth() / 2;
        int bottom = paddingBottom;

        // Opens the setPadding gate just for this call and closes it again.
        paddingEnabled = true;
        setPadding(left, top, right, bottom);
        paddingEnabled = false;
    }

    private int getBitmapHeight() {
        return (int) Math.ceil(bitmapHeight);
    }

    private int getBitmapWidth() {
        return (int) Math.ceil(bitmapWidth);
    }

    private float getTextHei() {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Line height from the top of the font box to the descent, rounded up plus 2 px; onDraw
        // uses a quarter of it to move the baseline down toward the bubble's middle.
        return (float) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
    }

    /**
     * The bar itself always runs from 0 to (max - min), and zeroOffset is the raw progress that
     * displays 0. Example: setRange(-50, 50) gives setMax(100) and zeroOffset 50, so raw 50 shows
     * "0" and raw 0 shows "-50".
     */
    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;

        this.zeroOffset = -minValue;

        setMax(maxValue - minValue);
    }

    /**
     * Takes top first, then left.
     */
    public void setTextPadding(int textpaddingtop, int textpaddingleft) {
        this.textPaddingLeft = textpaddingleft;
        this.textPaddingTop = textpaddingtop;
    }

    public int getImagepaddingleft() {
        return imagePaddingLeft;
    }

    public int getImagepaddingtop() {
        return imagePaddingTop;
    }

    public int getRangeProgress() {
        // Raw progress as a truncated percentage of the span: for range -50..50 with raw 25, 100 *
        // 25 / 100 = 25.
        return (int) (100 * super.getProgress() / (float)(maxValue - minValue));
    }

    public int getTextpaddingleft() {
        return textPaddingLeft;
    }

    public int getTextpaddingtop() {
        return textPaddingTop;
    }

    public int getTextsize() {
        return textSize;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            // The bubble appears only while a finger is down (touching is set in onTouchEvent) and
            // number display is on.
            if (showProgressNum && touching) {
                // The displayed value is raw progress shifted by minValue.
                progressText = "" + (minValue + super.getProgress());
                textWidth = textPaint.measureText(progressText);

                Rect bounds = getProgressDrawable().getBounds();

                // The bubble's left edge sits at the thumb's share of the track width; with the
                // half-bubble left padding this centres it on the thumb. Example: a 500 px track
                // at progress 30 of 100 gives x = 150 plus the padding fields.
                float x = imagePaddingLeft + paddingLeft + bounds.width() * super.getProgress() / (float)getMax();
                float y = imagePaddingTop + paddingTop;

                // Centres the text in the bubble: thumb offset, plus half the bubble width, minus
                // half the text width, plus the text's left offset.
                float xText = paddingLeft + (bounds.width() * super.getProgress()
                        / (float)getMax() + bitmapWidth / 2 - textWidth / 2 + textPaddingLeft);
                // The baseline sits at the bubble's vertical middle plus a quarter of the line
                // height, then moves by the text top offset (-10 after a successful load).
                float yText = y + bitmapHeight / 2 + getTextHei() / 4 + textPaddingTop;

                canvas.drawBitmap(bubbleBitmap, x, y, textPaint);
                canvas.drawText(progressText, xText, yText, textPaint);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touch state is recorded before delegating to the superclass, which updates
                // progress and redraws.
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                // getProgress is raw, so the check compares against zeroOffset rather than 0.
                if (getProgress() == zeroOffset) {
                    if (!zeroReached) {
                        zeroReached = true;
                        // 触发震动
                        VibratorUtil.vibrate();
                    }
                } else {
                    zeroReached = false;
                }
            }
        }
        // Every event still reaches the SeekBar, so dragging works as usual.
        return super.onTouchEvent(event);
    }

    /**
     * Swaps the bubble image and recomputes padding for its size; unlike loadBubbleBitmap, it
     * leaves the text offsets unchanged.
     */
    public void setBitmap(int id) {
        bubbleBitmap = BitmapFactory.decodeResource(resources, id);
        if (bubbleBitmap != null) {
            bitmapWidth = bubbleBitmap.getWidth();
            bitmapHeight = bubbleBitmap.getHeight();
        } else {
            bitmapWidth = 0;
            bitmapHeight = 0;
        }
        updatePadding();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Ignored unless updatePadding opened the gate.
        if (!paddingEnabled) {
            return;
        }

        super.setPadding(left, top, right, bottom);
    }

    public void setRangeProgress(int progress) {
        // Inverse of getRangeProgress, with truncation: for range -50..50, an input of 25 becomes
        // raw 25, which displays -25.
        int rangeProgress = (int) ((progress / 100.0f) * (maxValue - minValue));
        setProgress(rangeProgress);
    }

    public void setShowProgressNum(boolean showProgressNum) {
        this.showProgressNum = showProgressNum;
    }

    public void setTextColor(int textcolor) {
        textPaint.setColor(textcolor);
    }

    /**
     * The size goes to the paint directly in pixels; the default is 10 sp converted to pixels.
     */
    public void setTextSize(int textsize) {
        this.textSize = textsize;
        textPaint.setTextSize(textSize);
    }

    public void setTextStyle(Typeface textstyle) {
        textPaint.setTypeface(textstyle);
    }
}
