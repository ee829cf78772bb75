/*
 * Shows one cell of a collage as a movable, resizable frame around an image, keeping its pixel
 * geometry in step with a CollageLayer whose x, y, w and h are fractions of the canvas.
 * updateLayer turns those fractions into position and layout size from the canvas width and height
 * it is given, then updateLayout places the content, selection frame, corner icons and four edge
 * handles. The edge handles are added to the parent view; dragging one shifts this layer's edge
 * and the shared edges of its linked layers by the same clamped fraction, and records a resize
 * operation on release. Touches on the view itself drag, pinch or corner-zoom it with snapping,
 * and a long press on the image starts a platform drag that swaps images between two cells on
 * drop.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.collage.CollageFrame;
import prilaren.com.pack.bean.collage.CollageLayer;
import prilaren.com.pack.operate.collage.CollageOperateManager;
import prilaren.com.pack.operate.collage.LayerListOperate;
import prilaren.com.pack.util.AnimationUtil;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.view.ImageView.CollageImageView;
import prilaren.com.pack.view.svg.SvgPath;
import prilaren.com.pack.view.svg.SvgPathManager;

public class CollageStickerView extends FrameLayout {
    /**
     * Corner icon side in pixels; doubleIconSize is the smallest width or height a shrinking
     * applyScale accepts, and halfIconSize is used to center the edge handles on the content
     * edges.
     */
    public static final int iconSize = ScreenUtil.dp2px(30.0f);
    public static final int doubleIconSize = iconSize * 2;
    public static final int halfIconSize = iconSize / 2;
    /**
     * Smallest cell extent in pixels allowed by the edge handles, shared by every instance because
     * it is static; it stays 0 until setFrame runs, and each handle divides it by the canvas width
     * or height to compare it with layer fractions.
     */
    private static float minStep;
    /**
     * Pixel distance within which a one-finger drag locks x or y onto dragOffset, the position
     * that centers the view in its parent.
     */
    private static float snapThreshold = ScreenUtil.dp2px(5.0f);

    protected Context context;
    private CollageLayer layer;
    /**
     * Set to 1 or 3 on ACTION_DOWN, 2 on a second pointer and 4 for a detected tap, and reset to 0
     * on pointer up and ACTION_UP; applyPosition snaps only while it is 1.
     */
    private int touchMode = 0;//0 none, 1 trans, 2 transform, 3 zoom, 4 click
    private boolean showBorder = false;
    private boolean canSelect = true;
    public CollageImageView imageView;
    protected View contentView;
    private boolean locked = false;
    private long downTime;
    private OperationListener operationListener;
    private TouchCallback touchCallback;
    private long lastClickTime = 0;
    /**
     * Recomputed on every apply call; snappedX and snappedY are reported through
     * TouchCallback.onTouchMove, while snappedRotation is only kept here.
     */
    private boolean snappedX = false, snappedY = false, snappedRotation = false;
    // 中心点坐标
    public PointF center = new PointF();
    /**
     * Touch points in parent coordinates: event positions are mapped through getMatrix(), which
     * includes this view's translation and rotation, so they stay comparable with center and
     * getX() while the view itself moves and rotates.
     */
    private PointF pointer1 = new PointF();
    private PointF pointer2 = new PointF();
    /**
     * pointer1 from the previous event, stored at the end of onTouchEvent; drag mode moves the
     * view by the difference between it and the current pointer1.
     */
    private PointF lastPoint = new PointF();
    // 放大时触点距离中心点的距离
    private float startDistance = 0f;
    // 放大时触点与中心点的连线与水平线的夹角
    private float startAngle = 0f;
    // 拖动时View的初始位置
    private PointF startPosition = new PointF();
    // 拖动时中心点相对于布局的偏移量
    private PointF dragOffset = new PointF();
    // 放大时View的初始旋转角度
    private float startRotation;
    /**
     * Scratch buffer for Matrix.mapPoints, reused so no array is allocated per touch event.
     */
    private float[] tempPoints = new float[2];
    // 按下时的坐标
    private PointF touchDownPoint = new PointF();
    private boolean canDrag;
    private boolean canScale;
    /**
     * Platform slop distance, used in ACTION_UP to tell a tap from a drag.
     */
    private final int touchSlop;

    /**
     * Inset on outer sides of the cell; updateLayout uses half of partWidth on sides that border
     * another cell and margin on the others.
     */
    public float margin;
    public float partWidth;
    public float roundRadius;
    /**
     * Width divided by height, set from the rounded layout size in updateLayer; applyScale derives
     * the new height from it, so pinching keeps the shape. Example: 300 by 200 gives 1.5, so a
     * width of 330 becomes height 220.
     */
    private float aspect;
    /**
     * Canvas width and height in pixels from the last updateLayer call, used to convert layer
     * fractions to pixels and handle drags back to fractions.
     */
    private float scaleX, scaleY;
    private View selectedFrame;
    private ImageView deleteIcon, inputIcon, zoomIcon;
    private ImageView leftHandle, topHandle, rightHandle, bottomHandle;

    public CollageStickerView(@NonNull Context context) {
        this(context, null);
    }

    public CollageStickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The selection frame is added before the icons and content; later bringChildToFront calls
     * decide the final stacking order.
     */
    public CollageStickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context = context;
        initFrame();
        initViews();
    }

    /**
     * Rotates the whole view, snapping to the nearest multiple of 90 degrees when within 0.08 of a
     * quarter turn, which is 7.2 degrees. Example: 86 gives 0.956, nearest 1, difference 0.044, so
     * 90 is applied; 80 gives 0.889, difference 0.111, so 80 stays.
     */
    private void applyRotation(float rotation) {
        float remainder = (float) Math.round(rotation / 90);
        if (Math.abs(rotation / 90 - remainder) < 0.08f) {
            rotation = (int) remainder * 90;

            if (!snappedRotation) {
                // 旋转了角度，需要吸附
                snappedRotation = true;
            }
        } else {
            snappedRotation = false;
        }
        super.setRotation(rotation);
    }

    /**
     * Positions the view, snapping each axis to dragOffset when within snapThreshold during a
     * one-finger drag. Example: dragOffset.x 350 and x 346 with a 10 pixel threshold sets x to 350
     * and marks snappedX; each axis snaps independently.
     */
    private void applyPosition(float x, float y) {
        if (Math.abs(x - dragOffset.x) < snapThreshold && touchMode == 1) {
            x = dragOffset.x;

            if (!snappedX) {
                // x移动到中心吸附
                snappedX = true;
            }
        } else {
            snappedX = false;
        }
        super.setX(x);

        if (Math.abs(y - dragOffset.y) < snapThreshold && touchMode == 1) {
            y = dragOffset.y;

            if (!snappedY) {
                // y移动到中心吸附
                snappedY = true;
            }
        } else {
            snappedY = false;
        }
        super.setY(y);
    }

    /**
     * Scales the view by factor about center, taking height from aspect so the shape is kept.
     * Example with iconSize 60: width 300, aspect 1.5, factor 0.5 gives 150 by 100; 100 is at most
     * 120, so the shrink is refused, while any growth is accepted.
     */
    private void applyScale(float factor) {
        FrameLayout.LayoutParams params = (LayoutParams) getLayoutParams();

        float width = params.width * factor;
        float height = width / aspect;

        if (factor < 1f && (width <= doubleIconSize || height <= doubleIconSize)) {
            return;
        }
        // Keeps center fixed: each edge's distance from center scales by the factor. Example:
        // center.x 200, getX() 50, factor 2 gives 200 - 150 * 2 = -100.
        float x = center.x - (center.x - getX()) * factor;
        float y = center.y - (center.y - getY()) * factor;
        applyPosition(x, y);

        params.width = Math.round(width);
        params.height = Math.round(height);
        setLayoutParams(params);
    }

    /**
     * Creates the selection frame view, which starts invisible.
     */
    private void initFrame() {
        selectedFrame = new View(context);
        selectedFrame.setBackground(getResources().getDrawable(R.drawable.frame_image_selected));
        addView(selectedFrame);
        selectedFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Stretches the selection frame over the whole view and raises it above the content so it
     * draws on top of the image.
     */
    private void layoutSelectedFrame(int w, int h) {
        LayoutParams params = (LayoutParams) selectedFrame.getLayoutParams();
        if (null == params) {
            params = new LayoutParams(0, 0);
        }
        params.width = w;
        params.height = h;
        selectedFrame.setLayoutParams(params);
        selectedFrame.setX(0);
        selectedFrame.setY(0);
        bringChildToFront(selectedFrame);
    }

    /**
     * Builds the three corner icons, which share one LayoutParams instance, and the four edge
     * handles, each with its own drag listener; the handles are attached to the parent later
     * through post because no parent exists while the constructor runs.
     */
    private void  initViews() {
        deleteIcon = new ImageView(context);
        inputIcon = new ImageView(context);
        zoomIcon = new ImageView(context);
        LayoutParams params = new LayoutParams(iconSize, iconSize);
        deleteIcon.setLayoutParams(params);
        inputIcon.setLayoutParams(params);
        zoomIcon.setLayoutParams(params);
        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.font_edit_delete));
        zoomIcon.setImageDrawable(getResources().getDrawable(R.drawable.image_edit_zoom));
        inputIcon.setImageDrawable(getResources().getDrawable(R.drawable.font_edit_input));
        addView(deleteIcon);
        addView(zoomIcon);
        addView(inputIcon);
        deleteIcon.setVisibility(INVISIBLE);
        zoomIcon.setVisibility(INVISIBLE);
        inputIcon.setVisibility(INVISIBLE);

        // 初始化拉伸操作球
        LayoutParams paramsLeftRight = new LayoutParams(iconSize / 2, iconSize);
        LayoutParams paramsTopBottom = new LayoutParams(iconSize, iconSize / 2);
        leftHandle = new ImageView(context);
        leftHandle.setScaleType(ImageView.ScaleType.CENTER_CROP);
        topHandle = new ImageView(context);
        topHandle.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rightHandle = new ImageView(context);
        rightHandle.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bottomHandle = new ImageView(context);
        bottomHandle.setScaleType(ImageView.ScaleType.CENTER_CROP);
        leftHandle.setLayoutParams(paramsLeftRight);
        topHandle.setLayoutParams(paramsTopBottom);
        rightHandle.setLayoutParams(paramsLeftRight);
        bottomHandle.setLayoutParams(paramsTopBottom);
        leftHandle.setImageDrawable(getResources().getDrawable(R.drawable.collage_btn_right_left));
        topHandle.setImageDrawable(getResources().getDrawable(R.drawable.collage_btn_up_down));
        rightHandle.setImageDrawable(getResources().getDrawable(R.drawable.collage_btn_right_left));
        bottomHandle.setImageDrawable(getResources().getDrawable(R.drawable.collage_btn_up_down));
        // 初始隐藏
        leftHandle.setVisibility(View.INVISIBLE);
        topHandle.setVisibility(View.INVISIBLE);
        rightHandle.setVisibility(View.INVISIBLE);
        bottomHandle.setVisibility(View.INVISIBLE);
        
        // 设置监听
        leftHandle.setOnTouchListener(new OnTouchListener() {
            private float lastRaw = 0f;
            private List<LayerListOperate.LayerInfo> startLayers;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (layer == null) {
                    return true;
                }

                float rawX = event.getRawX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastRaw = rawX;
                        // Snapshot of this layer and its linked layers before the resize, paired
                        // with the snapshot taken on ACTION_UP for the undo record.
                        startLayers = LayerListOperate.getLayerInfos(layer, scaleX, scaleY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Delta since the previous move event; a zero delta only refreshes
                        // lastRaw, skipping the clamp and relayout.
                        float translateX = rawX - lastRaw;
                        if (translateX == 0f) {
                            lastRaw = rawX;
                            break;
                        }
                        // Converts the pixel delta to a canvas fraction. Example: 30 pixels on a
                        // 600 pixel wide canvas gives 0.05.
                        translateX = translateX / scaleX;

                        try {
                            // If the clamp recursion overflows the stack, the error is logged and
                            // this move is dropped without updating lastRaw, so the next move
                            // measures from the older point.
                            translateX = clampLeftEdge(layer, translateX, minStep / scaleX);
                        } catch (StackOverflowError e) {
                            Log.e("OKCollageStickerView", "onTouchScaleLeft: ", e);
                            return true;
                        }

                        // The left edge moves while the right edge stays put: x grows by the delta
                        // and width shrinks by the same amount.
                        layer.x += translateX;
                        layer.w -= translateX;
                        updateLayer(layer, scaleX, scaleY);

                        // Layers whose left edge lines up with this left edge move the same way,
                        // keeping the shared edge aligned.
                        for (CollageLayer link : layer.partLeftLinkLeftLayers) {
                            link.x += translateX;
                            link.w -= translateX;
                            if (link.stickerView != null) {
                                link.stickerView.updateLayer(link, scaleX, scaleY);
                            }
                        }

                        // Layers whose right edge meets this left edge grow or shrink so their
                        // right edge follows it.
                        for (CollageLayer link : layer.partLeftLinkRightLayers) {
                            link.w += translateX;
                            if (link.stickerView != null) {
                                link.stickerView.updateLayer(link, scaleX, scaleY);
                            }
                        }

                        lastRaw = rawX;
                        break;

                    case MotionEvent.ACTION_UP:
                        // The resize is recorded as one operation from the ACTION_DOWN snapshot to
                        // this one, however many move steps happened between them.
                        List<LayerListOperate.LayerInfo> endLayers = LayerListOperate.getLayerInfos(layer, scaleX, scaleY);
                        CollageOperateManager.instance.addResizeOperate(layer, startLayers, endLayers);
                        EventTracker.logEvent("拼图页_调整图片长宽");
                        break;
                }
                return true;
            }

            // Returns the largest allowed part of translateX: on the first violated limit it
            // recomputes the delta that puts that edge exactly on the limit and checks every rule
            // again. Example: x 0.1 and delta -0.15 gives x below 0, so it retries with -0.1,
            // placing x at 0; w 0.3, minStep 0.2 and delta 0.15 leaves 0.15, so it retries with
            // 0.1, leaving w at 0.2.
            private float clampLeftEdge(CollageLayer layer, float translateX, float minStep) {
                if (layer.x + translateX < 0) {
                    // 左边触达画布边缘
                    return clampLeftEdge(layer, -layer.x, minStep);
                } else if (layer.w - translateX < minStep) {
                    // 左边触达图片最小长度
                    return clampLeftEdge(layer, layer.w - minStep, minStep);
                } else {
                    // 判断是否需要变化左边的距离
                    for (CollageLayer link : layer.partLeftLinkLeftLayers) {
                        // The linked checks mirror the updates applied in onTouch, so no linked
                        // layer leaves the canvas or drops below minStep.
                        if (link.x + translateX < 0) {
                            // 联动的左边触达画布边缘
                            return clampLeftEdge(layer, -link.x, minStep);
                        } else if (link.w - translateX < minStep) {
                            // 联动的左边触达图片最小长度
                            return clampLeftEdge(layer, link.w - minStep, minStep);
                        }
                    }
                    for (CollageLayer link : layer.partLeftLinkRightLayers) {
                        if (link.w + translateX < minStep) {
                            // 联动的右边触达图片最小长度
                            return clampLeftEdge(layer, minStep - link.w, minStep);
                        }else if (link.x + link.w + translateX > 1.0f) {
                            // 联动的右边触达画布边缘
                            return clampLeftEdge(layer, 1.0f - link.x - link.w, minStep);
                        }
                    }
                }
                return translateX;
            }
        });

        // Right-edge resize: x stays fixed and only width changes, with linked layers updated to
        // keep shared edges aligned.
        rightHandle.setOnTouchListener(new OnTouchListener() {
            private float lastRaw = 0f;
            private List<LayerListOperate.LayerInfo> startLayers;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (layer == null) {
                    return true;
                }

                float rawX = event.getRawX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastRaw = rawX;
                        startLayers = LayerListOperate.getLayerInfos(layer, scaleX, scaleY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float translateX = rawX - lastRaw;
                        if (translateX == 0f) {
                            lastRaw = rawX;
                            break;
                        }
                        // Pixel delta to canvas fraction, as for the left handle.
                        translateX = translateX / scaleX;

                        try {
                            // On stack overflow the move is dropped and lastRaw is kept, as for
                            // the left handle.
                            translateX = clampRightEdge(layer, translateX, minStep / scaleX);
                        } catch (StackOverflowError e) {
                            Log.e("OKCollageStickerView", "onTouchScaleRight: ", e);
                            return true;
                        }

                        // Only width grows or shrinks, so the left edge stays where it is.
                        layer.w += translateX;
                        updateLayer(layer, scaleX, scaleY);

                        // Layers whose left edge meets this right edge shift and shrink by the
                        // delta; those sharing the right edge change width so it follows.
                        for (CollageLayer link : layer.partRightLinkLeftLayers) {
                            link.x += translateX;
                            link.w -= translateX;
                            if (link.stickerView != null) {
                                link.stickerView.updateLayer(link, scaleX, scaleY);
                            }
                        }

                        for (CollageLayer link : layer.partRightLinkRightLayers) {
                            link.w += translateX;
                            if (link.stickerView != null) {
                                link.stickerView.updateLayer(link, scaleX, scaleY);
                            }
                        }

                        lastRaw = rawX;
                        break;

                    case MotionEvent.ACTION_UP:
                        List<LayerListOperate.LayerInfo> endLayers = LayerListOperate.getLayerInfos(layer, scaleX, scaleY);
                        CollageOperateManager.instance.addResizeOperate(layer, startLayers, endLayers);
                        EventTracker.logEvent("拼图页_调整图片长宽");
                        break;
                }
                return true;
            }

            // Same search as clampLeftEdge for the right edge. Example: x 0.5, w 0.4 and delta 0.2
            // would end at 1.1, so it retries with 1.0 - 0.5 - 0.4 = 0.1.
            private float clampRightEdge(CollageLayer layer, float translateX, float minStep) {
                if (layer.w + translateX < minStep) {
                    // 右边触达图片最小长度
                    return clampRightEdge(layer, minStep - layer.w, minStep);
                } else if (layer.x + layer.w + translateX > 1.0f) {
                    // 右边触达画布边缘
                    return clampRightEdge(layer, 1.0f - layer.x - layer.w, minStep);
                } else {
                    // 判断是否需要变化右边的距离
                    for (CollageLayer link : layer.partRightLinkLeftLayers) {
                        if (link.x + translateX < 0) {
                            // 联动的左边触达画布边缘
                            return clampRightEdge(layer, -link.x, minStep);
                        } else if (link.w - translateX < minStep) {
                            // 联动的左边触达图片最小长度
                            return clampRightEdge(layer, link.w - minStep, minStep);
                        }
                    }
                    for (CollageLayer link : layer.partRightLinkRightLayers) {
                        if (link.w + translateX < minStep) {
                            // 联动的右边触达图片最小长度
                            return clampRightEdge(layer, minStep - link.w, minStep);
                        }else if (link.x + link.w + translateX > 1.0f) {
                            // 联动的右边触达画布边缘
                            return clampRightEdge(layer, 1.0f - link.x - link.w, minStep);
                        }
                    }
                }
                return translateX;
            }
        });

        // Vertical twin of the left handle: raw Y deltas divided by scaleY move the top edge, with
        // linked layers following along shared top edges.
        topHandle.setOnTouchListener(new OnTouchListener() {
            private float lastRaw = 0f;
            private List<LayerListOperate.LayerInfo> startLayers;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (layer == null) {
                    return true;
                }

                float rawY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastRaw = rawY;
                        startLayers = LayerListOperate.getLayerInfos(layer, scaleX, scaleY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float translateY = rawY - lastRaw;
                        if (translateY == 0f) {
                            lastRaw = rawY;
                            break;
                        }
                        translateY = translateY / scaleY;

                        try {
                            // On stack overflow the move is dropped and lastRaw is kept, as for
                            // the other handles.
                            translateY = clampTopEdge(layer, translateY, minStep / scaleY);
                        } catch (StackOverflowError e) {
                            Log.e("OKCollageStickerView", "onTouchScaleTop: ", e);
                            return true;
                        }

                        // The top edge moves while the bottom edge stays put: y grows by the delta
                        // and height shrinks by the same amount.
                        layer.y += translateY;
                        layer.h -= translateY;
                        updateLayer(layer, scaleX, scaleY);

                        // Layers sharing this top edge move it the same way; layers whose bottom
                        // edge meets it change height so their bottom edge follows.
                        for (CollageLayer link : layer.partTopLinkTopLayers) {
                            link.y += translateY;
                            link.h -= translateY;
                            if (link.stickerView != null) {
                                link.stickerView.updateLayer(link, scaleX, scaleY);
                            }
                        }

                        for (CollageLayer link : layer.partTopLinkBottomLayers) {
                            link.h += translateY;
                            if (link.stickerView != null) {
                                link.stickerView.updateLayer(link, scaleX, scaleY);
                            }
                        }

                        lastRaw = rawY;
                        break;

                    case MotionEvent.ACTION_UP:
                        List<LayerListOperate.LayerInfo> endLayers = LayerListOperate.getLayerInfos(layer, scaleX, scaleY);
                        CollageOperateManager.instance.addResizeOperate(layer, startLayers, endLayers);
                        EventTracker.logEvent("拼图页_调整图片长宽");
                        break;
                }
                return true;
            }

            // Same limit search as clampLeftEdge, on y and h. Example: y 0.05 and delta -0.1
            // retries with -0.05, placing the top at 0.
            private float clampTopEdge(CollageLayer layer, float translateY, float minStep) {
                if (layer.y + translateY < 0) {
                    // 上边触达画布边缘
                    return clampTopEdge(layer, -layer.y, minStep);
                } else if (layer.h - translateY < minStep) {
                    // 上边触达图片最小高度
                    return clampTopEdge(layer, layer.h - minStep, minStep);
                } else {
                    // 判断是否需要变化上边的距离
                    for (CollageLayer link : layer.partTopLinkTopLayers) {
                        if (link.y + translateY < 0) {
                            // 联动的上边触达画布边缘
                            return clampTopEdge(layer, -link.y, minStep);
                        } else if (link.h - translateY < minStep) {
                            // 联动的上边触达图片最小高度
                            return clampTopEdge(layer, link.h - minStep, minStep);
                        }
                    }
                    for (CollageLayer link : layer.partTopLinkBottomLayers) {
                        if (link.h + translateY < minStep) {
                            // 联动的下边触达图片最小高度
                            return clampTopEdge(layer, minStep - link.h, minStep);
                        }else if (link.y + link.h + translateY > 1.0f) {
                            // 联动的下边触达画布边缘
                            return clampTopEdge(layer, 1.0f - link.y - link.h, minStep);
                        }
                    }
                }
                return translateY;
            }
        });

        // Vertical twin of the right handle: only height changes, and linked layers follow the
        // bottom edge.
        bottomHandle.setOnTouchListener(new OnTouchListener() {
            private float lastRaw = 0f;
            private List<LayerListOperate.LayerInfo> startLayers;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (layer == null) {
                    return true;
                }

                float rawY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastRaw = rawY;
                        startLayers = LayerListOperate.getLayerInfos(layer, scaleX, scaleY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float translateY = rawY - lastRaw;
                        if (translateY == 0f) {
                            lastRaw = rawY;
                            break;
                        }
                        translateY = translateY / scaleY;

                        try {
                            translateY = clampBottomEdge(layer, translateY, minStep / scaleY);
                        } catch (StackOverflowError e) {
                            Log.e("OKCollageStickerView", "onTouchScaleBottom: ", e);
                            return true;
                        }

                        // Only height changes, so the top edge stays where it is.
                        layer.h += translateY;
                        updateLayer(layer, scaleX, scaleY);

                        // Layers whose top edge meets this bottom edge shift and shrink; those
                        // sharing the bottom edge change height so it follows.
                        for (CollageLayer link : layer.partBottomLinkTopLayers) {
                            link.y += translateY;
                            link.h -= translateY;
                            if (link.stickerView != null) {
                                link.stickerView.updateLayer(link, scaleX, scaleY);
                            }
                        }

                        for (CollageLayer link : layer.partBottomLinkBottomLayers) {
                            link.h += translateY;
                            if (link.stickerView != null) {
                                link.stickerView.updateLayer(link, scaleX, scaleY);
                            }
                        }

                        lastRaw = rawY;
                        break;

                    case MotionEvent.ACTION_UP:
                        List<LayerListOperate.LayerInfo> endLayers = LayerListOperate.getLayerInfos(layer, scaleX, scaleY);
                        CollageOperateManager.instance.addResizeOperate(layer, startLayers, endLayers);
                        EventTracker.logEvent("拼图页_调整图片长宽");
                        break;
                }
                return true;
            }

            // Same limit search as clampRightEdge, on y and h. Example: y 0.6, h 0.3 and delta 0.2
            // would end at 1.1, so it retries with 0.1.
            private float clampBottomEdge(CollageLayer layer, float translateY, float minStep) {
                if (layer.h + translateY < minStep) {
                    // 下边触达图片最小高度
                    return clampBottomEdge(layer, minStep - layer.h, minStep);
                } else  if (layer.y + layer.h + translateY > 1.0f) {
                    // 下边触达画布边缘
                    return clampBottomEdge(layer, 1.0f - layer.y - layer.h, minStep);
                } else {
                    // 判断是否需要变化下边的距离
                    for (CollageLayer link : layer.partBottomLinkTopLayers) {
                        if (link.y + translateY < 0) {
                            // 联动的上边触达画布边缘
                            return clampBottomEdge(layer, -link.y, minStep);
                        } else if (link.h - translateY < minStep) {
                            // 联动的上边触达图片最小高度
                            return clampBottomEdge(layer, link.h - minStep, minStep);
                        }
                    }
                    for (CollageLayer link : layer.partBottomLinkBottomLayers) {
                        if (link.h + translateY < minStep) {
                            // 联动的下边触达图片最小高度
                            return clampBottomEdge(layer, minStep - link.h, minStep);
                        }else if (link.y + link.h + translateY > 1.0f) {
                            // 联动的下边触达画布边缘
                            return clampBottomEdge(layer, 1.0f - link.y - link.h, minStep);
                        }
                    }
                }
                return translateY;
            }
        });

        // Runs after construction, once the view may have a parent; if there is still no parent,
        // the handles are not attached by this runnable. As siblings in the parent they can extend
        // past this view's bounds, which is why layoutHandles works in parent coordinates.
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent == null) {
                    return;
                }
                parent.addView(leftHandle);
                parent.addView(topHandle);
                parent.addView(rightHandle);
                parent.addView(bottomHandle);
            }
        });
        
        // 添加点击事件
        topHandle.setClickable(true);
        rightHandle.setClickable(true);
        bottomHandle.setClickable(true);
    }

    /**
     * Hit test in this view's local coordinates against the given child's position and layout
     * size, using the first pointer only; an invisible child never counts as hit.
     */
    private boolean isTouchInView(MotionEvent event, View deleteIcon) {
        if (deleteIcon.getVisibility() != VISIBLE) {
            return false;
        }

        return event.getX(0) >= deleteIcon.getX() && event.getX(0) <= deleteIcon.getX() + deleteIcon.getLayoutParams().width
                && event.getY(0) >= deleteIcon.getY() && event.getY(0) <= deleteIcon.getY() + deleteIcon.getLayoutParams().height;
    }

    /**
     * Lays out all parts from the current layout size and layer; layer and layout params must be
     * non-null. Example: w 300, partWidth 10, margin 0, layer on the part at left only gives x 5
     * and content width 300 - 5 - 0 = 295.
     */
    public void updateLayout() {
        int w = getLayoutParams().width;
        int h = getLayoutParams().height;

        float x = layer.isPartLeft ? partWidth / 2 : margin;
        float y = layer.isPartTop ? partWidth / 2 : margin;
        float cw = layer.isPartRight ? w - x - partWidth / 2 : w - x - margin;
        float ch = layer.isPartBottom ? h - y - partWidth / 2 : h - y - margin;

        layoutIcons(w, h);
        layoutSelectedFrame(w, h);
        layoutContent(x, y, cw, ch);
        // Handles sit in the parent, so they are offset by this view's position; the view's own
        // rotation is not applied to them.
        layoutHandles(getX() + x, getY() + y, cw, ch);

        if (null != imageView) {
            // Passing the layer's stored rotation gives setLayerRotation a delta of 0, so this
            // reapplies the flips, aspect, radius and shape without turning the image again.
            setLayerRotation(layer.rotation);
            setHFlip(layer.isHFlip);
            setVFlip(layer.isVFlip);
            imageView.setAspect(layer.aspect);
            imageView.setRoundRadius(roundRadius);
            if (null != layer.shape) {
                SvgPath svgPath = SvgPathManager.getInstance().getSvgPath(layer.shape, layer.getShapeAssetPath(), layer.reverse);
                imageView.setSvgPath(svgPath);
            }
            // Only reversed shapes receive the part width.
            if (layer.reverse) {
                imageView.setPartWidth(partWidth);
            }
        }
    }

    /**
     * Sizes and places the content inside the insets computed by updateLayout; does nothing
     * without content or layer.
     */
    private void layoutContent(float x, float y, float cw, float ch) {
        if (null == contentView || null == layer) {
            return;
        }

        LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        if (null == params) {
            params = new LayoutParams(0, 0);
        }
        params.width = Math.round(cw);
        params.height = Math.round(ch);
        contentView.setLayoutParams(params);
        contentView.setX(x);
        contentView.setY(y);
    }

    /**
     * Delete at top-left, input at top-right, zoom at bottom-right; raising them in this order
     * leaves the delete icon on top where they overlap.
     */
    private void layoutIcons(int w, int h) {
        deleteIcon.setX(0);
        deleteIcon.setY(0);
        inputIcon.setX(w - iconSize);
        inputIcon.setY(0);
        zoomIcon.setX(w - iconSize);
        zoomIcon.setY(h - iconSize);
        bringChildToFront(zoomIcon);
        bringChildToFront(inputIcon);
        bringChildToFront(deleteIcon);
    }

    /**
     * Centers each handle on its content edge. Example with iconSize 60: the left handle is 30 by
     * 60, so x - 15 centers it on the edge and y + ch / 2 - 30 centers it vertically.
     */
    private void layoutHandles(float x, float y, float cw, float ch) {
        leftHandle.setX(x - halfIconSize / 2f);
        leftHandle.setY(y + ch / 2f - halfIconSize);
        topHandle.setX(x + cw / 2f - halfIconSize);
        topHandle.setY(y - halfIconSize / 2f);
        rightHandle.setX(x + cw - halfIconSize / 2f);
        rightHandle.setY(y + ch / 2f - halfIconSize);
        bottomHandle.setX(x + cw / 2f - halfIconSize);
        bottomHandle.setY(y + ch - halfIconSize / 2f);

        // Raises the handles in the parent above the cell views, which are also children of that
        // parent.
        leftHandle.bringToFront();
        topHandle.bringToFront();
        rightHandle.bringToFront();
        bottomHandle.bringToFront();
    }

    /**
     * On first call creates the image view, wires its listener and registers this cell for drag
     * events; every call then loads the image for the current layer.
     */
    public void setImagePath(String path, boolean isTemplatePath) {
        if (null == imageView) {
            setContentView(imageView = new CollageImageView(context));
            imageView.setOperationListener(new CollageImageView.OperationListener() {
                @Override
                public boolean onSingleTap(MotionEvent event) {
                    // 这里每次都进行操作，而进行判断操作放到使用者的监听中做
                    if (operationListener != null) {
                        // Single taps on the image are passed on as onContentMove with raw screen
                        // coordinates.
                        operationListener.onContentMove(CollageStickerView.this, event.getRawX(), event.getRawY());
                    }
                    return true;
                }

                @Override
                public void onMatrixChanged(Matrix previous, Matrix current) {
                    if (layer == null) {
                        return;
                    }

                    // Every matrix change of the image content is recorded as an undo operation
                    // for this layer.
                    CollageOperateManager.instance.addMatrixOperate(layer, previous, current);
                }

                @Override
                public void onLongPress(MotionEvent event) {
                    // 记住边框状态，拖拽结束后恢复
                    setTag(showBorder);
                    // Hides the border and handles while dragging; the saved tag restores them
                    // when the drag ends.
                    setShowBorderAndIcon(false);

                    // The cell passes itself as local state so each drop target can read the
                    // source from the event; the image is hidden so only the drag shadow is
                    // visible.
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(imageView);
                    imageView.startDrag(null, shadowBuilder, CollageStickerView.this, 0);
                    imageView.setVisibility(View.INVISIBLE);
                    imageView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                }
            });
            // Every cell with an image listens for drag events, so any of them can be a drop
            // target.
            setOnDragListener((v, event) -> onDrag(v, event));
        }
        imageView.loadImage(getLayer(), path, isTemplatePath);
    }

    /**
     * Handles drag events for this cell; isDragView is true when this cell is the one being
     * dragged, and only a drop on a different cell swaps content.
     */
    private boolean onDrag(View v, DragEvent event) {
        boolean isDragView = v == (View) event.getLocalState();
        Log.d("OKCollageStickerView", "isDragView:" + isDragView + " view:" + v);

        switch (event.getAction()) {
            //开始拖拽
            case DragEvent.ACTION_DRAG_STARTED:
                Log.d("OKCollageStickerView", "开始拖拽");
                break;
            //进入监听的view时
            case DragEvent.ACTION_DRAG_ENTERED:
                Log.d("OKCollageStickerView", "拖拽的view进入监听的view时");

                break;
            //在监听的view中移动
            case DragEvent.ACTION_DRAG_LOCATION:
                Log.d("OKCollageStickerView", "拖拽的view在监听view中的位置:x =" + event.getX() + ",y=" + event.getY());
                break;
            //离开监听的view时
            case DragEvent.ACTION_DRAG_EXITED:
                Log.d("OKCollageStickerView", "拖拽的view离开监听的view时");
                break;
            //释放拖拽的view
            case DragEvent.ACTION_DROP:
                CollageStickerView sourceView = (CollageStickerView) event.getLocalState();

                // 交换资源及矩阵
                if (!isDragView) {
                    if (layer != null && imageView != null && sourceView != null && sourceView.getLayer() != null && sourceView.imageView != null) {
                        // The matrices are copied before swapContent runs so the recorded
                        // operation holds the pre-swap states of both images.
                        Matrix startMatrix = new Matrix(sourceView.imageView.getContentMatrix());
                        Matrix endMatrix = new Matrix(imageView.getContentMatrix());

                        swapContent(sourceView, this);
                        CollageOperateManager.instance.addSwapOperate(sourceView.getLayer(), layer, startMatrix, endMatrix);
                    }
                }

                Log.d("OKCollageStickerView", "释放拖拽的view");
                break;
            //结束拖拽
            case DragEvent.ACTION_DRAG_ENDED:
                // ACTION_DRAG_ENDED reaches every listening cell, so each posts the same restore
                // of the source cell's border and image visibility.
                CollageStickerView parentView = (CollageStickerView) event.getLocalState();

                if (parentView != null && parentView.imageView != null) {
                    // The Boolean border state saved in onLongPress.
                    Object showBorder = parentView.getTag();
                    parentView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (showBorder != null) {
                                parentView.setShowBorderAndIcon((Boolean) showBorder);
                            }
                            parentView.imageView.setVisibility(VISIBLE);
                        }
                    });
                }

                Log.d("OKCollageStickerView", "结束拖拽");
            // After logging, the drag-ended case falls through into default, which does nothing.
            default:
                break;
        }
        return true;
    }

    /**
     * Applies frame spacing and corner radius, then relays out the layer. minStep is static, so
     * calling this on any cell changes the resize limit for every cell.
     */
    public void setFrame(CollageFrame collageFrame, float width, float height) {
        if (collageFrame == null || layer == null) {
            return;
        }

        // 计算区域放大的最小变化量
        minStep = CollageFrame.MAX_OVERALL + CollageFrame.MAX_PART + CollageStickerView.iconSize / 2f;
        margin = 0;
        partWidth = collageFrame.part;
        roundRadius = collageFrame.round;
        updateLayer(layer, width, height);
    }

    /**
     * Stores the layer and canvas size even when layout params are still missing, in which case it
     * stops before moving anything. Example: x 0.25, w 0.5 on an 800 pixel wide canvas gives x 200
     * and width 400.
     */
    public void updateLayer(CollageLayer layer, float width, float height) {
        if (layer == null) {
            return;
        }

        this.layer = layer;
        this.scaleX = width;
        this.scaleY = height;

        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        setX(layer.x * width);
        setY(layer.y * height);
        layoutParams.width = Math.round(layer.w * width);
        layoutParams.height = Math.round(layer.h * height);
        setLayoutParams(layoutParams);
        // Aspect is taken from the rounded pixel sizes, so later pinches keep this exact ratio.
        this.aspect = layoutParams.width / (float) layoutParams.height;
        updateLayout();
    }

    /**
     * Swaps images between two cells; a cell showing the add icon passes a null path and the add
     * flag, so an empty cell and a filled one trade places. Both paths and flags are read before
     * any load, so the second load still uses view1's old image.
     */
    public static void swapContent(CollageStickerView view1, CollageStickerView view2) {
        String path1 = view1.imageView.getImagePath();
        String path2 = view2.imageView.getImagePath();
        boolean showAdd1 = view1.imageView.showAddIcon, showAdd2 = view2.imageView.showAddIcon;

        view1.imageView.loadImage(view1.getLayer(), showAdd2 ? null : path2, showAdd2);
        if (view1.operationListener != null) {
            view1.operationListener.onImageChanged(showAdd2 ? null : path2);
        }
        view2.imageView.loadImage(view2.getLayer(), showAdd1 ? null : path1, showAdd1);
        if (view2.operationListener != null) {
            view2.operationListener.onImageChanged(showAdd1 ? null : path1);
        }
    }

    /**
     * The border is hidden only for the capture and then set back from the showBorder field.
     */
    public Bitmap getCollageBitmap() {
        if (imageView == null) {
            return null;
        }
        imageView.setShowBorder(false);
        Bitmap bitmap = BitmapUtil.getViewBitmap(imageView);
        imageView.setShowBorder(showBorder);
        return bitmap;
    }

    /**
     * Saves the captured image as a PNG in the cache temp directory, named by timestamp, and
     * recycles the bitmap afterwards; returns null when there is no image view.
     */
    public String getCollageImage() {
        Bitmap bitmap = getCollageBitmap();
        if (bitmap == null) {
            return null;
        }

        String path = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp();
        FileUtils.saveBitmapAsPng(bitmap, path);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return path;
    }

    /**
     * Content height as the layout height minus one icon size.
     */
    public float getContentH() {
        return getLayoutParams().height - iconSize;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Content width as the layout width minus one icon size.
     */
    public float getContentW() {
        return getLayoutParams().width - iconSize;
    }

    public CollageLayer getLayer() {
        return layer;
    }

    public OperationListener getOperationListener() {
        return operationListener;
    }

    /**
     * The view's top-left in parent coordinates offset by half an icon on each axis, ignoring
     * rotation.
     */
    public PointF getOriginalPoint() {
        return new PointF(getX() + halfIconSize, getY() + halfIconSize);
    }

    public TouchCallback getTouchCallback() {
        return touchCallback;
    }

    /**
     * Writes the flip into the layer first, so updateLayout reapplies it later, then to the image
     * if present.
     */
    public void setHFlip(boolean hFlip) {
        if (layer == null) {
            return;
        }
        layer.isHFlip = hFlip;
        if (imageView != null) {
            imageView.setHFlip(hFlip);
        }
    }

    /**
     * Stores the absolute angle on the layer but turns the image by the difference. Example:
     * stored 90 and new 180 calls rotateBy(90).
     */
    public void setLayerRotation(float rotation) {
        if (layer == null) {
            return;
        }
        float delta = rotation - layer.rotation;
        layer.rotation = rotation;
        if (imageView != null) {
            imageView.rotateBy(delta);
        }
    }

    /**
     * Posted so that layout params and position are set before center and layout are computed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                updateCenterFromMatrix();
                updateLayout();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, leaving the event unconsumed here, unless the cell can be selected, is
        // enabled and currently shows its border.
        if (!canSelect || !isEnabled()) {
            return false;
        }

        if (!showBorder) {
            return false;
        }

        // Maps the first pointer into parent coordinates through the view matrix; with one finger
        // pointer2 copies pointer1.
        tempPoints[0] = event.getX();
        tempPoints[1] = event.getY();
        getMatrix().mapPoints(tempPoints);
        pointer1.set(tempPoints[0], tempPoints[1]);
        if (event.getPointerCount() >= 2) {
            tempPoints[0] = event.getX(1);
            tempPoints[1] = event.getY(1);
            getMatrix().mapPoints(tempPoints);
            pointer2.set(tempPoints[0], tempPoints[1]);
        } else {
            pointer2.set(pointer1);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                touchDownPoint.set(event.getRawX(), event.getRawY());

                // 存储开始坐标
                startPosition.set(getX(), getY());
                // The position at which the view's center would sit on the parent's center.
                // Example: x 100, parent width 1000, center.x 250 gives 100 + 500 - 250 = 350, and
                // x 350 moves the center to 500.
                dragOffset.set(startPosition.x + ((ViewGroup) getParent()).getWidth() / 2f - center.x,
                        startPosition.y + ((ViewGroup) getParent()).getHeight() / 2f - center.y);

                // A press on the zoom icon starts corner mode, which rotates and scales about
                // center using the finger's distance and angle from it.
                if (isTouchInView(event, zoomIcon)) {
                    touchMode = 3;

                    startDistance = distance(center, pointer1);
                    startAngle = angleBetween(center, pointer1);
                    startRotation = getRotation();
                } else if (canDrag){
                    touchMode = 1;
                }

                if (touchCallback != null) {
                    touchCallback.onTouchStart(layer);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to two-finger mode when canScale is set, measuring from
                // the line between the fingers.
                if (canScale) {
                    touchMode = 2;

                    startDistance = distance(pointer1, pointer2);
                    startAngle = angleBetween(pointer1, pointer2);
                    startRotation = getRotation();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                applyTouchChange();
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger stops the transform; the remaining finger does not start
                // dragging until a new ACTION_DOWN.
                touchMode = 0;
                break;

            case MotionEvent.ACTION_UP:
                // Recomputes center from the final matrix so the next gesture scales and snaps
                // about the view's actual middle.
                updateCenterFromMatrix();

                long clickTime = System.currentTimeMillis();
                boolean doClick = false;
                // A tap is a drag-mode touch shorter than 200 ms that moved under 5 raw pixels in
                // each direction, with the last step under touchSlop.
                if (touchMode == 1
                        && clickTime - downTime < 200L
                        && Math.abs(event.getRawX() - touchDownPoint.x) < 5f
                        && Math.abs(event.getRawY() - touchDownPoint.y) < 5f
                        && Math.abs(pointer1.x - lastPoint.x) < touchSlop
                        && Math.abs(pointer1.y - lastPoint.y) < touchSlop) {
                    touchMode = 4;
                    doClick = true;
                } else {
                    if (touchCallback != null) {
                        // Any other release, including pinches and real drags, is reported as a
                        // drop.
                        touchCallback.onTouchDrop(layer);
                    }
                }

                if (doClick) {
                    if (isTouchInView(event, deleteIcon)) {
                        if (operationListener != null) operationListener.onDeleteIconClick(this);
                    } else if (isTouchInView(event, inputIcon)) {
                        if (operationListener != null) operationListener.onInputIconClick(this);
                    } else {
                        // A tap within 200 ms of the previous ACTION_UP is a double tap;
                        // lastClickTime is updated on every release, not only on taps.
                        if (clickTime - lastClickTime < 200) {
                            if (operationListener != null) operationListener.onContentDoubleTap(this);
                        } else {
                            if (operationListener != null) operationListener.onContentMove(this, event.getRawX(), event.getRawY());
                        }
                    }
                }
                touchMode = 0;
                lastClickTime = clickTime;
                if (touchCallback != null) {
                    touchCallback.onTouchEnd(layer);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                updateCenterFromMatrix();
                if (touchCallback != null) {
                    touchCallback.onTouchEnd(layer);
                }
                break;
        }

        // Saved after every event so the next move measures its delta from here.
        lastPoint.x = pointer1.x;
        lastPoint.y = pointer1.y;

        return true;
    }

    public void setVFlip(boolean vFlip) {
        if (layer == null) {
            return;
        }
        layer.isVFlip = vFlip;
        if (imageView != null) {
            imageView.setVFlip(vFlip);
        }
    }

    /**
     * A locked cell wiggles on each move instead of changing; touchCallback still receives the
     * move.
     */
    protected void applyTouchChange() {
        if (isLocked()) {
            AnimationUtil.startWiggle(this);
        } else {
            switch (touchMode) {
                case 1:
                    // startPosition follows the finger without snapping while applyPosition may
                    // snap the shown position, so moving past snapThreshold releases the snap.
                    float x = startPosition.x + (pointer1.x - lastPoint.x);
                    startPosition.x = x;
                    float y = startPosition.y + (pointer1.y - lastPoint.y);
                    startPosition.y = y;
                    applyPosition(x, y);
                    updateLayout();
                    onLayoutChanged();
                    break;
                case 2:
                    // Two-finger mode: rotation follows the change of the line's angle and scale
                    // the ratio of finger distances, both about their midpoint. Start values are
                    // replaced after each step, so every step is relative. Example: distance 100
                    // to 110 scales by 1.1.
                    updateCenter();
                    float scaleDistance = distance(pointer1, pointer2);
                    float scaleAngle = angleBetween(pointer1, pointer2);

                    // startRotation accumulates the unsnapped angle, so applyRotation can snap and
                    // later release without losing turns.
                    applyRotation(startRotation += scaleAngle - startAngle);
                    applyScale(scaleDistance / startDistance);
                    updateLayout();

                    startAngle = scaleAngle;
                    startDistance = scaleDistance;
                    onLayoutChanged();
                    break;
                case 3:
                    // Corner mode works like two-finger mode but about the stored center, with the
                    // zoom icon finger as the second point.
                    float distance = distance(center, pointer1);
                    float angle = angleBetween(center, pointer1);

                    applyRotation(startRotation += angle - startAngle);
                    applyScale(distance / startDistance);
                    updateLayout();
                    startAngle = angle;
                    startDistance = distance;
                    onLayoutChanged();
                    break;
            }
        }

        if (touchCallback != null) {
            touchCallback.onTouchMove(layer, snappedX, snappedY);
        }
    }

    /**
     * Angle in degrees of the vector from p2 to p1, between -180 and 180. Example: p1 (0, 10) and
     * p2 (0, 0) gives atan2(10, 0), which is 90.
     */
    private float angleBetween(PointF p1, PointF p2) {
        double delta_x = (p1.x - p2.x);
        double delta_y = (p1.y - p2.y);
        return (float) Math.toDegrees(Math.atan2(delta_y, delta_x));
    }

    /**
     * Straight-line distance between the two points, computed in double precision.
     */
    private float distance(PointF center, PointF point1) {
        double x = center.x - point1.x;
        double y = center.y - point1.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    private void onLayoutChanged() {
    }

    public boolean isCanSelect() {
        return canSelect;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    /**
     * Does nothing if the same view is already attached; removes the old content only when it is
     * this cell's child and adds the new one only when it has no parent.
     */
    public void setContentView(View view) {
        if (view != null && contentView == view && view.getParent() != null) {
            return;
        }

        if (contentView != null && contentView.getParent() == this) {
            removeView(contentView);
        }

        this.contentView = view;
        if (view != null && view.getParent() == null) {
            addView(view);
        }
    }

    public void setLock(boolean lock) {
        this.locked = lock;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Hides all handles, then shows the ones on sides marked isPart when the border is on and the
     * layer is not still. Alpha is set to 1 only when showing.
     */
    public void setShowBorderAndIcon(boolean showBorder) {
        if (showBorder) {
            setAlpha(1f);
        }

        this.showBorder = showBorder;

        leftHandle.setVisibility(INVISIBLE);
        topHandle.setVisibility(INVISIBLE);
        rightHandle.setVisibility(INVISIBLE);
        bottomHandle.setVisibility(INVISIBLE);
        if (showBorder && layer != null && !layer.still) {
            if (layer.isPartLeft) {
                leftHandle.setVisibility(VISIBLE);
            }
            if (layer.isPartTop) {
                topHandle.setVisibility(VISIBLE);
            }
            if (layer.isPartRight) {
                rightHandle.setVisibility(VISIBLE);
            }
            if (layer.isPartBottom) {
                bottomHandle.setVisibility(VISIBLE);
            }
        }

        if (imageView != null) {
            imageView.setShowBorder(this.showBorder);
        }
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    private void updateCenter() {
        // Midpoint of the two fingers, used as the pivot for two-finger scaling.
        center.set((pointer1.x + pointer2.x) / 2f, (pointer1.y + pointer2.y) / 2f);
    }

    private void updateCenterFromMatrix() {
        // Maps the center of the layout box through the view matrix to get the rotated view's
        // center in parent coordinates.
        tempPoints[0] = getLayoutParams().width / 2f;
        tempPoints[1] = getLayoutParams().height / 2f;
        getMatrix().mapPoints(tempPoints);
        center.set(tempPoints[0], tempPoints[1]);
    }

    /**
     * Reports icon clicks, taps, double taps and image changes to the screen that owns this cell.
     */
    public interface OperationListener {
        void onInputIconClick(CollageStickerView stickerView);

        void onImageChanged(String path);

        void onContentMove(CollageStickerView stickerView, float rawX, float rawY);

        void onContentDoubleTap(CollageStickerView stickerView);

        void onDeleteIconClick(CollageStickerView stickerView);
    }

    /**
     * onTouchStart fires on ACTION_DOWN, onTouchMove on each move, onTouchDrop on a release that
     * is not a tap, and onTouchEnd on every release and cancel.
     */
    public interface TouchCallback {
        void onTouchStart(CollageLayer layer);

        void onTouchMove(CollageLayer layer, boolean snappedX, boolean snappedY);

        void onTouchEnd(CollageLayer layer);

        void onTouchDrop(CollageLayer layer);
    }

    /**
     * Empty defaults for three callbacks; subclasses must still implement onImageChanged and
     * onDeleteIconClick.
     */
    public abstract static class OperationListenerAdapter implements CollageStickerView.OperationListener {

        @Override
        public void onInputIconClick(CollageStickerView stickerView) {
        }

        @Override
        public void onContentMove(CollageStickerView stickerView, float rawX, float rawY) {

        }

        @Override
        public void onContentDoubleTap(CollageStickerView stickerView) {

        }
    }
}
