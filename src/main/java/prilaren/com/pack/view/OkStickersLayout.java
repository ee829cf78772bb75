/*
 * Frame layout hosting StickerView children that handles three touch paths. Events its children
 * don't consume are rewritten into the selected sticker's coordinate frame and passed to that
 * sticker. A short tap that nothing else took goes to the topmost interactive sticker under the
 * finger or, if there is none, becomes the layout's own click. Touches left unconsumed by an
 * OkStickersLayoutGrand two levels up are routed back into this layout. Bulk setters change which
 * stickers can be selected or deleted.
 */
package prilaren.com.pack.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class OkStickersLayout extends FrameLayout {
    public OkStickersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Posted so it runs after the view is attached and getParent returns the hierarchy. Only a
        // grandparent of type OkStickersLayoutGrand gets the callback, and it replaces any
        // listener that grandparent already had.
        post(new Runnable() {
            @Override
            public void run() {
                if (getParent() != null && getParent() instanceof ViewGroup) {
                    final ViewGroup parent = (ViewGroup) getParent();
                    if (parent.getParent() != null && parent.getParent() instanceof OkStickersLayoutGrand) {
                        OkStickersLayoutGrand parentsParent = ((OkStickersLayoutGrand) getParent().getParent());
                        parentsParent.setUnConsumeDispatchTouchEvent(new OkStickersLayoutGrand.UnConsumeTouchListener() {
                            @Override
                            public boolean onUnconsumedTouch(MotionEvent event) {
                                // Converts the grandparent's coordinates into this layout's by
                                // subtracting the parent's and this view's left and top; for
                                // example, a parent at left 40 and this view at left 10 shift x by
                                // -50.
                                float offsetX = -parent.getLeft() - getLeft();
                                float offsetY = -parent.getTop() - getTop();
                                event.offsetLocation(offsetX, offsetY);
                                boolean consume = dispatchTouchEvent(event);
                                // Undoes the shift so the grandparent's event is unchanged after
                                // the call.
                                event.offsetLocation(-offsetX, -offsetY);
                                return consume;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Takes screen coordinates. The touch point is rotated back about the view's on-screen origin,
     * then tested against the unscaled width and height. The box is shifted by one size along any
     * axis mirrored with scale -1.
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
        // Topmost child first. A hit on the selected (bordered) sticker stops the search with
        // false, while hidden, unselectable or disabled stickers are passed over so one below can
        // take the tap.
        for (int i = getChildCount() - 1;i >= 0;--i) {
            View child = getChildAt(i);
            if (child instanceof StickerView) {
                StickerView stickerView = (StickerView) child;
                if (isPointInView(stickerView, x, y)) {
                    if (stickerView.isShowBorder()) {
                        // 点中了一个已经选中的
                        return false;
                    }
                    // 不可交互的贴纸则继续检查下面的贴纸
                    if (!stickerView.isLayerHidden() && stickerView.isCanSelect() && stickerView.isEnabled()) {
                        StickerView.OperationListener listener = stickerView.getOperationListener();
                        if (listener != null) {
                            // The first interactive hit gets onDrag with the raw point, then
                            // onTouchEnded with its layer, and the tap is consumed.
                            listener.onDrag(stickerView, x, y);
                        }
                        StickerView.TouchCallback touchCallback = stickerView.getTouchCallback();
                        if (touchCallback != null) {
                            touchCallback.onTouchEnded(stickerView.getLayer());
                        }

                        return true;
                    }
                }
            }
        }

        // 所有贴纸都未点中
        performClick();

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Normal dispatch comes first; this layout's own onTouchEvent runs inside it when no child
        // takes the event.
        if (super.dispatchTouchEvent(ev)) { //子View已消费
            return true;
        }

        // Only the topmost sticker that is selected, selectable and enabled receives the leftover
        // event.
        StickerView stickerView = getSelectStickerView();
        //未被消费时，把事件转换到选中贴纸的坐标系后再分发给它
        if (stickerView != null){
            Matrix matrix = stickerMatrix;
            Matrix inverseMatrix = stickerInverseMatrix;
            // Offset from this layout's scrolled frame to the sticker's untransformed origin,
            // including its translation.
            float tx = getScrollX() - stickerView.getLeft() - stickerView.getTranslationX();
            float ty = getScrollY() - stickerView.getTop() - stickerView.getTranslationY();
            // The pivot is the centre of the sticker's layout-params size.
            float[] center = new float[]{stickerView.getLayoutParams().width / 2.f, stickerView.getLayoutParams().height / 2.f};
            matrix.reset();
            matrix.postTranslate(tx, ty);
            matrix.postRotate(-stickerView.getRotation(), center[0], center[1]);
            matrix.postScale(stickerView.getScaleX(), stickerView.getScaleY(), center[0], center[1]);
            // Maps the event into the sticker's frame: translate, undo the rotation, then apply
            // the sticker's scale about that centre.
            ev.transform(matrix);
            stickerView.dispatchTouchEvent(ev);
            // The inverse restores the original coordinates, so callers of this dispatch still see
            // the event as they sent it.
            matrix.invert(inverseMatrix);
            ev.transform(inverseMatrix);
        }
        // Always true, even with no selected sticker, so this layout keeps receiving the gesture
        // and onTouchEvent sees the ACTION_UP used for tap detection.
        return true;
    }

    /**
     * Scratch matrices that are reset and reused on every unconsumed dispatch; their contents are
     * meaningful only within one call.
     */
    private Matrix stickerMatrix = new Matrix();
    private Matrix stickerInverseMatrix = new Matrix();

    @Nullable
    public StickerView getSelectStickerView(){
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof StickerView){
                StickerView stickerView = (StickerView) child;
                if (stickerView.isShowBorder() && stickerView.isCanSelect() && stickerView.isEnabled()) {
                    return stickerView;
                }
            }
        }
        return null;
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
                // A tap lasts under 200 ms and moves under 5 raw screen pixels on each axis,
                // matching the screen coordinates isPointInView expects.
                boolean isClick = System.currentTimeMillis() - lastDownTime < 200 && Math.abs(event.getRawX() - downPoint.x) < 5 && Math.abs(event.getRawY() - downPoint.y) < 5;
                if (isClick) {
                    return dispatchClickToSticker(event.getRawX(), event.getRawY());
                }
                break;
            }

        }

        return super.onTouchEvent(event);
    }



    /**
     * Only the given sticker becomes selectable and every other StickerView child does not;
     * passing null makes none selectable.
     */
    public void setOnlySelectableSticker(@Nullable StickerView stickerView) {
        for (int i = 0;i < getChildCount();++i) {
            View child = getChildAt(i);
            if (child instanceof StickerView) {
                StickerView sticker = (StickerView) child;
                if (sticker == stickerView) {
                    sticker.setCanSelect(true);
                } else {
                    sticker.setCanSelect(false);
                }
            }
        }
    }

    /**
     * Applies to the StickerView children present at the time of the call; other child types are
     * left alone.
     */
    public void setStickerCanDelete(boolean canDelete) {
        for (int i = 0;i < getChildCount();++i) {
            View child = getChildAt(i);
            if (child instanceof StickerView) {
                StickerView sticker = (StickerView) child;
                sticker.setCanDelete(canDelete);
            }
        }
    }

    public void setStickerSelectable(boolean selectable) {
        for (int i = 0;i < getChildCount();++i) {
            View child = getChildAt(i);
            if (child instanceof StickerView) {
                StickerView sticker = (StickerView) child;
                sticker.setCanSelect(selectable);
            }
        }
    }
}
