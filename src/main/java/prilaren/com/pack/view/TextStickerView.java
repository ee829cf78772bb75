/*
 * Wraps a layer's content view in a frame with three corner handles and turns touch gestures into
 * moves, rotations and resizes that are written back to the Layer. The view is sized to the
 * content plus handleSize, and resetLocation places the handles, selection frame, highlight and
 * content inside it. onTouchEvent maps the pointers through the view matrix and picks a
 * gestureMode on down; on each move handleGesture applies drag, two-finger pinch or zoom-handle
 * changes via applyPosition, applyRotation and applyScale, which snap to the parent's center and
 * to multiples of 90 degrees. Taps on up go to the StickerOperationListener, and progress goes to
 * the StickerTouchCallback. A layer must be set before gestures, since the apply methods write to
 * it.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.layers.TextLayer;
import prilaren.com.pack.util.ScreenUtil;

public class TextStickerView extends FrameLayout {

    /**
     * Side of each square handle in px; the content area is inset by handleOffset on each side, so
     * the view is handleSize larger than its content.
     */
    public static final int handleSize = ScreenUtil.dp2px(30);
    /**
     * Lower bound on the diagonal of the whole view, checked in applyScale only when shrinking.
     */
    public static final int minSize = handleSize * 2;
    public static final int handleOffset = handleSize / 2;

    /**
     * Placed by layoutHandles: delete top-left, edit top-right, zoom bottom-right.
     */
    private ImageView deleteIcon;
    private ImageView zoomIcon;
    private ImageView editIcon;

    /**
     * Both are sized and placed the same way in updateFrame; the highlight starts invisible.
     */
    private View selectionFrame;
    private View highlightView;

    protected View contentView;

    private Layer layer;

    public TextStickerView(@NonNull Context context) {
        this(context, null);
    }

    public TextStickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextStickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // touchSlop is final and must be assigned here, and context is set before the create
        // methods, which use it to build their children.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context = context;
        createSelectionFrame();
        createHighlightView();
        createHandles();

        // 10dp之内的对齐切换
        snapThreshold = 10 * getResources().getDisplayMetrics().density;
    }

    private void createSelectionFrame() {
        selectionFrame = new View(context);
        selectionFrame.setBackground(getResources().getDrawable(R.drawable.frame_image_selected));
        addView(selectionFrame);
    }

    private void createHighlightView() {
        highlightView = new View(context);
        highlightView.setBackgroundColor(Color.parseColor("#604061FA"));
        highlightView.setVisibility(View.INVISIBLE);
        addView(highlightView);
    }

    private void createHandles() {
        deleteIcon = new ImageView(context);
        editIcon = new ImageView(context);
        zoomIcon = new ImageView(context);

        // One params object is shared by all three handles, so resizing it would resize all of
        // them; isTouchInside reads its width and height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(handleSize, handleSize);
        deleteIcon.setLayoutParams(params);
        editIcon.setLayoutParams(params);
        zoomIcon.setLayoutParams(params);

        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.font_edit_delete));
        zoomIcon.setImageDrawable(getResources().getDrawable(R.drawable.image_edit_zoom));
        editIcon.setImageDrawable(getResources().getDrawable(R.drawable.font_edit_input));
        // Added after the frame and highlight so the handles draw above them; layoutHandles
        // reorders them again later.
        addView(deleteIcon);
        addView(zoomIcon);
        addView(editIcon);
    }

    /**
     * Hit test in this view's local coordinates using the child's translated position and
     * layout-param size, with inclusive edges; it checks only pointer 0.
     */
    private boolean isTouchInside(MotionEvent event, View view) {
        float x1 = view.getX();
        float x2 = view.getX() + view.getLayoutParams().width;
        float y1 = view.getY();
        float y2 = view.getY() + view.getLayoutParams().height;
        return event.getX(0) >= x1 && event.getX(0) <= x2 && event.getY(0) >= y1 && event.getY(0) <= y2;
    }

    /**
     * 手指增量，角度
     */
    private float rotationBase;
    /**
     * Time of ACTION_DOWN in ms, used by the tap test on ACTION_UP.
     */
    private long touchDownTime;

    /**
     * 0 idle, 1 drag, 2 two-finger pinch, 3 zoom-handle rotate and scale, 4 tap recognised on up;
     * handleGesture acts only on 1 to 3.
     */
    private int gestureMode = 0;

    /**
     * Time of the previous ACTION_UP of any kind; an up recognised as a tap within
     * doubleTapInterval ms of it counts as a double tap.
     */
    private long lastTapTime = 0;
    private int doubleTapInterval = 200;

    /**
     * True while the last applied position or rotation is snapped; alignedX and alignedY are
     * passed to onTouchMove.
     */
    private boolean alignedX = false;
    private boolean alignedY = false;
    private boolean alignedRotation = false;

    private void applyRotation(float candidate) {
        float snapUnit = 90f;
        // Example: candidate 87 gives 0.967 and index 1, a difference of 0.033 below 0.08, so the
        // angle becomes 90; since 0.08 × 90 = 7.2, the snap window is about ±7.2 degrees around
        // each multiple of 90.
        float currentIndex = candidate / snapUnit;
        int index = Math.round(currentIndex);
        if (Math.abs(currentIndex - index) < 0.08f) {
            // 90度范围内触发一下自动对齐
            candidate = index * (int) snapUnit;
            if (!alignedRotation) {
                alignedRotation = true;
            }
        } else {
            alignedRotation = false;
        }
        // The view and the layer receive the same angle, snapped or not.
        super.setRotation(candidate);
        layer.onChangeRotation(candidate);
    }

    private void applyPosition(float x, float y) {
        float lockX = x;
        // Snapping applies only while dragging (mode 1); within snapThreshold px of dragOffset the
        // coordinate locks to it, e.g. with a 10 px threshold x = 195 and dragOffset.x = 200 gives
        // 200.
        if (Math.abs(x - dragOffset.x) < snapThreshold
                && gestureMode == 1) {
            lockX = dragOffset.x;
            if (!alignedX) {
                alignedX = true;
            }
        } else {
            alignedX = false;
        }
        super.setX(lockX);

        float lockY = y;
        if (Math.abs(y - dragOffset.y) < snapThreshold
                && gestureMode == 1) {
            lockY = dragOffset.y;
            if (!alignedY) {
                alignedY = true;
            }
        } else {
            alignedY = false;
        }
        super.setY(lockY);

        // The layer stores the content's top-left corner, which lies handleOffset inside the
        // view's position; bindLayer applies the reverse shift.
        layer.onChangeXY(lockX + handleOffset, lockY + handleOffset);
    }

    /**
     * @param scale
     * @return true 表示成功应用了缩放
     */
    private boolean applyScale(float scale) {
        // Height comes from the new width and the layer's aspect, not from scaling, so the content
        // keeps its shape: width 230 with handleSize 30 and scale 1.1 gives 253, content 223 wide,
        // and with aspect 2 content 111.5 high, 141.5 in total.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        float candidateW = layoutParams.width * scale;
        float contentW = candidateW - handleSize;
        float contentH = contentW / getLayerAspect();
        float candidateH = handleSize + contentH;
        double scaleRadius = Math.sqrt(Math.pow(candidateW, 2) + Math.pow(candidateH, 2));

        // Growth is never refused; shrinking stops once the diagonal falls below minSize, and the
        // caller then keeps its old startDistance.
        if (scale < 1) {
            // 要缩小
            if (scaleRadius < minSize) {
                // 太小了，不应用
                return false;
            }
        }

        // Scales the top-left corner about center so that point stays fixed on screen; e.g.
        // center.x 300, x 200 and scale 1.1 give 300 - 110 = 190, before any snap in
        // applyPosition.
        float currentX = center.x - (center.x - getX()) * scale;
        float currentY = center.y - (center.y - getY()) * scale;
        applyPosition(currentX, currentY);

        // The new size takes effect only through setLayoutParams below, after the layer has been
        // told the content size.
        layoutParams.width = (int) candidateW;
        layoutParams.height = (int) candidateH;

        layer.onChangeSize((int) contentW, (int) contentH);

        setLayoutParams(layoutParams);

        Log.e("OKTextStickerView", "scale: " + candidateW + ", " + candidateH + " / " + candidateW / candidateH);
        Log.e("OKTextStickerView", "scale: " + contentW + ", " + contentH + " / " + contentW / contentH);
        return true;
    }

    private float getLayerAspect() {
        if (layer == null) {
            return 1;
        }
        // Float division keeps the fraction, e.g. 300 / 200 gives 1.5 rather than 1.
        float result = layer.width / (float) layer.height;

        Log.e("OKTextStickerView", "getLayerAspect: " + result);

        return result;
    }

    // 图形参数
    public PointF center = new PointF();
    // 多指操作用到的坐标
    private PointF pointer1 = new PointF();
    private PointF pointer2 = new PointF();
    /**
     * Pointer 1 position from the previous event, set at the end of each onTouchEvent; drag deltas
     * and the tap test compare against it.
     */
    private PointF lastTouch = new PointF();
    /**
     * Baselines for the current pinch or zoom-handle gesture; each move re-takes the angle, and
     * the distance only when the scale was applied.
     */
    private float startDistance = 0;
    private float startAngle = 0;
    /**
     * View position accumulated during a drag without snapping, so the sticker can leave a snap
     * point once the finger has moved far enough.
     */
    private PointF startPosition = new PointF();
    // 对齐用，记录图形中心相对于父view中心的差
    private PointF dragOffset = new PointF();

    /**
     * angle: [-180, 180]
     */
    private float angle(PointF p1, PointF p2) {
        // Angle of p1 seen from p2 via atan2, in degrees; e.g. p1 = (0,10) and p2 = (0,0) give 90.
        double lx = p1.x - p2.x;
        double ly = p1.y - p2.y;
        return (float) Math.toDegrees(Math.atan2(ly, lx));
    }

    /**
     * The frame covers the content area plus 5 px on each side; e.g. a 230 × 130 view with
     * handleSize 30 gets a 210 × 110 frame at (10,10).
     */
    private void updateFrame(int width, int height) {
        FrameLayout.LayoutParams frameParam = (FrameLayout.LayoutParams) selectionFrame.getLayoutParams();
        if (frameParam == null) {
            frameParam = new FrameLayout.LayoutParams(0, 0);
        }
        frameParam.width = width - handleSize + 10;
        frameParam.height = height - handleSize + 10;
        selectionFrame.setLayoutParams(frameParam);
        selectionFrame.setX(handleOffset - 5);
        selectionFrame.setY(handleOffset - 5);

        // The same params object is set on the highlight, so the two views share one size.
        highlightView.setLayoutParams(frameParam);
        highlightView.setX(handleOffset - 5);
        highlightView.setY(handleOffset - 5);
    }

    private void updateContentLayout(int width, int height) {
        View view = contentView;
        if (view == null) {
            return;
        }

        // Content fills what is left inside the handleOffset margin on each side.
        width -= handleSize;
        height -= handleSize;
        FrameLayout.LayoutParams textParam = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (textParam == null) {
            textParam = new FrameLayout.LayoutParams(0, 0);
        }
        textParam.width = width;
        textParam.height = height;
        view.setLayoutParams(textParam);
        view.setX(handleOffset);
        view.setY(handleOffset);
    }

    private float[] mappedPoint = new float[2];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /*
         * keep tracking the touch points
         */
        mappedPoint[0] = event.getX();
        mappedPoint[1] = event.getY();
        // Event coordinates are local to the transformed view; mapping them through the view
        // matrix gives positions that do not shift as the view moves, rotates or flips, which the
        // drag deltas and angles depend on.
        getMatrix().mapPoints(mappedPoint);
        pointer1.set(mappedPoint[0], mappedPoint[1]);
        if (event.getPointerCount() >= 2) {
            mappedPoint[0] = event.getX(1);
            mappedPoint[1] = event.getY(1);
            getMatrix().mapPoints(mappedPoint);
            pointer2.set(mappedPoint[0], mappedPoint[1]);
        } else {
            // With one finger pointer2 mirrors pointer1, so pinch maths never reads a stale second
            // point.
            pointer2.set(pointer1);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                // Raw screen coordinates for the tap test, unaffected by the view moving under the
                // finger.
                downRawPoint.set(event.getRawX(), event.getRawY());
                // A drag starts from the current view position, and handleGesture adds finger
                // deltas to it.
                startPosition.set(getX(), getY());
                // The X/Y at which the sticker's center would sit on the parent's center;
                // applyPosition snaps to it. It relies on center being current from the last
                // ACTION_UP, ACTION_CANCEL or attach, and on the parent being a ViewGroup.
                dragOffset.set((getX() + ((ViewGroup) getParent()).getWidth() / 2) - center.x, (getY() + ((ViewGroup) getParent()).getHeight() / 2) - center.y);

                // Uses local event coordinates, which match the handles' positions inside this
                // view.
                if (isTouchInside(event, zoomIcon)) {
                    // 检测zoom handle的触摸，检测到就是 zoom gesture，否则是 drag
                    gestureMode = 3;
                    // 以中心到手指的距离作为后续距离基准
                    startDistance = distance(center, pointer1);
                    // 以中心到手指的角度作为后续角度基准
                    startAngle = angle(center, pointer1);
                    // Angle changes are added onto this, so the sticker turns by how much the
                    // finger's angle changes, not to that angle.
                    rotationBase = getRotation();
                } else {
                    gestureMode = 1;
                }
                if (touchCallback != null) {
                    touchCallback.onTouchStart(layer);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger replaces drag or zoom-handle mode with pinch.
                gestureMode = 2;
                // 以捏合两指的距离作为后续距离基准
                startDistance = distance(pointer1, pointer2);
                // 以捏合两指的角度作为后续角度基准
                startAngle = angle(pointer1, pointer2);
                rotationBase = getRotation();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting an extra finger ends transforming until the next ACTION_DOWN; moves in
                // between change nothing.
                gestureMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                handleGesture();
                invalidate();
                break;
            // Recomputes center and notifies; gestureMode is left as it is until the next down.
            case MotionEvent.ACTION_CANCEL:
                updateCenterFromMatrix();
                if (touchCallback != null) {
                    touchCallback.onTouchEnd(layer);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Refreshes center before the tap test so the next down's dragOffset and zoom
                // baseline start from where the sticker ended.
                updateCenterFromMatrix();

                long time = System.currentTimeMillis();
                // A tap needs drag mode, under 200 ms, under 10 raw px of travel from the down
                // point and under touchSlop since the last event.
                if (gestureMode == 1
                        && Math.abs(pointer1.x - lastTouch.x) < touchSlop
                        && Math.abs(pointer1.y - lastTouch.y) < touchSlop
                        && time - touchDownTime < 200
                        && Math.abs(event.getRawX() - downRawPoint.x) < 10
                        && Math.abs(event.getRawY() - downRawPoint.y) < 10
                ) {// 算作是单击事件
                    // 标记位，后续不执行handleGesture
                    gestureMode = 4;
                    // Handles are hit-tested only for taps, so pressing delete or edit and then
                    // moving drags the sticker instead.
                    if (isTouchInside(event, deleteIcon)) {
                        if (operationListener != null) {
                            operationListener.onDeleteClick(this);
                        }
                    } else if (isTouchInside(event, editIcon)) {
                        if (operationListener != null) {
                            operationListener.onEditClick(this);
                        }
                    } else {
                        // lastTapTime is updated on every up, not only on taps, so the interval is
                        // measured from the previous up of any kind.
                        if (time - lastTapTime < doubleTapInterval) {
                            if (operationListener != null)
                                operationListener.onDoubleTap(this);
                        } else {
                            if (operationListener != null)
                                operationListener.onSingleTap(this, event.getRawX(), event.getRawY());
                        }
                    }
                } else {
                    // 抬手后才触发的回调事件，手指按住移动结束
                    if (touchCallback != null) {
                        // Any up that is not a tap, including the end of a pinch or zoom gesture,
                        // reports this before onTouchEnd.
                        touchCallback.onTransformIgnored(layer);
                    }
                }
                gestureMode = 0;
                lastTapTime = time;
                if (touchCallback != null) {
                    touchCallback.onTouchEnd(layer);
                }
                break;
        }

        // Updated after handling, so during ACTION_MOVE handleGesture still sees the previous
        // position.
        lastTouch.x = pointer1.x;
        lastTouch.y = pointer1.y;

        // Every event is consumed, so this view keeps receiving the rest of the gesture.
        return true;
    }

    protected void handleGesture() {
        float candidateScale;
        float candidateRotation;
        switch (gestureMode) {
            case 1:
                // offset the translation
                startPosition.x += pointer1.x - lastTouch.x;
                startPosition.y += pointer1.y - lastTouch.y;
                applyPosition(startPosition.x, startPosition.y);
                resetLocation();
                notifyChanged();
                break;
            case 2:
                // During a pinch the scale pivot is the midpoint between the fingers rather than
                // the sticker's center.
                updateCenterFromPointers();

                candidateRotation = angle(pointer1, pointer2);
                rotationBase += candidateRotation - startAngle;
                applyRotation(rotationBase);

                // Ratio to the last applied distance, so each move scales incrementally; e.g.
                // fingers moving from 200 to 220 px apart scale by 1.1.
                candidateScale = distance(pointer1, pointer2) / startDistance;
                boolean applied = applyScale(candidateScale);
                resetLocation();

                startAngle = candidateRotation;
                // 如果成功应用了缩放，则更新参数
                if (applied) {
                    startDistance = distance(pointer1, pointer2);
                }
                notifyChanged();
                break;
            case 3:
                // Measured around center, which holds still during this mode, so dragging the zoom
                // handle rotates and scales the sticker about its middle.
                candidateRotation = angle(center, pointer1);
                candidateScale = distance(center, pointer1) / startDistance;
                rotationBase += candidateRotation - startAngle;
                applyRotation(rotationBase);
                applied = applyScale(candidateScale);
                resetLocation();
                startAngle = candidateRotation;
                // 如果成功应用了缩放，则更新参数
                if (applied) {
                    startDistance = distance(center, pointer1);
                }
                notifyChanged();
                break;
        }
        // Runs for every move, including modes 0 and 4 where nothing changed; the alignment flags
        // then keep their last values.
        if (touchCallback != null) {
            touchCallback.onTouchMove(layer, alignedX, alignedY);
        }
    }

    private float distance(PointF s, PointF e) {
        double sumSquare = Math.pow(s.x - e.x, 2) + Math.pow(s.y - e.y, 2);
        return (float) Math.sqrt(sumSquare);
    }

    /**
     * bringChildToFront keeps the handles above the content view, which setContentView adds after
     * them.
     */
    private void layoutHandles(int parentW, int parentH) {
        deleteIcon.setX(0);
        deleteIcon.setY(0);

        editIcon.setX(parentW - handleSize);
        editIcon.setY(0);

        zoomIcon.setX(parentW - handleSize);
        zoomIcon.setY(parentH - handleSize);

        bringChildToFront(zoomIcon);
        bringChildToFront(editIcon);
        bringChildToFront(deleteIcon);
    }

    public void setContentView(View view) {
        // Setting the same attached view again does nothing; otherwise the old view is removed
        // only if it is this view's child.
        if (view != null && contentView == view) {
            if (view.getParent() != null) {
                return;
            }
        }

        if (contentView != null) {
            if (contentView.getParent() == this) {
                removeView(contentView);
            }
        }

        contentView = view;
        // A view that already has another parent is kept as contentView but not added, though
        // updateContentLayout still sets its params and position.
        if (view != null && view.getParent() == null) {
            addView(view);
        }
    }

    private PointF downRawPoint = new PointF();

    private final int touchSlop;

    public interface StickerOperationListener {
        // (x,y)是raw坐标值
        void onSingleTap(TextStickerView tsv, float x, float y);

        void onDoubleTap(TextStickerView tsv);

        void onDeleteClick(TextStickerView tsv);

        void onEditClick(TextStickerView tsv);
    }

    /**
     * Both are optional; each call site checks for null.
     */
    private StickerOperationListener operationListener;
    private StickerTouchCallback touchCallback;

    protected Context context;

    /**
     * Only stores the layer; unlike bindLayer it neither sizes nor places the view.
     */
    public void setLayer(TextLayer layer) {
        this.layer = layer;
    }

    public void setOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setTouchCallback(StickerTouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    public void resetLocation() {
        // Reads layout params rather than the measured size, so it works right after
        // setLayoutParams, before a new layout pass.
        int parentW = getLayoutParams().width;
        int parentH = getLayoutParams().height;
        Log.e("OKTextStickerView", "resetLocation: " + parentW + ", " + parentH + " / " + parentW / (float) parentH);
        layoutHandles(parentW, parentH);
        updateFrame(parentW, parentH);
        updateContentLayout(parentW, parentH);
    }

    public PointF getOriginalPoint() {
        // Top-left of the content area in parent coordinates, ignoring rotation and flip.
        return new PointF(getX() + handleOffset, getY() + handleOffset);
    }

    /**
     * Places the view around the layer's content rect, shifted by handleOffset and grown by
     * handleSize. With no layout params yet, it returns after binding the layer but without
     * positioning. Each flip sets its scale to -1, or back to 1 when not flipped.
     */
    public void bindLayer(Layer layer, float w, float h) {
        if (layer == null) {
            return;
        }
        this.layer = layer;
        FrameLayout.LayoutParams stageParam = (FrameLayout.LayoutParams) getLayoutParams();
        if (stageParam == null) {
            return;
        }
        // Reverse of applyPosition's shift: the layer's x/y is the content corner, and the view
        // sits handleOffset further out.
        super.setX(layer.x - handleOffset);
        super.setY(layer.y - handleOffset);
        stageParam.width = layer.width + handleSize;
        stageParam.height = layer.height + handleSize;
        setLayoutParams(stageParam);
        super.setRotation(layer.rotation);
        setScaleY(layer.isVFlip ? -1 : 1);
        setScaleX(layer.isHFlip ? -1 : 1);
        resetLocation();
        // Callbacks run after the posted layout pass and again 100 ms later, once the new size and
        // position have been applied.
        post(new Runnable() {
            @Override
            public void run() {
                notifyChanged();
                if (touchCallback != null) {
                    touchCallback.onTouchStart(layer);
                }
                if (touchCallback != null) {
                    touchCallback.onTouchStart(layer);
                }
                TextStickerView.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyChanged();
                        if (touchCallback != null) {
                            touchCallback.onTouchStart(layer);
                        }
                    }
                }, 100);
            }
        });
        editIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so it runs after layout, when the matrix and layout params reflect the attached
        // state; this gives center a value before the first ACTION_DOWN reads it.
        post(new Runnable() {
            @Override
            public void run() {
                updateCenterFromMatrix();
                resetLocation();
            }
        });
    }

    private void updateCenterFromPointers() {
        center.set((pointer1.x + pointer2.x) / 2.0f, (pointer1.y + pointer2.y) / 2.0f);
    }

    private void updateCenterFromMatrix() {
        // Integer halves of the layout size, mapped through the matrix so center follows rotation,
        // scale and flip; e.g. 230 × 141 gives local (115, 70).
        mappedPoint[0] = getLayoutParams().width / 2;
        mappedPoint[1] = getLayoutParams().height / 2;
        getMatrix().mapPoints(mappedPoint);
        center.set(mappedPoint[0], mappedPoint[1]);
    }

    /**
     * Refits the view to the layer's aspect, with handles included in the ratio, after one side
     * changed: index 0 or 2 recomputes height from width, 1 recomputes width from height, any
     * other index only relays out. The view then shifts by half the change so it grows about its
     * middle; e.g. width 200 to 260 moves x left by 30.
     */
    public void updateLocationWithInnerLayer(int touchedIndex) {
        if (layer == null) {
            return;
        }
        // layer的长宽比
        float ratio = (layer.width + handleSize) / (float) (layer.height + handleSize);
        Log.e("OKTextStickerView", "updateLocationWithInnerLayer: " + ratio);
        ViewGroup.LayoutParams stageParam = getLayoutParams();
        int originH = stageParam.height;
        int originW = stageParam.width;
        if (touchedIndex == 0) {
            stageParam.height = (int) (originW / ratio);
        } else if (touchedIndex == 1) {
            stageParam.width = (int) (originH * ratio);
        } else if (touchedIndex == 2) {
            stageParam.height = (int) (originW / ratio);
        }
        setLayoutParams(stageParam);
        resetLocation();
        if (touchedIndex == 1) {
            float deltaW = (stageParam.width - originW) / 2.0f;
            // applyPosition snaps only in drag mode, so outside a drag this shift is applied as
            // computed.
            applyPosition(getX() - deltaW, getY());
        } else if (touchedIndex == 0
                || touchedIndex == 2) {
            float deltaH = (stageParam.height - originH) / 2.0f;
            applyPosition(getX(), getY() - deltaH);
        }
        invalidate();
        if (touchCallback != null) {
            // Alignment is reported as false because this resize is not a drag.
            touchCallback.onTouchMove(layer, false, false);
        }
    }

    private void notifyChanged() {
    }

    public void rotateLayer(float rotation) {
        if (layer == null) {
            return;
        }
        // Unlike applyRotation there is no snapping: the exact angle goes to both the layer and
        // the view.
        layer.rotation = rotation;
        setRotation(rotation);
        post(new Runnable() {
            @Override
            public void run() {
                notifyChanged();
                if (touchCallback != null) {
                    touchCallback.onTouchStart(layer);
                }
            }
        });
    }

    public Layer getLayer() {
        return layer;
    }

    public float getContentW() {
        // Layout width minus the handleOffset margin on both sides.
        return getLayoutParams().width - handleSize;
    }

    public float getContentH() {
        return getLayoutParams().height - handleSize;
    }

    public View getContentView() {
        return contentView;
    }

    public StickerOperationListener getOperationListener() {
        return operationListener;
    }

    public StickerTouchCallback getTouchCallback() {
        return touchCallback;
    }

    public interface StickerTouchCallback {
        void onTouchStart(Layer layer);

        void onTouchMove(Layer layer, boolean alignX, boolean alignY);

        // 触发时机：抬手且不是单击
        void onTransformIgnored(Layer layer);

        void onTouchEnd(Layer layer);
    }

    /**
     * Snap distance in px, written by each constructor as 10 dp, e.g. 30 px at density 3; being
     * static, it is shared by all instances.
     */
    private static float snapThreshold;

}
