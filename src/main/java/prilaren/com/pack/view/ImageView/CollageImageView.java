/*
 * A collage cell that shows one picture through a transform matrix, clipped to an SVG outline with
 * optional holes, rounded corners and a border, and lets the user pan, pinch, rotate and
 * double-tap to zoom. loadImage either sets a background colour or hands the file to Glide.
 * onGlobalLayout, which runs on every layout pass and from resetTransform, derives the fit scales
 * and builds or rescales imageMatrix. Touch input goes through the GestureDetector, then the
 * ScaleDetector, then the manual pan and rotate in onTouch. Each of these changes the shared
 * imageMatrix and pushes it with setImageMatrix. startMatrix is captured when a gesture begins and
 * is reported with the live matrix to the OperationListener when the gesture ends.
 */
package prilaren.com.pack.view.ImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.collage.CollageLayer;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.view.svg.SvgPath;
import prilaren.com.pack.view.svg.SvgPathPart;

/**
 * One instance acts as its own touch listener, scale listener and layout listener. onTouch,
 * onScale, the gesture callbacks and ZoomAnimator all read and write the same gesture fields and
 * the same imageMatrix.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class CollageImageView extends AppCompatImageView implements ViewTreeObserver.OnGlobalLayoutListener, ScaleDetector.ScaleListener, View.OnTouchListener {

    private static final String TAG = "CollageImageView";

    // If this is null or has no parts, onDraw replaces it with a 128x128 full square, and that
    // replacement stays in this field.
    private SvgPath svgPath;
    // 0 stretches the SVG outline to the view on each axis; any other value scales it uniformly
    // and centres it.
    private float aspect;

    // Each flag only records state; each change applies one mirror about the image centre.
    private boolean vFlip, hFlip;

    // 操作监听器
    private OperationListener operationListener;

    // 初始矩阵
    private Matrix startMatrix;

    // onMatrixChanged gets a copy taken when the gesture began and the live imageMatrix object;
    // onSingleTap's result becomes the result of onSingleTapConfirmed.
    public interface OperationListener {
        void onMatrixChanged(Matrix before, Matrix after);
        boolean onSingleTap(MotionEvent event);
        void onLongPress(MotionEvent event);
    }

    // 拼图layer，保存了图片的view参数
    private CollageLayer layer;

    // 图片路径
    private String imagePath;

    // 是否显示加号
    public boolean showAddIcon;

    // lastWidth and lastHeight hold the padded size used by the previous onGlobalLayout, and 0
    // means no fit has been done yet. lastFitScale holds the fitMaxScale of that pass, so the next
    // layout can rescale in proportion.
    private float lastWidth = 0f, lastHeight = 0f, lastFitScale = 1f, baseScale = 1f;

    // A distance in pixels; it is also passed to ScaleDetector as the span slop.
    private int touchSlop = 5;

    private ScaleDetector scaleDetector;
    private GestureDetector gestureDetector;

    // The vector from pointer 0 to pointer 1 at the previous and current move events; the change
    // in its angle drives rotation.
    private PointF prevVector = new PointF(), currVector = new PointF();

    // Indices 2 and 5 of the 3x3 value array are the x and y translation.
    private PointF getTranslate() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        float transX = values[2];
        float transY = values[5];
        return new PointF(transX, transY);
    }

    // Uses the length of the first column, so rotation and mirroring do not change the result.
    // Example: rotated 90 degrees at scale 2 gives values 0 and 2, so sqrt(4) = 2; a horizontal
    // flip at scale 1 gives -1, so 1.
    private float getScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        float x = values[0] * values[0] + values[3] * values[3];
        return (float) Math.sqrt(x);
    }

    // The raw difference of two atan2 angles is not normalised. Going from 170 to -170 degrees
    // yields -340, which rotates the matrix the same way as +20.
    private float angleBetween(PointF v1, PointF v2) {
        double a1 = Math.atan2(v1.y, v1.x);
        double a2 = Math.atan2(v2.y, v2.x);

        return (float) Math.toDegrees(a2 - a1);
    }

    // These are the scales at which the image fits inside the view (min) and covers it (max).
    // Double tap toggles between them.
    private float fitMinScale;
    private float fitMaxScale;

    // When the finger count changes, the focus is re-anchored, so the jump in the centroid is not
    // applied as a pan.
    private int lastPointerCount;

    private boolean rotating;

    //检查边界
    private boolean checkBorder;

    public void setCheckBorder(boolean in) {
        this.checkBorder = in;
    }

    public void setOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    public OperationListener getOperationListener() {
        return operationListener;
    }

    // 拖动状态
    private boolean moved;
    // These are recomputed during a checked pan: false on an axis where the image is narrower than
    // the view, which stops both the movement and the clamp on that axis.
    private boolean canMoveHorizontal;
    private boolean canMoveVertical;
    private float lastFocusX;
    private float lastFocusY;
    // The pointer count at the last down event. It is reset to 0 on up or cancel.
    private int downPointerCount;

    //边框
    private boolean showBorder;
    private int borderColor = Color.parseColor("#5062FB");
    private Paint borderPaint = new Paint();

    // 镂空路径与画笔
    private Path partPath = new Path();
    private Paint partPaint = new Paint();

    // Erases the layer's pixels wherever it paints; onDraw uses it with partPaint to cut a band
    // around each hole.
    private Xfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    // These three paths and pathMatrix are reset and rebuilt on every onDraw.
    private Path holePath = new Path();
    private Path clipPath = new Path();
    private Matrix pathMatrix = new Matrix();

    // 圆角
    private float roundRadius = 0;

    // 边宽
    private float borderWidth = ScreenUtil.dp2px(2.0f);

    // 背景颜色，默认蓝色
    private int bgColor = Color.parseColor("#d1dce9");

    // 加号图标
    private Bitmap addIcon = BitmapFactory.decodeResource(MyApplication.appContext.getResources(),
            R.drawable.icon_templates_add);
    // Set on double tap and cleared by ZoomAnimator's last frame. While it is set, further double
    // taps are ignored and finger-up does not report a matrix change.
    private boolean animating;

    // The transform the view works on. Gestures change this object in place and then push it to
    // the ImageView; setMatrix swaps in the caller's object.
    private Matrix imageMatrix = new Matrix();
    // Pinch limits, set in onGlobalLayout to a third of fitMinScale and three times fitMaxScale.
    private float minScale;
    private float maxScale;

    // Multiplies the scale by 1.07 or 0.93 every 15 ms until it passes the target, then snaps to
    // the exact value. Example: going from 1 to 1.5 takes six steps, since 1.07^6 is about 1.5007,
    // and then a final factor of about 0.9995.
    private class ZoomAnimator implements Runnable {

        private final float inFactor = 1.07f;
        private final float outFactor = 0.93f;

        private float targetScale;
        private float stepFactor;

        private float pivotX;
        private float pivotY;

        /**
         * 带中点的缩放，动画
         *
         * @param targetScale 缩放之后的目标比例
         * @param pivotX 缩放中心x
         * @param pivotY 缩放中心y
         */
        ZoomAnimator(float targetScale, float pivotX, float pivotY) {
            this.targetScale = targetScale;
            this.pivotX = pivotX;
            this.pivotY = pivotY;

            // Picks a growing or a shrinking factor by comparing the current scale with the
            // target.
            float scale = getScale();
            if (scale < targetScale) {
                stepFactor = inFactor;
            }
            if (scale > targetScale) {
                stepFactor = outFactor;
            }
        }

        @Override
        public void run() {
            // Each frame scales about the tap point and then centres the image, so the tap point
            // need not stay fixed on screen.
            imageMatrix.postScale(stepFactor, stepFactor, pivotX, pivotY);
            centerImage();
            setImageMatrix(imageMatrix);

            float scale = getScale();
            // Keeps going while the scale has not yet reached the target in the direction of the
            // step.
            if ((scale < targetScale && stepFactor > 1f) || (scale > targetScale && stepFactor < 1f)) {
                postDelayed(this, 15);
            } else {
                // Corrects the overshoot of the last step, so the final scale equals targetScale.
                imageMatrix.postScale(targetScale / scale, targetScale / scale, pivotX, pivotY);
                centerImage();
                setImageMatrix(imageMatrix);

                animating = false;

                // startMatrix here is the copy taken in onDoubleTap, so the whole animation is
                // reported as one change.
                if (operationListener != null && !startMatrix.equals(imageMatrix)) {
                    operationListener.onMatrixChanged(startMatrix, imageMatrix);
                }
            }
        }
    }

    // On an axis where the image is at least as large as the view, it removes any gap at an edge;
    // on an axis where it is smaller, it centres the image. Example: view width 100 and image
    // spanning 0..60 gives 50 - 60 + 30 = 20, which moves it to 20..80.
    private void centerImage() {
        RectF rectF = getMatrixRectF();
        int width = getWidth();
        int height = getHeight();

        float hSpace = 0f;
        float vSpace = 0f;
        if (rectF.width() >= width) {
            if (rectF.left > 0) {
                hSpace = -rectF.left;
            }
            if (rectF.right < width) {
                hSpace = width - rectF.right;
            }
        }
        if (rectF.height() >= height) {
            if (rectF.top > 0) {
                vSpace = -rectF.top;
            }
            if (rectF.bottom < height) {
                vSpace = height - rectF.bottom;
            }
        }

        if (rectF.width() < width) {
            hSpace = width / 2f - rectF.right + rectF.width() / 2;
        }
        if (rectF.height() < height) {
            vSpace = height / 2f - rectF.bottom + rectF.height() / 2;
        }

        imageMatrix.postTranslate(hSpace, vSpace);
    }

    // Pulls a gap at an edge back to the view edge, but only on axes flagged as movable. If both
    // edges of one axis have gaps, the later check wins.
    private void clampImage() {
        RectF rectF = getMatrixRectF();
        int width = getWidth();
        int height = getHeight();

        float dx = 0f;
        float dy = 0f;
        if (rectF.left > 0 && canMoveHorizontal) {
            dx = -rectF.left;
        }
        if (rectF.right < width && canMoveHorizontal) {
            dx = width - rectF.right;
        }
        if (rectF.top > 0 && canMoveVertical) {
            dy = -rectF.top;
        }
        if (rectF.bottom < height && canMoveVertical) {
            dy = height - rectF.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
    }

    // Rotates about the centre of the image's current bounding box and reports nothing to the
    // listener.
    public void rotateBy(float degrees) {
        if (imageMatrix == null) return;
        Matrix matrix = imageMatrix;
        RectF rectF = getMatrixRectF();
        matrix.postRotate(degrees, rectF.centerX(), rectF.centerY());
        setImageMatrix(matrix);
    }

    // Negative factors mirror the image; the flip setters use this about the bounds centre.
    public void scaleBy(float sx, float sy) {
        if (imageMatrix == null) return;
        Matrix matrix = imageMatrix;
        RectF rectF = getMatrixRectF();
        matrix.postScale(sx, sy, rectF.centerX(), rectF.centerY());
        setImageMatrix(matrix);
    }

    // Clearing the last size makes onGlobalLayout rebuild the matrix from scratch: image centred
    // and scaled to cover the view. With no drawable yet, onGlobalLayout returns early and the
    // matrix is left unchanged. The copy taken first is what gets reported when record is true.
    public void resetTransform(boolean record) {
        this.startMatrix = new Matrix(imageMatrix);
        lastWidth = 0f;
        lastHeight = 0f;
        lastFitScale = 1f;
        baseScale = 1f;

        onGlobalLayout();

        // 通知矩阵变化
        if (record && operationListener != null && !startMatrix.equals(imageMatrix)) {
            operationListener.onMatrixChanged(startMatrix, imageMatrix);
        }
    }

    // mapRect returns the axis-aligned bounding box, so under rotation this is larger than the
    // image itself. With no drawable it is an empty rect at the origin.
    private RectF getMatrixRectF() {
        Matrix m = imageMatrix;
        RectF rectF = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            m.mapRect(rectF);
        }
        return rectF;
    }

    public CollageImageView(Context context) {
        this(context, null);
    }

    public CollageImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageImageView(Context context, AttributeSet attr, int def) {
        super(context, attr, def);

        // Only the MATRIX scale type makes the ImageView use setImageMatrix.
        setScaleType(ImageView.ScaleType.MATRIX);

        // 设置触摸监听
        setOnTouchListener(this);

        // 创建缩放检测器
        scaleDetector = new ScaleDetector(context, this);
        scaleDetector.setSpanSlop(touchSlop);
        // The fingers must be at least 50dp apart before their span counts as a pinch.
        scaleDetector.setMinSpan(ScreenUtil.dp2px(50.0f));
        canMoveVertical = true;
        canMoveHorizontal = true;
        // 创建手势检测器
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (animating) return true;

                startMatrix = new Matrix(imageMatrix);
                float scale = getScale();
                // 双击时在适配比例与最大比例之间切换缩放
                if (scale == fitMaxScale && fitMaxScale == fitMinScale) {
                    postDelayed(new ZoomAnimator(maxScale, e.getX(), e.getY()), 16);
                    animating = true;
                } else if (scale < fitMaxScale) {
                    postDelayed(new ZoomAnimator(fitMaxScale, e.getX(), e.getY()), 16);
                    animating = true;
                } else {
                    postDelayed(new ZoomAnimator(fitMinScale, e.getX(), e.getY()), 16);
                    animating = true;
                }
                if (imagePath == null) {
                    EventTracker.logEvent("拼图页_快速缩放");
                } else {
                    EventTracker.logEvent("Ins拼图页_快速缩放");
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (operationListener != null) {
                    operationListener.onLongPress(e);
                }
                super.onLongPress(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (operationListener != null) {
                    return operationListener.onSingleTap(e);
                }
                return super.onSingleTapConfirmed(e);
            }
        });
        // 初始化边框画笔
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        // 初始化镂空画笔
        partPaint.setAntiAlias(true);
        partPaint.setColor(Color.RED);
        partPaint.setStyle(Paint.Style.STROKE);
        // Only used as a stroke. A nonzero width enables the offscreen layers in onDraw, and each
        // hole outline is erased with this width, so half of it eats into the picture around each
        // hole.
        partPaint.setStrokeWidth(30);
    }

    // There are three cases. An empty path shows the add icon over bgColor. A string that is not
    // an existing file and starts with "0x" has the rest parsed as a hex colour, so "0x" followed
    // by six hex digits becomes "#" with those digits. Anything else is decoded for its bounds,
    // fitted into a CanvasSize.MAX_SIZE square and loaded by Glide at that size.
    public void loadImage(CollageLayer collageLayer, String path, boolean showAdd) {
        this.layer = collageLayer;
        // Left null for the two colour cases, which makes onDraw fill bgColor instead of drawing a
        // picture.
        this.imagePath = null;

        if (TextUtils.isEmpty(path)) {
            showAddIcon = true;
            resetTransform(false);
            postInvalidate();
        } else if (!new File(path).exists() && path.length() > 2 && path.regionMatches(0, "0x", 0, 2)) {
            bgColor = Color.parseColor("#" + path.substring(2));
            showAddIcon = true;
            resetTransform(false);
            postInvalidate();
        } else {
            this.imagePath = path;
            this.showAddIcon = showAdd;
            try {
                BitmapFactory.Options options = BitmapUtil.decodeImageBounds(path);
                int maxEdge = CanvasSize.MAX_SIZE;
                LayoutUtils.CropRect size = LayoutUtils.fitSize(maxEdge, maxEdge, options.outWidth, options.outHeight);
                Glide.with(this)
                        .asBitmap()
                        .load(path)
						.override((int) size.width, (int) size.height)
						.into(this);
                resetTransform(false);
            } catch (Throwable t) {
                // imagePath is already set at this point, so a failed decode still takes the
                // picture branch in onDraw.
                Log.e(TAG, "setImagePath: ",t );
            }
        }
    }

    @Override
    public boolean onScale(ScaleDetector detector) {
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();

        if (getDrawable() == null) return true;

        // Scales only when moving toward a limit that has not been reached yet, and trims the
        // factor so the result lands exactly on the limit. Example: scale 2.8 with max 3 and
        // factor 1.2 would give 3.36, so the factor becomes 3 / 2.8, about 1.071.
        if ((scale < maxScale && scaleFactor > 1f) || (scale > minScale && scaleFactor < 1f)) {
            if (scaleFactor * scale > maxScale) {
                scaleFactor = maxScale / scale;
            } else if (scaleFactor * scale < minScale) {
                scaleFactor = minScale / scale;
            }
            // 缩放图片
            imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            if (checkBorder) {
                centerImage();
            }
            setImageMatrix(imageMatrix);
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleDetector detector) {
    }

    @Override
    public void onGlobalLayout() {
        // The one-pixel padding is stored in lastWidth and lastHeight too, so consecutive passes
        // compare like with like.
        int width = getWidth() + 1;
        int height = getHeight() + 1;

        // 拿到bitmap
        Drawable d = getDrawable();
        if (d == null) return;

        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();

        // 计算适配scale
        float scaleX = width * 1f / dw;
        float scaleY = height * 1f / dh;

        // In each of the three branches fitMinScale ends up as the smaller ratio and fitMaxScale
        // as the larger. The first two cases already imply one ratio is below 1 and the other
        // above 1.
        if (dw > width && dh < height) {
            fitMinScale = scaleX;
            fitMaxScale = scaleY;
        } else if (dw < width && dh > height) {
            fitMinScale = scaleY;
            fitMaxScale = scaleX;
        } else {
            fitMinScale = Math.min(scaleX, scaleY);
            fitMaxScale = Math.max(scaleX, scaleY);
        }

        minScale = fitMinScale / 3f;
        maxScale = fitMaxScale * 3f;

        // On later layouts it moves the old centre to the new centre, then scales by the ratio of
        // the new to the old cover scale, which keeps the user's zoom relative. Example: a view
        // that doubles in size with the same image doubles fitMaxScale, so everything is scaled x2
        // about the centre.
        if (lastWidth != 0 && lastHeight != 0) {
            imageMatrix.postTranslate(width / 2f - lastWidth / 2f, height / 2f - lastHeight / 2f);
            imageMatrix.postScale(fitMaxScale / lastFitScale, fitMaxScale / lastFitScale, width / 2f, height / 2f);
        } else {
            // First fit: the image is centred unscaled, then scaled about the view centre to the
            // cover scale.
            float deltaX = width / 2f - dw / 2f;
            float deltaY = height / 2f - dh / 2f;
            imageMatrix.setTranslate(deltaX, deltaY);
            imageMatrix.postScale(fitMaxScale, fitMaxScale, width / 2f, height / 2f);
        }
        setImageMatrix(imageMatrix);

        lastWidth = width;
        lastHeight = height;
        lastFitScale = fitMaxScale;

        baseScale = fitMinScale;
    }

    public SvgPath getSvgPath() {
        return svgPath;
    }

    public float getAspect() {
        return aspect;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public float getPartWidth() {
        return partPaint.getStrokeWidth();
    }

    public String getImagePath() {
        return imagePath;
    }

    // This returns the live imageMatrix, so callers that mutate it change this view's image. It is
    // not named getMatrix: the framework reads that as the view's own transform when drawing.
    public Matrix getContentMatrix() {
        return imageMatrix;
    }

    // The view keeps the passed object, so later gestures change the caller's matrix.
    public void setMatrix(Matrix matrix) {
        this.imageMatrix = matrix;
        setImageMatrix(matrix);
    }

    // The entries at indices 1 and 0 are -sin and cos times the scale, so atan2 gives the negative
    // angle and the sign flip restores it. Example: after postRotate(30) this returns 30, in whole
    // degrees.
    public float getRotate() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        double rotate = Math.atan2(values[1], values[0]) * (180 / Math.PI);
        return -Math.round(rotate);
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    	public int getBorderColor() {
		return borderColor;
	}

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        if (borderPaint != null) {
            borderPaint.setColor(borderColor);
        }
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        postInvalidate();
    }

    public void setSvgPath(SvgPath svgPath) {
        this.svgPath = svgPath;
        postInvalidate();
    }

	public void setRoundRadius(float roundRadius) {
		this.roundRadius = roundRadius;
		postInvalidate();
	}

	// A width of 0 turns off the offscreen layers, so holes are then only clipped out.
	public void setPartWidth(float width) {
        partPaint.setStrokeWidth(width);
        postInvalidate();
    }

    private boolean exceedsSlop(float dx, float dy) {
        return Math.sqrt(dx * dx + dy * dy) >= touchSlop;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach so that each layout pass refits the image; removed on detach so the
        // observer drops this view.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    // Only a change of value has an effect. Each change mirrors the image once, so setting true
    // and then false restores it; nothing is reported to the listener.
    public void setHFlip(boolean hFlip) {
        if (this.hFlip == hFlip) return;
        this.hFlip = hFlip;
        // 水平反转
        scaleBy(-1, 1);
    }

    public void setVFlip(boolean vFlip) {
        if (this.vFlip == vFlip) return;
        this.vFlip = vFlip;
        // 垂直反转
        scaleBy(1, -1);
    }

    // Returns null for no drawable, a drawable that is not a BitmapDrawable, or a recycled bitmap.
    private Bitmap getDrawableBitmap() {
        if (getDrawable() == null) {
            return null;
        }
        if (!(getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        if (bitmap.isRecycled()) {
            return null;
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            int width = getWidth();
            int height = getHeight();

            if (svgPath == null || svgPath.getParts() == null || svgPath.getParts().isEmpty()) {
                List<SvgPathPart> parts = new ArrayList<>();
                Path path = new Path();
                path.addRect(0, 0, 128, 128, Path.Direction.CW);
                SvgPathPart part = new SvgPathPart(path, false, Color.BLACK);
                parts.add(part);
                svgPath = new SvgPath(128, 128, parts, false);
            }
            // 计算缩放比例
            float WR = width / (float) svgPath.getWidth();
            float HR = height / (float) svgPath.getHeight();

            // 根据imageview宽高做缩放和平移变换
            if (aspect == 0) {
                pathMatrix.setScale(WR, HR);
            } else {
                float r = 1f;
                if (WR / HR > r) {
                    HR = r * HR;
                    pathMatrix.setScale(HR, HR);
                    // 填充满 => 水平居中
                    pathMatrix.postTranslate((width - HR * svgPath.getWidth()) / 2f, 0);
                } else {
                    WR = (1 / r) * WR;
                    pathMatrix.setScale(WR, WR);
                    // 填充满 => 垂直居中
                    pathMatrix.postTranslate(0, (height - WR * svgPath.getHeight()) / 2f);
                }
            }
            // 生成路径
            holePath.reset();
            partPath.reset();
            // Hole parts and filled parts are collected separately, both mapped into view
            // coordinates.
            for (SvgPathPart part : svgPath.getParts()) {
                if (part.isHole()) {
                    holePath.addPath(part.getPath(), pathMatrix);
                } else {
                    partPath.addPath(part.getPath(), pathMatrix);
                }
            }
            // 需要镂空，创建离屏层
            boolean needSaveLayer = partPaint.getStrokeWidth() != 0 && !holePath.isEmpty();
            int outLayer = -1;
            int inLayer = -1;
            if (needSaveLayer) {
                outLayer = canvas.saveLayer(0, 0, width, height, borderPaint, Canvas.ALL_SAVE_FLAG);
                inLayer = canvas.saveLayer(0, 0, width, height, borderPaint, Canvas.ALL_SAVE_FLAG);
            }
            // 裁剪路径
            clipPath.reset();
            // The clip is the rounded rect, intersected with the filled parts and minus the holes.
            // With only hole parts, it is the whole rounded rect minus the holes.
            clipPath.addRoundRect(0, 0, width, height, roundRadius, roundRadius, Path.Direction.CW);
            if (!partPath.isEmpty()) {
                clipPath.op(partPath, Path.Op.INTERSECT);
            }
            if (!holePath.isEmpty()) {
                clipPath.op(holePath, Path.Op.DIFFERENCE);
            }
            clipPath.close();
            canvas.clipPath(clipPath);

            if (imagePath == null) {
                canvas.drawColor(bgColor);
            } else {
                if (needSaveLayer) {
                    Bitmap bm = getDrawableBitmap();
                    // The clip is already set in view coordinates before this concat. Restoring
                    // the inner layer also drops the concatenated matrix, so holePath is stroked
                    // in view coordinates.
                    canvas.concat(getImageMatrix());
                    // 绘制图像(离屏层)
                    partPaint.setXfermode(null);
                    if (bm != null)
                        canvas.drawBitmap(bm, 0, 0, partPaint);
                    canvas.restoreToCount(inLayer);
                    // 绘制镂空(离屏层)
                    partPaint.setXfermode(clearMode);
                    canvas.drawPath(holePath, partPaint);
                    canvas.restoreToCount(outLayer);
                } else {
                    super.onDraw(canvas);
                }
            }
            // 绘制加号图标
            if (showAddIcon) {
                // The icon sits at the view centre, shifted by the layer's offsets as fractions of
                // the size. Example: sprOffsetX 0.1 in a 200-wide view puts its centre at x = 120.
                float cx = 0.5f;
                float cy = 0.5f;
                if (layer != null) {
                    cx += layer.sprOffsetX;
                    cy += layer.sprOffsetY;
                }
                canvas.drawBitmap(addIcon, cx * width - addIcon.getWidth() / 2f, cy * height - addIcon.getHeight() / 2f, null);
            }
            // 绘制边框
            if (showBorder) {
                // The stroke is centred on each outline while the clip is still active, so only
                // the half inside the visible area shows.
                canvas.drawPath(clipPath, borderPaint);
                canvas.drawPath(holePath, borderPaint);
            }
        } catch (Throwable t) {
            // Any failure while drawing is logged and swallowed, which can leave the frame partly
            // drawn.
            Log.e(TAG, "onDraw: ", t);
        }
    }

    //触摸事件
    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        // A disabled view returns false so the event passes on.
        if (!isEnabled()) {
            return false;
        }

        // When the gesture detector reports the event as handled, such as the second down of a
        // double tap, scaling and panning skip that event.
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        //缩放检测器检测事件
        scaleDetector.onTouchEvent(ev);
        // 获得手指个数
        int pointerCount = ev.getPointerCount();
        float x = 0;
        float y = 0;

        // Averages all pointers into one focus point, which pan uses and which rotation uses as
        // its pivot.
        for (int i = 0; i < pointerCount; i++) {
            x += ev.getX(i);
            y += ev.getY(i);
        }
        //获得触摸区域中心点的xy坐标
        x /= pointerCount;
        y /= pointerCount;

        if (lastPointerCount != pointerCount) {
            moved = false;
            lastFocusX = x;
            lastFocusY = y;
        }
        lastPointerCount = pointerCount;

        RectF rectF = getMatrixRectF();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
                    // When the image overflows the view, the parent is asked not to intercept, so
                    // a scrolling container does not take over the pan.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                startMatrix = new Matrix(imageMatrix);
            // ACTION_DOWN has no break, so it also runs this setup.
            case MotionEvent.ACTION_POINTER_DOWN:
                downPointerCount = pointerCount;
                rotating = false;
                moved = false;
                // 两个手指按下，开始旋转
                if (pointerCount == 2) {
                    rotating = true;

                    prevVector.set(ev.getX(1) - ev.getX(0), ev.getY(1) - ev.getY(0));
                } else if (pointerCount == 1) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = x - lastFocusX;
                float moveY = y - lastFocusY;

                if (!moved && downPointerCount == 1) {
                    moved = exceedsSlop(moveX, moveY);
                }

                if (getDrawable() == null) {
                } else {
                    if (rotating && pointerCount >= 2) {
                        currVector.set(ev.getX(1) - ev.getX(0), ev.getY(1) - ev.getY(0));

                        float deltaAngle = angleBetween(prevVector, currVector);

                        // Rotates about the current finger centroid by the change in angle of the
                        // finger vector.
                        imageMatrix.postRotate(deltaAngle, x, y);
                        prevVector.set(currVector);
                        setImageMatrix(imageMatrix);
                    }
                    if (moved) {
                        // rectF was measured before this event's rotation. An axis where the image
                        // is narrower than the view gets no movement, and its flag stops
                        // clampImage on that axis.
                        if (checkBorder) {
                            if (rectF.width() < getWidth()) {
                                moveX = 0;
                                canMoveHorizontal = false;
                            } else {
                                canMoveHorizontal = true;
                            }
                            if (rectF.height() < getHeight()) {
                                moveY = 0;
                                canMoveVertical = false;
                            } else {
                                canMoveVertical = true;
                            }
                        }
                        imageMatrix.postTranslate(moveX, moveY);
                        if (checkBorder) {
                            clampImage();
                        }
                        setImageMatrix(imageMatrix);
                    }
                }
                lastFocusX = x;
                lastFocusY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // startMatrix is set only on ACTION_DOWN, so a finger lifted mid-gesture and the
                // final lift are both reported against the same start.
                if (operationListener != null && !animating && !startMatrix.equals(imageMatrix)) {
                    operationListener.onMatrixChanged(startMatrix, imageMatrix);
                }
            // Up events fall through to here. Because moved and downPointerCount are reset, the
            // remaining finger after a lift does not pan until a new down.
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                moved = false;
                lastPointerCount = 0;
                downPointerCount = 0;

                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        // Every event is consumed while enabled, so this view keeps receiving the whole gesture.
        return true;
    }
}
