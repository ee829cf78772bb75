/*
 * Frame layout that turns a short tap on its own area into a notification for the topmost collage
 * sticker under the finger, or into its own click when no sticker is hit. onTouchEvent records the
 * ACTION_DOWN time and raw position. On an ACTION_UP within 200 ms and 5 px, it hands the raw
 * screen point to dispatchClickToSticker, which uses isPointInView for the hit test.
 */
package prilaren.com.pack.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class OkCollageStickersLayout extends FrameLayout {
    public OkCollageStickersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets the layout claim ACTION_DOWN, so it receives the rest of the
        // gesture, including the ACTION_UP that tap detection needs.
        setClickable(true);
    }

    /**
     * Takes screen coordinates. The touch point is rotated back by the view's rotation about its
     * on-screen origin, which turns the test into an axis-aligned box check against the unscaled
     * width and height. A mirrored axis (scale exactly -1) puts that origin on the far side, so
     * the box is shifted back by one size.
     */
    public static boolean isPointInView(View view, float downX, float downY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        Matrix rotateMatrix = new Matrix();
        float rotation = -view.getRotation();
        rotateMatrix.setRotate(rotation, location[0], location[1]);

        float[] touchPoint = new float[] {downX, downY};
        rotateMatrix.mapPoints(touchPoint);

        if (view.getScaleX() == -1) {
            location[0] -= view.getWidth();
        }

        if (view.getScaleY() == -1) {
            location[1] -= view.getHeight();
        }

        return touchPoint[0] >= location[0] && touchPoint[0] <= location[0] + view.getWidth() &&
                touchPoint[1] >= location[1] && touchPoint[1] <= location[1] + view.getHeight();
    }

    private boolean dispatchClickToSticker(float x, float y) {
        // Walks from the last child, the one drawn on top, so the visible sticker wins where
        // stickers overlap; non-sticker children are skipped.
        for (int i = getChildCount() - 1;i >= 0;--i) {
            View child = getChildAt(i);
            if (child instanceof CollageStickerView) {
                CollageStickerView stickerView = (CollageStickerView) child;
                if (isPointInView(stickerView, x, y)) {
                    // The first hit ends the search: a sticker that is already selected,
                    // unselectable or disabled returns false without notifying anyone.
                    if (stickerView.isShowBorder() || !stickerView.isCanSelect() || !stickerView.isEnabled()) {
                        // 点中了一个已经选中的
                        return false;
                    }

                    CollageStickerView.OperationListener listener = stickerView.getOperationListener();
                    if (listener != null) {
                        // A hit on an interactive sticker reports the raw point to its listener,
                        // and the tap counts as consumed.
                        listener.onContentMove(stickerView, x, y);
                    }

                    return true;
                }
            }
        }

        // 所有贴纸都未点中
        performClick();

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    private PointF downPoint = new PointF();
    private long lastDownTime;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastDownTime = System.currentTimeMillis();
                downPoint.set(event.getRawX(), event.getRawY());
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (System.currentTimeMillis() - lastDownTime < 200 &&
                        Math.abs(event.getRawX() - downPoint.x) < 5 && Math.abs(event.getRawY() - downPoint.y) < 5) {
                    return dispatchClickToSticker(event.getRawX(), event.getRawY());
                }
                break;
            }

        }

        return super.onTouchEvent(event);
    }


}
