/*
 * A horizontal slider View whose value runs from min through a middle value to max, with the blue
 * progress bar growing from the centre towards the thumb and the thumb snapping to the centre.
 * onTouchEvent passes each gesture to the handleTouch methods, which move thumbX and call
 * invalidate. onDraw then paints the track, the bar and the thumb, and recomputes progressValue
 * from thumbX. Listener callbacks read progressValue, so they report what the latest draw
 * computed. setParams supplies the range, scale and listener, and handleTouchDown calls the
 * listener directly.
 */
package com.welnolix.perfectme.view.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.ScreenUtil;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.util.VibratorUtil;

/**
 * 自定义Seekbar
 * moveThumb 处理滑块自动吸附到中间的逻辑
 * 如果当前点在中间左右 3%宽度范围内，直接吸附到中间
 */
public class MySeekBar extends View {
    private Paint paint;
    /**
     * Default range of -75..75, replaced through setParams, setMax or setMin.
     */
    private float max = 75;
    private float min = -75;
    private OnSeekListener listener;
    /**
     * Set only by a down event inside the allowed band and cleared by up or cancel; while it is
     * false, move events leave the thumb alone.
     */
    private boolean dragging = false;


    private RectF trackRect;//滑动条背景
    private RectF progressRect;//滑动条目前进度
    private Bitmap thumbBitmap;//滑块
    private Bitmap trackBitmap;//中间的刻度点
    /**
     * Reset in the posted runnable to half the thumb bitmap width, so the thumb centre stays at
     * least that far from either edge.
     */
    private int thumbPadding = 20;//避免滑块滑出控件
    /**
     * Updated only by accepted move events; moveThumb compares against it to tell whether the
     * finger is moving left or right.
     */
    private float lastTouchX;//上次触摸点的横坐标

    //显示度数
    private boolean showDegree = false;

    /**
     * Cached as half the width on the first moveThumb call and stays 0 until then.
     */
    private float centerX;

    /**
     * True while snapping holds the thumb at the centre; further moves towards the centre inside
     * the band are ignored.
     */
    private boolean thumbClamped = false;

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setMin(float min) {
        this.min = min;
    }


    /**
     * Stored already multiplied by valueScale; getProgress and every callback divide by valueScale
     * again.
     */
    private float progressValue;//当前滑动条进度值
    private float valueScale = 1.0f;

    public MySeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.parseColor("#cc181e"));
        paint.setStrokeWidth(20);

        trackRect = new RectF();
        progressRect = new RectF();
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tab_adjust_graduation_dot);
        trackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progres_bar_bg2_canter);


        // Runs after layout so the view size is known: scales the tick bitmap to the view height
        // (8 dp if the height is still 0) by 10 dp, centres the thumb and sets the padding.
        post(new Runnable() {
            @Override
            public void run() {
                trackBitmap = BitmapUtil.scaleBitmap(trackBitmap, getHeight() > 0 ? getHeight() : ScreenUtil.dp2px(8.0F), ScreenUtil.dp2px(10.0F));
                thumbX = getWidth() / 2f;
                paint.setStrokeWidth(getHeight() / 2f);
                thumbPadding = thumbBitmap.getWidth() / 2;
                invalidate();
            }
        });
    }

    /**
     * 移动Seekbar 的滑块
     */
    private void moveThumb(float x) {
        if (centerX == 0) {
            centerX = getWidth() / 2f;
        }
        //处理中线自动吸附逻辑,滑块滑到中线3% 以内 需要手动多滑动一下才能越过中线
        if ((x - centerX > 0 && lastTouchX - x > 0 && Math.abs(x - centerX) / getWidth() < 0.03f) ||
                (x - centerX < 0 && lastTouchX - x < 0 && Math.abs(x - centerX) / getWidth() < 0.03f)) {
            // Snap example: width 1000 gives centre 500 and a 30 px band. Moving left from 540 to
            // 520 gives 20/1000 = 0.02 < 0.03, so the thumb jumps to 500 and vibrates once, and a
            // further leftward move to 510 returns here. A move to 490 that keeps going left fails
            // both tests, so the thumb follows the finger and the clamp is released.
            if (thumbClamped) {
                return;
            } else {
                thumbX = getWidth() / 2f;
                thumbClamped = true;
                VibratorUtil.vibrate();
                invalidate();
                return;
            }
        }

        // Keeps the thumb centre within [thumbPadding, width − thumbPadding].
        thumbX = Math.min(Math.max(x, thumbPadding), getWidth() - thumbPadding);
        thumbClamped = false;
        invalidate();
    }

    /**
     * 处于触碰点，判断触碰区域的合法性
     */
    private void handleTouchDown(float x, float y) {
        // Touches in the padding strips are ignored entirely and leave dragging unchanged.
        if (x < thumbPadding || x > getWidth() - thumbPadding) {
            return;
        }
        dragging = false;
        // Only the middle 80% of the height starts a drag; the thumb jumps straight to the touch x
        // without snapping.
        if (y < getHeight() * 0.9 && y > getHeight() * 0.1) {
            listener.onStartTrack(progressValue / valueScale);
            thumbX = x;
            dragging = true;
            invalidate();
        }
    }

    private void handleTouchMove(float x, float y) {
        // Moves under 1 px are dropped without updating lastTouchX, so direction is measured from
        // the last accepted point.
        if (Math.abs(lastTouchX - x) < 1) {
            return;
        }
        if (dragging) {
            moveThumb(x);
            if (listener != null) {
                // progressValue is refreshed only in onDraw, so this reports the value from the
                // previous draw, not from the thumb position just set.
                listener.onProgressChanged(progressValue / valueScale);
            }
        }
        lastTouchX = x;
    }

    private void handleTouchUp(float x, float y) {
        if (dragging) {
            if (listener != null) {
                // While clamped, the thumb stays at the centre wherever the finger lifts.
                if (!thumbClamped) {
                    thumbX = Math.min(Math.max(x, thumbPadding), getWidth() - thumbPadding);
                }
                invalidate();
                // progressValue is read 200 ms after the invalidate above, so the draw it triggers
                // can first recompute the value from the final thumbX.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgressChanged(progressValue / valueScale);
                        listener.onStopTrack(progressValue / valueScale);
                    }
                }, 200);
            }
        }
        dragging = false;
    }

    /**
     * 滑块当前的横坐标
     */
    private float thumbX;

    public void setProgress(float progress) {
        // Maps progress 0..100 onto the track using the width at run time. Example: width 1000 and
        // padding 20 with progress 50 give 50/100 × 960 + 20 = 500, the centre; progress 0 gives
        // 20.
        postDelayed(() -> {
            //根据进度值，计算滑块的位置
            //最左边为滑块的 最小值位置
            thumbX = progress / 100f * (getWidth() - thumbPadding * 2) + thumbPadding;
            invalidate();
        }, 100);
    }

    public float getProgress() {
        return progressValue / valueScale;
    }

    public interface OnSeekListener {
        void onStartTrack(float progress);

        void onProgressChanged(float progress);

        void onStopTrack(float progress);
    }

    /**
     * showDegree only adds a degree sign to toolText; scale multiplies every value computed in
     * onDraw.
     */
    public void setParams(float min, float max, float scale, boolean showDegree, OnSeekListener listener) {
        this.max = max;
        this.min = min;
        this.listener = listener;
        this.showDegree = showDegree;
        this.valueScale = scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(getHeight() / 5f);

        //绘制滑动条背景
        trackRect.set(thumbPadding, getHeight() * 0.45f, getWidth() - thumbPadding, getHeight() * 0.55f);
        paint.setColor(Color.parseColor("#f2f2f2"));
        canvas.drawRoundRect(trackRect, ScreenUtil.dp2px(3.0F), ScreenUtil.dp2px(3.0F), paint);

        //绘制进度条
        paint.setColor(Color.parseColor("#4360FA"));
        // Signed offset from the centre as a fraction of the track. Example: width 1000, padding
        // 20, thumbX 740 gives 720 × 100 / 960 = 75, then (75 − 50) / 100 = 0.25, so the bar runs
        // from 500 to 500 + 0.25 × 960 = 740.
        float percent = (thumbX - thumbPadding) * 100f / (getWidth() - thumbPadding * 2);
        percent = (percent - 50) / 100;
        progressRect.set(percent > 0 ? getWidth() / 2f : getWidth() / 2f - Math.abs((getWidth() - thumbPadding * 2) * percent),
                getHeight() * 0.45f,
                percent > 0 ? getWidth() / 2f + (percent * (getWidth() - thumbPadding * 2)) : getWidth() / 2f,
                getHeight() * 0.55f);
        //根据percent 计算出当前值
        Log.e("handleUp", thumbX + "");

        //0-0.5
        float persent2 = ((thumbX - thumbPadding) * 100f / (getWidth() - thumbPadding * 2)) / 100;
        // The left half maps linearly onto min..mid and the right half onto mid..max, where mid =
        // |min + max| / 2. With -75..75, mid is 0: a position of 0.25 gives 75 × 0.5 − 75 = -37.5,
        // and 0.75 gives 37.5.
        if (persent2 < 0.5f) {
            float redWidth = persent2 * 2;
            float minvalue = Math.abs(min + max) / 2;
            progressValue = (minvalue - min) * redWidth + min;
            progressValue *= valueScale;
        } else {
            float blueWidth = (persent2 - 0.5f) * 2;
            float maxvalue = max;
            progressValue = (maxvalue - Math.abs(min + max) / 2) * blueWidth + Math.abs(min + max) / 2;
            progressValue *= valueScale;
        }

        canvas.drawRect(progressRect, paint);

        //绘制中间的点点
        if (trackBitmap != null) {
            canvas.drawBitmap(trackBitmap, getWidth() / 2f - trackBitmap.getWidth() / 2f,
                    getHeight() / 2f - trackBitmap.getHeight() / 2f, paint);
        }


        //绘制滑块
        paint.measureText((int) progressValue + "");
        String toolText = (int) Math.ceil(progressValue) + "";
        if (showDegree) {
            toolText += "°";
        }
        // Drawn last so the thumb covers the bar and the centre tick.
        canvas.drawBitmap(thumbBitmap, thumbX - thumbBitmap.getWidth() / 2f, getHeight() / 2f - thumbBitmap.getHeight() / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index. A cancel is handled like a lift, and returning
        // true keeps the view receiving the rest of the gesture.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleTouchUp(event.getX(), event.getY());
                break;
        }
        return true;
    }
}
