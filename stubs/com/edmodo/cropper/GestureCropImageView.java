// Stands in for the app's fork of com.edmodo.cropper's CropImageView (the fork is not published; the
// served 1.0.1 view is the base): touches near the crop window's edges resize it as before, other
// one-finger drags pan and two-finger pinches zoom the image behind it, and a double tap asks to fit
// the crop; all of these are reported to the listener, which moves the image. The fork can also clear the
// fixed-ratio flag alone, leaving the crop window where it is (setFixedAspectRatio re-initialises it).
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.edmodo.cropper.cropwindow.CropOverlayView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.util.ImageViewUtil;

public class GestureCropImageView extends CropImageView {
    public interface CropGestureListener {
        void onPan(float dx, float dy);

        /** Asked by the host to re-fit the image to the crop window. */
        void onAdjust();

        void onRelease();

        void onScale(float scaleFactor, PointF pivot);

        void onDoubleTap();
    }

    public CropGestureListener listener;
    private Bitmap bitmap;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;
    private final float edgeTouchRadius;
    private boolean resizing;
    private float lastX, lastY;
    private int aspectRatioX = DEFAULT_ASPECT_RATIO_X, aspectRatioY = DEFAULT_ASPECT_RATIO_Y;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeTouchRadius = 24 * context.getResources().getDisplayMetrics().density;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                if (listener != null) listener.onScale(d.getScaleFactor(), new PointF(d.getFocusX(), d.getFocusY()));
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) listener.onDoubleTap();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        super.setAspectRatio(aspectRatioX, aspectRatioY);
    }

    /** Frees the ratio without moving the crop window. */
    public void clearFixedAspectRatio() {
        ((CropOverlayView) getChildAt(1)).setInitialAttributeValues(DEFAULT_GUIDELINES, false, aspectRatioX, aspectRatioY);
    }

    /** The crop window in this view's coordinates. */
    public RectF getCroppedRect() {
        return new RectF(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(),
                Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());
    }

    /** Where the bitmap is drawn (centre-inside) in this view's coordinates. */
    public RectF getBitmapRect() {
        return bitmap == null ? new RectF() : new RectF(ImageViewUtil.getBitmapRectCenterInside(bitmap, this));
    }

    private boolean nearEdge(float x, float y) {
        RectF r = getCroppedRect();
        boolean inX = x > r.left - edgeTouchRadius && x < r.right + edgeTouchRadius;
        boolean inY = y > r.top - edgeTouchRadius && y < r.bottom + edgeTouchRadius;
        return (inY && (Math.abs(x - r.left) < edgeTouchRadius || Math.abs(x - r.right) < edgeTouchRadius))
                || (inX && (Math.abs(y - r.top) < edgeTouchRadius || Math.abs(y - r.bottom) < edgeTouchRadius));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View overlay = getChildCount() > 1 ? getChildAt(1) : null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resizing = overlay != null && nearEdge(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (resizing && overlay != null) {
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    overlay.onTouchEvent(cancel);
                    cancel.recycle();
                }
                resizing = false;
                break;
        }
        if (resizing) {
            overlay.onTouchEvent(event);
        } else {
            tapDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                    && !scaleDetector.isInProgress() && listener != null) {
                listener.onPan(event.getX() - lastX, event.getY() - lastY);
            }
            lastX = event.getX();
            lastY = event.getY();
        }
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onRelease();
        }
        return true;
    }
}
