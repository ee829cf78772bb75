/*
 * Routes this layout's touch stream both to a BaseTextureView, which applies pan and zoom, and to
 * abstract hooks that subclasses implement. Down, or an accepted second pointer, records a touch
 * start on the surface and sets scaling; moves reach the surface while scaling; lifting pointers
 * saves the transform. On final up, springBack animates the scaled content back inside the offset
 * margins. Set baseSurface through setBaseSurface before touches arrive, because it is
 * dereferenced without null checks.
 */
package com.welnolix.perfectme.view.gltouch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.welnolix.perfectme.view.texture.BaseTextureView;

public abstract class GestureFrameLayout extends FrameLayout {

    public GestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When false, ACTION_DOWN neither sets scaling nor records a touch start; the flag is also
     * passed through to the surface on every move.
     */
    public boolean gestureEnabled = true;

    public BaseTextureView baseSurface;

    protected abstract boolean handleDown(float x, float y);

    protected abstract void handleMove(float x, float y);

    protected abstract void handleUp(float x, float y);

    protected abstract boolean handlePointerDown(MotionEvent event);

    protected abstract void handleTwoFingerMove(MotionEvent event);

    protected abstract boolean handlePointerUp(MotionEvent event);

    /**
     * Set when a non-final pointer lifts, handed to the surface on the next scaling move, then
     * cleared after that one move.
     */
    public boolean pointerUp = false;
    public boolean scaling = false;

    public void springBack() {
        float viewW = baseSurface.getWidth();
        float viewH = baseSurface.getHeight();

        // Content size inside symmetric margins of offsetX and offsetY on each side.
        float realW = viewW - baseSurface.offsetX * 2;
        float realH = viewH - baseSurface.offsetY * 2;
        // 实际结果矩形的左上角
        float left = baseSurface.getWidth() / 2f + baseSurface.getTranslationX() - realW / 2 * baseSurface.getScaleX();
        // Scaling is about the view centre, so the edge is the centre plus translation minus the
        // scaled half size; e.g. viewW 1000, offsetX 100, realW 800, scale 2, translation 0 gives
        // left = 500 - 800 = -300.
        float top = baseSurface.getHeight() / 2f + baseSurface.getTranslationY() - realH / 2 * baseSurface.getScaleY();

        float toLeft = 0;
        float toTop = 0;

        // 横向复位
        if (left > baseSurface.offsetX) {
            // The left edge is inside the margin, so the shift is negative and moves content left.
            toLeft = baseSurface.offsetX - left;
        } else if (viewW - baseSurface.offsetX > left + realW * baseSurface.getScaleX()) {
            // The right edge falls short of the right margin, so the shift is positive; in the
            // example above the right edge is 1300, beyond 900, so no shift is needed.
            toLeft = viewW - baseSurface.offsetX - (left + realW * baseSurface.getScaleX());
        }

        if (top > baseSurface.offsetY) {
            toTop = baseSurface.offsetY - top;
        } else if (viewH - baseSurface.offsetY > top + realH * baseSurface.getScaleY()) {
            toTop = viewH - baseSurface.offsetY - (top + realH * baseSurface.getScaleY());
        }

        // Cancelling and resetting lastOffset keeps a previous animation's deltas from mixing with
        // the new one, since deltas are measured from each animator's start.
        if (springAnimator != null) {
            springAnimator.cancel();
            springAnimator = null;
        }
        lastOffsetX = 0;
        lastOffsetY = 0;

        if (toLeft != 0 || toTop != 0) {
            // A single scalar is animated along a non-zero axis, and the other axis is derived
            // from it by ratio.
            ValueAnimator animator = ValueAnimator.ofFloat(0, toLeft == 0 ? toTop : toLeft);
            animator.setDuration(300);
            float finalToLeft = toLeft;
            float finalToTop = toTop;
            animator.addUpdateListener(animation -> applyAnimatedOffset(finalToLeft, finalToTop, animation));
            springAnimator = animator;
            animator.start();
        }
    }

    private void applyAnimatedOffset(float toLeft, float toTop, ValueAnimator animation) {
        float animatedX, animatedY;
        if (toLeft != 0) {
            // 以非0方向的动画值为准，按比例计算另一方向
            animatedX = (Float) animation.getAnimatedValue();
            // For example, with toLeft 40 and toTop -20, an animated x of 20 gives y = -10.
            animatedY = (toTop / toLeft) * animatedX;
        } else {
            animatedY = (Float) animation.getAnimatedValue();
            animatedX = (toLeft / toTop) * animatedY;
        }
        // translateBy receives only the change since the previous frame.
        float dx = animatedX - lastOffsetX;
        float dy = animatedY - lastOffsetY;
        baseSurface.translateBy(dx, dy);
        // A null event signals a spring-back frame, so subclasses must accept null here.
        handleTwoFingerMove(null);
        lastOffsetX = animatedX;
        lastOffsetY = animatedY;
    }

    private float lastOffsetX, lastOffsetY;

    private ValueAnimator springAnimator;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returning true keeps the whole gesture sequence coming to this view.
        super.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.e("onTouchEvent", "ACTION_DOWN");
                handleDown(event.getX(), event.getY());
                if (gestureEnabled) {
                    scaling = true;
                    baseSurface.recordTouchStart(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.e("onTouchEvent", "ACTION_POINTER_DOWN");
                if (handlePointerDown(event)) {
                    // The pointer count includes the new pointer, so only the second finger
                    // restarts recording.
                    if (event.getPointerCount() == 2) {
                        scaling = true;
                        baseSurface.recordTouchStart(event);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Log.e("onTouchEvent", "ACTION_POINTER_UP");
                pointerUp = true;
                final boolean outScope = handlePointerUp(event);
                if (outScope) {
                    Log.e("onTouchEvent", event.getPointerCount() + "");
                    // The lifting pointer is still counted, so 2 means going from two fingers to
                    // one.
                    if (event.getPointerCount() == 2) {
                        baseSurface.saveTransform();
                        scaling = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.e("onTouchEvent", "ACTION_UP");
                pointerUp = false;
                if (event.getPointerCount() > 0 && scaling) {
                    baseSurface.saveTransform();
                    scaling = false;
                }
                // The snap-back starts before the subclass sees the up event.
                springBack();
                handleUp(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("onTouchEvent", "ACTION_MOVE");
                if (scaling) {
                    baseSurface.handleMove(event, pointerUp, gestureEnabled);
                    pointerUp = false;
                }
                if (event.getPointerCount() == 2) {
                    handleTwoFingerMove(event);
                } else {
                    handleMove(event.getX(), event.getY());
                }
                break;
        }
        return true;
    }

    public void setBaseSurface(BaseTextureView baseSurface) {
        this.baseSurface = baseSurface;
    }
}
