/*
 * A FrameLayout that wraps one layer's content view in a border, a press overlay and three corner
 * control icons, and turns touch gestures into moves, pinch rotate-and-scale, and zoom-handle
 * rotate-and-scale. Each result is written back into the bound Layer. The view box is kept one
 * iconSize larger than the content in each dimension, so the icons, drawn half outside the
 * content, sit on its corners. bindLayer sizes and places the view from the layer and needs layout
 * params already set. After that, onTouchEvent records the gesture start, transformSticker applies
 * each move, and the release is sorted into delete, edit, tap or drag callbacks. Replace mode lays
 * a ReplacePlusIconView over the content and loads an image into it with Glide.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.layers.ImageLayer;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.layers.StyleLayer;
import prilaren.com.pack.bean.layers.TextLayer;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.util.AnimationUtil;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.view.ReplacePlusIconView;

public class StickerView extends FrameLayout {

    /**
     * Edge length of each square control icon in pixels. Content is inset by half of this on every
     * side. The icons sit at the view's corners, so each icon's center lands on a corner of the
     * content.
     */
    public static final int iconSize = ScreenUtil.dp2px(30.0f);
    /**
     * Smallest diagonal of the whole view box that applyScale still allows a shrink to reach.
     * Growing is never limited by it.
     */
    public static final int doubleIconSize = iconSize * 2;
    public static final int iconHalfSize = iconSize / 2;

    /**
     * Gesture state: 0 idle, 1 one-finger drag, 2 two-finger rotate and scale, 3 dragging the zoom
     * icon. A short tap in drag mode sets 4 just before the reset to 0 on release.
     */
    private int touchMode = 0;
    /**
     * When false, onTouchEvent ignores all touches and the icons and border stay hidden;
     * setShowBorderAndIcon sets it.
     */
    private boolean showBorder = true;
    private boolean canSelect = true;
    private boolean canDelete = true;
    private boolean locked = false;
    private long lastClickTime = 0;
    /**
     * While true, setReplaceState has hidden this sticker's border and icons and disabled every
     * StickerView in the same parent.
     */
    private boolean replacing; //是否替换图片中

    private ImageView deleteIcon;
    private ImageView editIcon;
    private ImageView zoomIcon;
    private View borderView;
    private View pressOverlay;

    private Layer layer;
    private ReplacePlusIconView replaceView;
    protected Context context;
    protected View contentView;
    private OperationListener operationListener;
    private TouchCallback touchCallback;

    /**
     * Per-axis and rotation snap results from the latest applyPosition and applyRotation;
     * onTransformed reports the two position flags after every move.
     */
    private boolean snappedX = false;
    private boolean snappedY = false;
    private boolean rotationSnapped = false;
    /**
     * Distance in pixels within which a dragged position is pulled onto dragOffset on that axis.
     */
    private static final float snapThreshold = ScreenUtil.dp2px(5.0f);

    /**
     * Sticker center mapped through this view's transform matrix. It is the fixed pivot for
     * scaling and the origin of the zoom-handle distance and angle. updateCenter and clampCenter
     * refresh it.
     */
    public PointF center = new PointF();
    /**
     * Finger positions mapped through getMatrix, so the rotation, scale and flip of this view do
     * not disturb them; with one pointer both hold the same point.
     */
    private PointF touchPoint1 = new PointF(), touchPoint2 = new PointF();
    private PointF lastTouch = new PointF();
    private float startDistance = 0f;
    private float startAngle = 0f;
    /**
     * View position accumulated during a drag; each move adds the finger delta to it, so it stays
     * ahead of snapping rather than reading back the snapped x and y.
     */
    private PointF startPosition = new PointF();
    /**
     * The view position at which the sticker center would meet the parent's center; drags snap to
     * it.
     */
    private PointF dragOffset = new PointF();
    /**
     * Running rotation in degrees, built from angle deltas and not wrapped to a range; it stays
     * unsnapped, so a finger can pull the sticker out of a 90-degree snap again.
     */
    private float startRotation;
    /**
     * Shared two-float buffer for point mapping, reused to avoid an allocation on every touch
     * event.
     */
    private float[] tmpPoints = new float[2];
    private PointF downRawPoint = new PointF();
    private long touchDownTime;
    private Matrix inverseMatrix = new Matrix();

    public StickerView(@NonNull Context context) {
        this(context, null);
    }

    public StickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Children are added as border, overlay, then icons; a content view added later goes above
        // them, which is why layoutIcons brings the icons back to the front.
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBorderView();
        initMaskView();
        initIcons();
    }

    /**
     * Places the icons so that, after this view's own flip scaling, delete still shows top-left,
     * edit top-right and zoom bottom-right. Each icon gets the same flip scale, which cancels the
     * parent's mirroring so the glyphs read normally. Example with only a horizontal flip: delete
     * is put at local (width - iconSize, 0), and scaleX -1 draws it at the left edge.
     */
    private void layoutIcons(int width, int height) {
        boolean hFlip = LayoutUtils.isFloatEqual(getScaleX(), -1f);
        boolean vFlip = LayoutUtils.isFloatEqual(getScaleY(), -1f);

        if (hFlip && vFlip) {
            deleteIcon.setX(width - iconSize);
            deleteIcon.setY(height - iconSize);

            editIcon.setX(0);
            editIcon.setY(height - iconSize);

            zoomIcon.setX(0);
            zoomIcon.setY(0);

            deleteIcon.setScaleX(-1);
            deleteIcon.setScaleY(-1);
            editIcon.setScaleX(-1);
            editIcon.setScaleY(-1);
            zoomIcon.setScaleX(-1);
            zoomIcon.setScaleY(-1);
        } else if (vFlip) {
            deleteIcon.setX(0);
            deleteIcon.setY(height - iconSize);

            editIcon.setX(width - iconSize);
            editIcon.setY(height - iconSize);

            zoomIcon.setX(width - iconSize);
            zoomIcon.setY(0);

            deleteIcon.setScaleX(1);
            deleteIcon.setScaleY(-1);
            editIcon.setScaleX(1);
            editIcon.setScaleY(-1);
            zoomIcon.setScaleX(1);
            zoomIcon.setScaleY(-1);
        } else if (hFlip) {
            deleteIcon.setX(width - iconSize);
            deleteIcon.setY(0);

            editIcon.setX(0);
            editIcon.setY(0);

            zoomIcon.setX(0);
            zoomIcon.setY(height - iconSize);

            deleteIcon.setScaleX(-1f);
            deleteIcon.setScaleY(1);
            editIcon.setScaleX(-1);
            editIcon.setScaleY(1);
            zoomIcon.setScaleX(-1);
            zoomIcon.setScaleY(1);
        } else {
            deleteIcon.setX(0);
            deleteIcon.setY(0);

            editIcon.setX(width - iconSize);
            editIcon.setY(0);

            zoomIcon.setX(width - iconSize);
            zoomIcon.setY(height - iconSize);

            deleteIcon.setScaleX(1);
            deleteIcon.setScaleY(1);
            editIcon.setScaleX(1);
            editIcon.setScaleY(1);
            zoomIcon.setScaleX(1);
            zoomIcon.setScaleY(1);
        }

        // The last call wins, so delete ends up topmost, then edit, then zoom, all above the
        // content and replace views.
        bringChildToFront(zoomIcon);
        bringChildToFront(editIcon);
        bringChildToFront(deleteIcon);
    }

    private void clampCenter() {
        // Pivot for a pinch: the midpoint of the two fingers, mapped back into the view's own
        // frame, clamped to the box 0..width by 0..height from the layout params, then mapped
        // forward again. Example with a 200 by 100 box: a local midpoint of (250, -10) becomes
        // (200, 0). The pivot never leaves the sticker.
        float x = (touchPoint1.x + touchPoint2.x) / 2f;
        float y = (touchPoint1.y + touchPoint2.y) / 2f;
        //恢复center缩放前的坐标
        getMatrix().invert(inverseMatrix);
        float[] p = new float[]{x, y};
        inverseMatrix.mapPoints(p);
        //钳制中心点坐标
        float w = getLayoutParams().width;
        // left and top hold the upper bounds (w, h) and right and bottom the lower bound 0; the
        // checks below use them that way.
        float h = getLayoutParams().height;
        float left = 0 + w, right = 0, top = 0 + h, bottom = 0;
        if (p[0] < right) {
            p[0] = right;
        } else if (p[0] > left) {
            p[0] = left;
        }
        if (p[1] < bottom) {
            p[1] = bottom;
        } else if (p[1] > top) {
            p[1] = top;
        }
        getMatrix().mapPoints(p);
        center.set(p[0], p[1]);
    }

    private void updateCenter() {
        // Maps the middle of the layout-param box through the view's transform matrix; it runs on
        // attach and at every release, after moves and scaling have shifted the box.
        tmpPoints[0] = getLayoutParams().width / 2f;
        tmpPoints[1] = getLayoutParams().height / 2f;
        getMatrix().mapPoints(tmpPoints);
        center.set(tmpPoints[0], tmpPoints[1]);
    }

    /**
     * Plain Euclidean distance; (0,0) and (3,4) give 5.
     */
    private float distance(PointF p1, PointF p2) {
        double x = p1.x - p2.x;
        double y = p1.y - p2.y;
        double sum = Math.pow(x, 2) + Math.pow(y, 2);
        return (float) (Math.sqrt(sum));
    }

    /**
     * Direction from pb to pa in degrees, in the range -180 to 180 from atan2. Screen y grows
     * downward, so a positive angle turns clockwise. Example: pa (0,10) with pb (0,0) gives 90.
     */
    private float angle(PointF pa, PointF pb) {
        double x = pa.x - pb.x;
        double y = pa.y - pb.y;
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    private void initBorderView() {
        borderView = new View(context);
        borderView.setBackground(getResources().getDrawable(R.drawable.frame_image_selected));
        addView(borderView);
    }

    private void initMaskView() {
        // Overlay that onTouchEvent shows only while a hidden layer is being moved; it starts
        // invisible.
        pressOverlay = new View(context);
        pressOverlay.setBackgroundColor(Color.parseColor("#604061FA"));
        pressOverlay.setVisibility(INVISIBLE);
        addView(pressOverlay);
    }

    /**
     * 初始化控制图标
     */
    private void initIcons() {
        // All three icons share one iconSize-square LayoutParams object, so changing it would
        // resize all of them.
        this.deleteIcon = new ImageView(context);
        editIcon = new ImageView(context);
        this.zoomIcon = new ImageView(context);

        LayoutParams layoutParams = new LayoutParams(iconSize, iconSize);
        deleteIcon.setLayoutParams(layoutParams);
        editIcon.setLayoutParams(layoutParams);
        zoomIcon.setLayoutParams(layoutParams);

        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.font_edit_delete));
        zoomIcon.setImageDrawable(getResources().getDrawable(R.drawable.image_edit_zoom));
        editIcon.setImageDrawable(getResources().getDrawable(R.drawable.font_edit_input));

        addView(deleteIcon);
        addView(zoomIcon);
        addView(editIcon);
    }

    /**
     * Hit-tests pointer 0, in this view's local coordinates, against the child's x/y and its
     * layout-param size, edges included. It reports a miss for an invisible child only when
     * showBorder is false; callers that care about visibility also check it.
     */
    private boolean isTouchInView(MotionEvent event, View view) {
        if (!showBorder && view.getVisibility() != View.VISIBLE) {
            return false;
        }
        float x = view.getX();
        float x2 = view.getX() + view.getLayoutParams().width;
        float y = view.getY();
        float y2 = view.getY() + view.getLayoutParams().height;

        if (event.getX(0) < x || event.getX(0) > x2 || event.getY(0) < y || event.getY(0) > y2) {
            return false;
        }
        return true;
    }

    /**
     * 应用显隐状态和icon状态
     */
    private void setShowBorderAndIconState(boolean isShow) {
        // Alpha is raised to 1 when showing and never lowered here. When shown and locked, only
        // the edit icon (holding the lock image) appears. Unlocked, delete and zoom appear, and
        // edit appears for text and style layers and for image layers with a non-empty
        // stickerName. Hiding turns off all icons and the border.
        if (isShow) {
            setAlpha(1f);
        }

        if (isShow) {
            if (locked) {
                deleteIcon.setVisibility(View.INVISIBLE);
                zoomIcon.setVisibility(View.INVISIBLE);
                editIcon.setVisibility(View.VISIBLE);
            } else {
                deleteIcon.setVisibility(View.VISIBLE);
                zoomIcon.setVisibility(View.VISIBLE);

                if (layer != null && (layer instanceof TextLayer || layer instanceof StyleLayer)) {
                    editIcon.setVisibility(View.VISIBLE);
                } else if (layer != null && layer instanceof ImageLayer && !TextUtils.isEmpty(layer.stickerName)) {
                    editIcon.setVisibility(View.VISIBLE);
                } else {
                    editIcon.setVisibility(View.INVISIBLE);
                }
            }
            borderView.setVisibility(View.VISIBLE);
        } else {
            deleteIcon.setVisibility(INVISIBLE);
            zoomIcon.setVisibility(INVISIBLE);
            editIcon.setVisibility(INVISIBLE);
            borderView.setVisibility(INVISIBLE);
        }

    }

    /**
     * Lets the bound layer read back this view's state; it does nothing before bindLayer.
     */
    private void notifyLayerChanged() {
        if (layer != null) {
            layer.onChange(this);
        }
    }

    /**
     * Snaps to the nearest multiple of 90 when within 0.08 of a quarter turn, which is 7.2
     * degrees. Example: 86 gives 86/90 = 0.956, which is 0.044 from 1, so 90 is applied; 80 gives
     * 0.889, 0.111 away, so 80 stays. It needs a bound layer.
     */
    private void applyRotation(float rot) {
        float rotPan = rot / 90f;
        int rotPanRound = Math.round(rotPan);
        if (Math.abs(rotPan - rotPanRound) < 0.08f) {
            rot = rotPanRound * 90;
            if (!rotationSnapped) {
                rotationSnapped = true;
            }
        } else {
            rotationSnapped = false;
        }
        super.setRotation(rot);
        layer.onChangeRotation(rot);
    }

    /**
     * Only in drag mode, each axis separately snaps to dragOffset when within snapThreshold; in
     * the scale modes both flags clear. The layer gets the content's top-left, which is the view
     * position plus half an icon.
     */
    private void applyPosition(float x, float y) {
        if (touchMode == 1 && Math.abs(x - dragOffset.x) < snapThreshold) {
            x = dragOffset.x;
            if (!snappedX) {
                snappedX = true;
            }
        } else {
            snappedX = false;
        }
        super.setX(x);

        if (touchMode == 1 && Math.abs(y - dragOffset.y) < snapThreshold) {
            y = dragOffset.y;
            if (!snappedY) {
                snappedY = true;
            }
        } else {
            snappedY = false;
        }

        super.setY(y);
        layer.onChangeXY(x + iconHalfSize, y + iconHalfSize);
    }

    private boolean applyScale(float scale) {
        // Scales the view width by the factor and derives the height from the layer's aspect ratio
        // applied to the content only, so the icon padding stays fixed. Example with iconSize 30
        // px and a 200x100 layer in a 230x130 box, scale 1.5: width 345, height (345 - 30) / 2 +
        // 30 = 187.5, stored as 188. It returns false, changing nothing, only when shrinking would
        // make the diagonal smaller than doubleIconSize.
        FrameLayout.LayoutParams lp = (LayoutParams) getLayoutParams();

        float ratio = ((float) layer.width / layer.height);
        float newWidth = (float) lp.width * scale;
        float newHeight = (newWidth - iconSize) / ratio + iconSize;

        double diagonal = Math.sqrt(Math.pow(newWidth, 2) + Math.pow(newHeight, 2));

        if (scale < 1f && diagonal < doubleIconSize) {
            return false;
        }

        // Keeps center fixed: the gap from center to the left edge grows by the scale, and the
        // vertical gap by the actual height ratio. Example: center.x 200, getX 100, scale 1.5
        // gives 200 - 150 = 50.
        float newX = center.x - (center.x - getX()) * scale;
        float newY = center.y - (center.y - getY()) * newHeight / lp.height;
        applyPosition(newX, newY);

        lp.width = Math.round(newWidth);
        lp.height = Math.round(newHeight);

        // The layer is told the content size without the icon padding, matching what bindLayer
        // added.
        layer.onChangeSize(lp.width - iconSize, lp.height - iconSize);
        setLayoutParams(lp);

        return true;
    }

    private void layoutBorder(int width, int height) {
        // Border and overlay reach 5 px past the content on every side: the content size plus 10,
        // offset to half an icon minus 5. The two views share one LayoutParams object.
        FrameLayout.LayoutParams lp = (LayoutParams) borderView.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(0, 0);
        }

        lp.width = width - iconSize + 10;
        lp.height = height - iconSize + 10;
        borderView.setLayoutParams(lp);
        borderView.setX(iconHalfSize - 5);
        borderView.setY(iconHalfSize - 5);

        pressOverlay.setLayoutParams(lp);
        pressOverlay.setX(iconHalfSize - 5);
        pressOverlay.setY(iconHalfSize - 5);
    }

    private void layoutContent(int width, int height) {
        // The content fills the view box minus the icon padding and is inset by half an icon, so
        // the corner icons are centered on its corners.
        if (contentView == null) {
            return;
        }

        int contentW = width - iconSize;
        int contentH = height - iconSize;

        FrameLayout.LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(0, 0);
        }
        lp.width = contentW;
        lp.height = contentH;
        contentView.setLayoutParams(lp);
        contentView.setX(iconHalfSize);
        contentView.setY(iconHalfSize);
    }

    /**
     * 把layer的属性值应用到贴纸上
     */
    public void bindLayer(Layer layer, float templateWidth, float templateHeight) {
        // Scale types 1, 4 and 5 are first fitted into the icon-padded frame, then rewritten to
        // type 2, so binding the same layer again does not shrink it twice. Afterwards the view
        // box is placed so the content's top-left is layer.x/y. If the layout params are still
        // null, the layer is already changed but the view is not placed.
        if (layer == null) {
            return;
        }
        this.layer = layer;

        if (layer.stickerScaleType == 1) {
            layer.stickerScaleType = 2;
            int w = layer.width;
            int h = layer.height;
            float ratio = (float) w / h;
            // A layer wider than the template ratio loses iconSize from its width; its height is
            // derived and it is centered vertically within originHeight. Otherwise the height
            // loses iconSize. Example with iconSize 30 px: 300x150 in a square template becomes
            // 270x135, with x moved 15 and y centered.
            if (ratio > templateWidth / templateHeight) {
                layer.x += iconHalfSize;
                layer.width = w - StickerView.iconSize;
                layer.height = (int) (layer.width / ratio);
                layer.y += (layer.originHeight - layer.height) / 2f;
            } else {
                layer.y += iconHalfSize;
                layer.height = h - StickerView.iconSize;
                layer.width = (int) (layer.height * ratio);
                layer.x += (layer.originWidth - layer.width) / 2f;
            }
            // Halves the fitted size about its center: a quarter of the size is added to x and y
            // first. Example: width 270 moves x by 67.5 and ends at 135.
            layer.x += layer.width / 4f;
            layer.y += layer.height / 4f;
            layer.width /= 2;
            layer.height /= 2;
        } else if (layer.stickerScaleType == 4) {
            layer.stickerScaleType = 2;
            int w = layer.width;
            int h = layer.height;
            float ratio = (float) w / h;
            if (ratio > templateWidth / templateHeight) {
                layer.x += iconHalfSize;
                layer.width = w - StickerView.iconSize;
                layer.height = (int) (layer.width / ratio);
                layer.y += (layer.originHeight - layer.height) / 2f;
            } else {
                layer.y += iconHalfSize;
                layer.height = h - StickerView.iconSize;
                layer.width = (int) (layer.height * ratio);
                layer.x += (layer.originWidth - layer.width) / 2f;
            }
        } else if (layer.stickerScaleType == 5) {
            layer.stickerScaleType = 2;
            int w = layer.width;
            int h = layer.height;
            float ratio = (float) w / h;
            if (ratio > templateWidth / templateHeight) {
                layer.x += iconHalfSize;
                layer.width = w - StickerView.iconSize;
                layer.height = (int) (layer.width / ratio);
                layer.y += (layer.originHeight - layer.height) / 2f;
            } else {
                layer.y += iconHalfSize;
                layer.height = h - StickerView.iconSize;
                layer.width = (int) (layer.height * ratio);
                layer.x += (layer.originWidth - layer.width) / 2f;
            }
            // Shrinks to seven-eighths about the center, using integer division before the
            // multiply. Example: width 270 moves x by 16.875 and becomes 270 / 8 * 7 = 33 * 7 =
            // 231.
            layer.x += layer.width / 16f;
            layer.y += layer.height / 16f;
            layer.width = layer.width / 8 * 7;
            layer.height = layer.height / 8 * 7;
        }

        FrameLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
        if (lp == null) {
            return;
        }

        // The view origin sits half an icon above and left of the layer's content position.
        super.setX(layer.x - iconHalfSize);
        super.setY(layer.y - iconHalfSize);


        lp.width = layer.width + iconSize;
        lp.height = layer.height + iconSize;

        setLayoutParams(lp);
        // The layer's rotation is applied unsnapped, without calling onChangeRotation back into
        // the layer.
        super.setRotation(layer.rotation);

        // Only a true flag changes the scale; a false flag leaves the view's current scale as it
        // is.
        if (layer.isVFlip) {
            setScaleY(-1);
        }

        if (layer.isHFlip) {
            setScaleX(-1);
        }

        refreshLayout();
        // Posted to run after the current UI-thread work. Layer change and onTouchStarted fire
        // then, and again 100 ms later.
        post(new Runnable() {
            @Override
            public void run() {
                notifyLayerChanged();
                if (touchCallback != null) {
                    touchCallback.onTouchStarted(layer);
                }
                if (touchCallback != null) {
                    touchCallback.onTouchStarted(layer);
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyLayerChanged();
                        if (touchCallback != null) {
                            touchCallback.onTouchStarted(layer);
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * @param zoomable 是否可以缩放
     */
    public void setReplaceState(boolean replace, boolean zoomable, String replacePath) {
        // Entering replace mode hides this sticker's border and icons and disables every
        // StickerView under the same parent, this one included. The parent must be a non-null
        // ViewGroup. Leaving replace mode reverses the enabling and either restores the plus icon
        // or removes the replace view.
        this.replacing = replace;

        setShowBorderAndIcon(!replacing);
        ViewGroup vgContainer = (ViewGroup) this.getParent();
        for (int i = 0; i < vgContainer.getChildCount(); i++) {
            View view = vgContainer.getChildAt(i);
            if(view instanceof StickerView) {
                ((StickerView)view).setEnabled(!replacing);
            }
        }

        if (replacing) {
            if (replaceView == null) {
                replaceView = new ReplacePlusIconView(context);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(iconHalfSize, iconHalfSize, iconHalfSize, iconHalfSize);
                addView(replaceView, layoutParams);
            }
            // Only plus-capable layers honor the caller's zoomable flag; others always get a
            // zoomable replace view.
            if (layer != null && layer.showPlus) {
                replaceView.setX(iconHalfSize);
                replaceView.setY(iconHalfSize);
                replaceView.setZoomable(zoomable);
            } else {
                replaceView.setZoomable(true);
            }
            replaceView.setShowPlusIcon(false);
            replaceView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = CanvasSize.MAX_SIZE;
            // Decodes the path to a bitmap bounded by CanvasSize.MAX_SIZE in both dimensions, off
            // the UI thread, and delivers it to the target below.
            Glide.with(context)
                    .asBitmap()
                    .load(replacePath)
                    .into(new CustomTarget<Bitmap>(size, size) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (replaceView != null) {
                                // The first bitmap delivered becomes the mask; later loads replace
                                // only the displayed image.
                                if (replaceView.getMask() == null) {
                                    replaceView.setMask(resource);
                                }
                                replaceView.setImageBitmap(resource.isRecycled() ? null : resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else {
            if (replaceView != null) {
                if (layer != null && layer.showPlus) {
                    // The plus icon offsets are fractions of the layer's content size, measured
                    // from the content's top-left.
                    replaceView.setX(iconHalfSize + layer.sprOffsetX * layer.width);
                    replaceView.setY(iconHalfSize + layer.sprOffsetY * layer.height);
                    replaceView.setZoomable(false);
                    replaceView.setShowPlusIcon(true);
                    replaceView.setScaleType(ImageView.ScaleType.CENTER);
                    replaceView.setImageResource(R.drawable.icon_templates_add);
                } else {
                    removeView(replaceView);
                    replaceView = null;
                }
            }
        }
    }

    /**
     * 直接设置x和y值
     */
    public void setPositionXY(float x, float y) {
        // Takes the content's top-left rather than the view origin, with no snapping; it needs a
        // bound layer.
        super.setX(x - iconHalfSize);
        super.setY(y - iconHalfSize);

        layer.onChangeXY(x, y);
    }

    public float getContentH() {
        // Content size read from the layout params minus the icon padding, so it is unrotated and
        // unscaled.
        return getLayoutParams().height - iconSize;
    }

    public View getContentView() {
        return contentView;
    }

    public float getContentW() {
        return getLayoutParams().width - iconSize;
    }

    public Layer getLayer() {
        return layer;
    }

    public OperationListener getOperationListener() {
        return operationListener;
    }

    /**
     * 获取原始位置坐标
     */
    public PointF getOriginalPoint() {
        // Content top-left in the parent, from the view position; rotation and flip are not
        // applied.
        return new PointF(getX() + iconHalfSize, getY() + iconHalfSize);
    }

    public String getReplaceImage() {
        // Renders the replace view as drawn, saves it as a PNG named by a timestamp in the cache's
        // temp folder, and returns that path. It returns null when there is no replace view or
        // rendering yields no bitmap.
        if (replaceView == null) {
            return null;
        }
        Bitmap bitmap = BitmapUtil.viewToBitmap(replaceView);
        if (bitmap == null) {
            return null;
        }
        String path = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp();
        FileUtils.saveBitmapAsPng(bitmap, path);
        return path;
    }

    public TouchCallback getTouchCallback() {
        return touchCallback;
    }

    public void flipHorizontal(boolean h) {
        if (layer == null) {
            return;
        }

        // The flag goes to the layer first; layoutIcons then reads the new scale so the icons keep
        // their screen corners.
        layer.isHFlip = h;
        if (h) {
            setScaleX(-1);
        } else {
            setScaleX(1);
        }

        layoutIcons(getLayoutParams().width, getLayoutParams().height);

        post(new Runnable() {
            @Override
            public void run() {
                notifyLayerChanged();
                if (touchCallback != null) {
                    touchCallback.onTouchStarted(layer);
                }
            }
        });
    }

    public void applyLayerRotation(float rot) {
        if (layer == null) {
            return;
        }

        // Uses View.setRotation rather than applyRotation, so there is no 90-degree snapping and
        // no onChangeRotation; the layer's rotation field is set directly instead.
        layer.rotation = rot;
        setRotation(rot);

        post(new Runnable() {
            @Override
            public void run() {
                notifyLayerChanged();
                if (touchCallback != null) {
                    touchCallback.onTouchStarted(layer);
                }
            }
        });
    }

    public void flipVertical(boolean v) {
        if (layer == null) {
            return;
        }

        layer.isVFlip = v;
        if (v) {
            setScaleY(-1);
        } else {
            setScaleY(1);
        }

        layoutIcons(getLayoutParams().width, getLayoutParams().height);

        post(new Runnable() {
            @Override
            public void run() {
                notifyLayerChanged();
                if (touchCallback != null) {
                    touchCallback.onTouchStarted(layer);
                }
            }
        });
    }

    protected void transformSticker() {
        // A locked sticker plays a wiggle and does not move, but onTransformed still fires. Mode 1
        // moves by the finger's step since the last event. Modes 2 and 3 turn the change in angle
        // and distance into rotation and scale around center. Mode 0 or 4 changes nothing.
        if (locked) {
            AnimationUtil.startWiggle(this);
        } else {
            switch (touchMode) {
                case 1: //拖动
                    // lastTouch is refreshed at the end of every touch event, so this is a
                    // per-event step, not a total since the finger went down.
                    float newX = startPosition.x + (touchPoint1.x - lastTouch.x);
                    startPosition.x = newX;
                    float newY = startPosition.y + (touchPoint1.y - lastTouch.y);
                    startPosition.y = newY;
                    applyPosition(newX, newY);
                    refreshLayout();
                    notifyLayerChanged();
                    break;
                case 2: //双指缩放旋转移动
                    clampCenter();
                    float newDis = distance(touchPoint1, touchPoint2);
                    float newAngle = angle(touchPoint1, touchPoint2);

                    // Adds only the angle change since the previous move, then stores the new
                    // angle, so rotation follows the finger pair incrementally.
                    startRotation = startRotation + (newAngle - startAngle);
                    applyRotation(startRotation);

                    // The scale factor is relative to the width at the last accepted step.
                    // Example: startDistance 100 and newDis 110 give 1.1 of the current width. A
                    // refused shrink leaves startDistance unchanged, so the next factor is still
                    // measured from where shrinking stopped.
                    boolean scaled = applyScale(newDis / startDistance);
                    refreshLayout();

                    startAngle = newAngle;
                    if (scaled) {
                        startDistance = newDis;
                    }
                    notifyLayerChanged();
                    break;
                case 3: //拖动zoom改变旋转和缩放
                    // The pivot is center as last updated; applyScale keeps it fixed, so it stays
                    // valid through the whole handle drag.
                    float newDis1 = distance(center, touchPoint1);
                    float newAngle1 = angle(center, touchPoint1);
                    startRotation = startRotation + (newAngle1 - startAngle);
                    applyRotation(startRotation);
                    boolean scaled1 = applyScale(newDis1 / startDistance);
                    refreshLayout();
                    startAngle = newAngle1;
                    if (scaled1) {
                        startDistance = newDis1;
                    }
                    notifyLayerChanged();
                    break;
            }
        }

        if (touchCallback != null) {
            touchCallback.onTransformed(layer, snappedX, snappedY);
        }
    }

    public boolean isCanSelect() {
        return canSelect;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Deferred to the next UI loop turn, by which time the parent has applied the layout
        // params that updateCenter and refreshLayout read.
        post(new Runnable() {
            @Override
            public void run() {
                updateCenter();
                refreshLayout();
            }
        });
    }

    /**
     * Consumes every event only while selectable, enabled and showing its border; otherwise it
     * returns false so touches reach what lies behind. Events advance the state in touchMode, and
     * lastTouch is updated for every handled event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSelect || !isEnabled()) {
            return false;
        }
        if (!showBorder) {
            return false;
        }

        tmpPoints[0] = event.getX();
        tmpPoints[1] = event.getY();
        getMatrix().mapPoints(tmpPoints);//数组中下标为0跟下标为1的数值会分别变为x与y
        touchPoint1.set(tmpPoints[0], tmpPoints[1]);//左上为（0，0）
        if (event.getPointerCount() >= 2) {
            tmpPoints[0] = event.getX(1);
            tmpPoints[1] = event.getY(1);
            getMatrix().mapPoints(tmpPoints);
            touchPoint2.set(tmpPoints[0], tmpPoints[1]);
        } else {
            // With one pointer both points are equal, so the pinch midpoint is just that finger.
            touchPoint2.set(touchPoint1);
        }
        {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: //0
                    touchDownTime = System.currentTimeMillis();
                    downRawPoint.set(event.getRawX(), event.getRawY());
                    startPosition.set(getX(), getY());
                    // dragOffset is the view position that would put center on the parent's
                    // center. Example: parent width 1000 gives offsetX 500; with view x 100 and
                    // center.x 250 it is 350, and at x 350 center.x would be 500.
                    float offsetX = ((ViewGroup) getParent()).getWidth() / 2f;
                    float offsetY = ((ViewGroup) getParent()).getHeight() / 2f;
                    dragOffset.set(startPosition.x + offsetX - center.x, startPosition.y + offsetY - center.y);
                    // Only a press on the zoom icon starts handle mode with a reference distance
                    // and angle from center. Any other press, even on delete or edit, starts a
                    // drag; taps are sorted out on release.
                    if (isTouchInView(event, zoomIcon)) {
                        touchMode = 3;
                        startDistance = distance(center, touchPoint1);
                        startAngle = angle(center, touchPoint1);
                        startRotation = getRotation();
                    } else {
                        touchMode = 1;
                    }
                    if (touchCallback != null) {
                        touchCallback.onTouchStarted(layer);
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP: //6
                    // Lifting one of two fingers ends the gesture at mode 0, so the finger still
                    // down does nothing until a fresh press.
                    if (touchCallback != null && touchMode == 2) {
                        touchCallback.onZoomEnded(layer);
                    }
                    touchMode = 0;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN: //5
                    // A second finger always switches to pinch mode, even during a handle drag,
                    // and takes new reference values between the two fingers.
                    touchMode = 2;
                    startDistance = distance(touchPoint1, touchPoint2);
                    startAngle = angle(touchPoint1, touchPoint2);
                    startRotation = getRotation();
                    break;

                case MotionEvent.ACTION_MOVE:
                    //按下后短时间内的微小移动不处理
                    boolean isClickMove = (System.currentTimeMillis() - touchDownTime < 200)
                            && (Math.abs(event.getRawX() - downRawPoint.x) < 5f)
                            && (Math.abs(event.getRawY() - downRawPoint.y) < 5f);
                    // Moves within 200 ms and 5 raw pixels of the press are dropped so a tap does
                    // not nudge the sticker. lastTouch still advances during them, so that motion
                    // is lost rather than applied later.
                    if (!isClickMove) {
                        // While transforming, border and icons hide, and a hidden layer shows the
                        // press overlay instead.
                        if (showBorder) {
                            if (isLayerHidden()) { //图层隐藏
                                pressOverlay.setVisibility(VISIBLE);
                            }
                            if (borderView.getVisibility() == VISIBLE) {
                                setShowBorderAndIconState(false);
                            }
                        }
                        transformSticker();
                        invalidate();
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // A cancel restores center and visuals and ends the touch, but reports no tap
                    // and no onLayerReleased.
                    updateCenter();
                    if (isLayerHidden()) { //图层隐藏
                        pressOverlay.setVisibility(INVISIBLE);
                    }

                    if (showBorder) {
                        if (borderView.getVisibility() != VISIBLE) {
                            setShowBorderAndIconState(true);
                        }
                    }
                    if (touchCallback != null) {
                        touchCallback.onTouchEnded(layer);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // center is recomputed because the gesture may have moved, scaled or rotated
                    // the box.
                    updateCenter();
                    long newClickTime = System.currentTimeMillis();
                    long pressDeltaTime = newClickTime - touchDownTime;
                    int threshold = 5;
                    // A tap is a press under 200 ms that moved less than 5 raw pixels, and it
                    // counts only in drag mode, so it never comes from a handle drag or a pinch.
                    // Delete also requires the icon visible and canDelete.
                    boolean isStickerMode = (pressDeltaTime < 200)
                            && (Math.abs(event.getRawX() - downRawPoint.x) < threshold)
                            && (Math.abs(event.getRawY() - downRawPoint.y) < threshold);
                    if (touchMode == 1 && isStickerMode) { //拖动模式松手
                        touchMode = 4;
                        if(isTouchInView(event, deleteIcon) && deleteIcon.getVisibility() == View.VISIBLE) { //点击了删除按钮
                            if(canDelete) {
                                if (operationListener != null) {
                                    operationListener.onDelete(this);
                                }
                            }
                        } else if(isTouchInView(event, editIcon)) { //点击了编辑按钮
                            if (operationListener != null) {
                                operationListener.onEdit(this);
                            }
                        } else {    //点击了贴纸区域
                            // An up within 200 ms of the previous up reports onTap; otherwise
                            // onDrag gets the raw screen point. Example: ups at 1000 ms and 1150
                            // ms are 150 ms apart, so onTap. lastClickTime is set on every
                            // release, taps or not.
                            if((newClickTime - lastClickTime) < 200) {
                                if(operationListener != null) {
                                    operationListener.onTap(this);
                                }
                            } else {
                                if(operationListener != null) {
                                    operationListener.onDrag(this, event.getRawX(), event.getRawY());
                                }
                            }
                        }
                    } else {
                        if (touchCallback != null) {
                            // After a non-tap release, onZoomEnded fires only if the finger ends
                            // over the zoom icon's area, then onLayerReleased always follows.
                            if (isTouchInView(event, zoomIcon)) {
                                touchCallback.onZoomEnded(layer);
                            }
                            touchCallback.onLayerReleased(layer);
                        }
                    }
                    touchMode = 0;

                    if (isLayerHidden()) { //图层隐藏
                        pressOverlay.setVisibility(INVISIBLE);
                    }

                    if (showBorder) {
                        if (borderView.getVisibility() != VISIBLE) {
                            setShowBorderAndIconState(true);
                        }
                    }
                    lastClickTime = newClickTime;

                    if (touchCallback != null) {
                        touchCallback.onTouchEnded(layer);
                    }
                    break;
            }
        }
        // Saved for the next move's drag step.
        lastTouch.x = touchPoint1.x;
        lastTouch.y = touchPoint1.y;
        return true;
    }

    public boolean isLayerHidden() {
        return layer != null && layer.isHide;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    public void setContentView(View view) {
        // Re-setting the same attached view is a no-op. The old view is removed only if this is
        // its parent, and the new one is added only if it has no parent. It is added last, so a
        // later refreshLayout brings the icons back above it.
        if (view != null && contentView == view && view.getParent() != null) {
            return;
        }

        if (contentView != null) {
            if (contentView.getParent() == this) {
                removeView(contentView);
            }
        }
        this.contentView = view;
        if (view != null) {
            if (view.getParent() == null) {
                addView(view);
            }
        }
    }

    public void setHide(boolean hide) {
        if (layer == null) { //layer为null的时候不能隐藏
            return;
        }
        // The border is forced visible even though the icons may stay hidden; the flag is read as
        // isLayerHidden during touches.
        layer.isHide = hide;
        borderView.setVisibility(View.VISIBLE);
    }

    public void setLock(boolean lock) {
        // Sets icon visibility and the edit image directly. Locked shows only the lock image in
        // the edit slot. Unlocked picks the input image for text and style layers and the rotate
        // image for image layers with a stickerName, and hides edit for anything else.
        this.locked = lock;
        if (lock) {
            deleteIcon.setVisibility(View.INVISIBLE);
            zoomIcon.setVisibility(View.INVISIBLE);

            editIcon.setImageDrawable(getResources().getDrawable(R.drawable.images_edit_lock));
            editIcon.setVisibility(View.VISIBLE);
        } else {
            deleteIcon.setVisibility(View.VISIBLE);
            zoomIcon.setVisibility(View.VISIBLE);

            if (layer != null && (layer instanceof TextLayer || layer instanceof StyleLayer)) {
                editIcon.setImageDrawable(getResources().getDrawable(R.drawable.font_edit_input));
                editIcon.setVisibility(View.VISIBLE);
            } else if (layer != null && layer instanceof ImageLayer && !TextUtils.isEmpty(layer.stickerName)) {
                editIcon.setImageDrawable(getResources().getDrawable(R.drawable.font_edit_rotate));
                editIcon.setVisibility(View.VISIBLE);
            } else {
                editIcon.setVisibility(View.INVISIBLE);
            }
        }
        borderView.setVisibility(View.VISIBLE);
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * 设置border and icon是否显示
     */
    public void setShowBorderAndIcon(boolean show) {
        // The flag also gates onTouchEvent. When showing, the edit icon gets the image matching
        // the lock state and layer kind; other layers keep their previous image, which stays
        // hidden.
        this.showBorder = show;
        setShowBorderAndIconState(show);
        if (show) {
            if (locked) {
                editIcon.setImageDrawable(getResources().getDrawable(R.drawable.images_edit_lock));
            } else {
                if (layer != null && (layer instanceof TextLayer || layer instanceof StyleLayer)) {
                    editIcon.setImageDrawable(getResources().getDrawable(R.drawable.font_edit_input));
                } else if (layer != null && layer instanceof ImageLayer && !TextUtils.isEmpty(layer.stickerName)) {
                    editIcon.setImageDrawable(getResources().getDrawable(R.drawable.font_edit_rotate));
                }
            }
        }
    }

    /**
     * replaceView是否显示
     */
    public void setShowReplacePlus(ResultCallback<Layer> listener) {

        // Without showPlus, the replace view is removed unless replace mode is active. With it,
        // the plus icon is created if needed and set non-zoomable, and a click reports the layer
        // to the listener. Its position is set after a post, using offsets that are fractions of
        // the layer size; each call replaces the click listener.
        if (layer == null) {
            return;
        }

        if (!layer.showPlus) {
            if (!replacing) {
                if (replaceView != null) {
                    removeView(replaceView);
                    replaceView = null;
                }
            }
            return;
        }

        if (replaceView == null) {
            replaceView = new ReplacePlusIconView(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(iconHalfSize, iconHalfSize, iconHalfSize, iconHalfSize);
            addView(replaceView, layoutParams);
        }
        post(new Runnable() {
            @Override
            public void run() {
                replaceView.setX(iconHalfSize + layer.sprOffsetX * layer.width);
                replaceView.setY(iconHalfSize + layer.sprOffsetY * layer.height);
            }
        });
        replaceView.setScaleType(ImageView.ScaleType.CENTER);
        replaceView.setImageResource(R.drawable.icon_templates_add);
        replaceView.setZoomable(false);
        replaceView.setShowPlusIcon(true);

        replaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(layer);
                }
            }
        });
    }

    public void setStickerRotation(float rotation) {
        // Bypasses the 90-degree snap in applyRotation but still informs the layer; it needs a
        // bound layer.
        super.setRotation(rotation);
        layer.onChangeRotation(rotation);
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    /**
     * 同步布局
     */
    public void refreshLayout() {
        // Lays out icons, border and content from the layout-param size, which must already be
        // set; each transform step calls it.
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;

        layoutIcons(width, height);
        layoutBorder(width, height);
        layoutContent(width, height);
    }


    /**
     * onTouchStarted fires on press and also after binding, flips and rotation changes, so it
     * cannot be used to detect real touches alone.
     */
    public interface TouchCallback {

        void onLayerReleased(Layer layer);

        void onTouchEnded(Layer layer);

        void onTouchStarted(Layer layer);

        void onTransformed(Layer layer, boolean snappedX, boolean snappedY);

        void onZoomEnded(Layer layer);
    }

    public interface OperationListener {
        void onDelete(StickerView stickerView);

        void onEdit(StickerView stickerView);

        void onTap(StickerView stickerView);

        void onDrag(StickerView stickerView, float rawX, float rawY);
    }

    /**
     * Empty defaults for edit, tap and drag; onDelete stays abstract, so every subclass must
     * handle deletion.
     */
    public static abstract class OperationListenerAdapter implements OperationListener {

        @Override
        public void onEdit(StickerView stickerView) {

        }

        @Override
        public void onTap(StickerView stickerView) {

        }

        @Override
        public void onDrag(StickerView stickerView, float x, float y) {

        }
    }

}
