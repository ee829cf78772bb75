/*
 * Keeps a base matrix plus a scale, a rotation and a translation, which updateMatrix composes into
 * imageMatrix. The scale and rotation are applied about pivot, the centre of the image rect under
 * the base matrix. onTouchEvent measures the two-finger span, angle and midpoint on every move,
 * and applyChange folds each step into tx, ty, scale and rotation, so the point under the fingers
 * stays under them. The flag gesture spans the time between onMatrixChangeStart and
 * onMatrixChangeEnd. With one-finger pan off, ignoreRest mutes the touch after a two-finger
 * gesture ends until the last finger lifts. The pivot stays at (0,0) until initMatrix runs.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch layer that turns pinch/pan (and, if enabled, rotate and one-finger pan) into a matrix on
 * top of a base matrix set by initMatrix. getMatrix() returns that image matrix.
 * matrixChangeListener.onMatrixChanged gets the total translation and scale (and rotation)
 * relative to the base, applied about the centre of the base image rect (the default pivot of a
 * view laid over that rect), so views can follow through their scale/translation properties.
 * Without one-finger pan, one finger goes to touchListener.
 */
public class TouchMatrixView extends View {

    public interface TouchListener {
        void onTouchDown(PointF point);

        void onTouchMove(PointF point);

        void onTouchUp(PointF point);
    }

    public interface MatrixChangeListener {
        void onMatrixChangeStart();

        void onMatrixChangeEnd();

        void onMatrixChanged(float translateX, float translateY, float scale, float rotation, PointF scaleFocus, PointF rotateFocus);
    }

    public TouchListener touchListener;
    public MatrixChangeListener matrixChangeListener;

    private boolean useRotate = true;
    private boolean useSingleMove = true;
    private float maxScale = 10f;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix imageMatrix = new Matrix();
    private final PointF pivot = new PointF();
    /**
     * The transform relative to the base matrix. Scale stays within [1, maxScale] during
     * two-finger gestures.
     */
    private float scale = 1f, rotation, tx, ty;

    /**
     * The flag gesture is true while a matrix gesture is reported. ignoreRest drops the remaining
     * events of the current touch.
     */
    private boolean gesture, ignoreRest;
    private float lastSpan, lastAngle;
    private final PointF last = new PointF();

    public TouchMatrixView(Context context) {
        super(context);
    }

    public TouchMatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseRotate(boolean useRotate) {
        this.useRotate = useRotate;
    }

    public void setUseSingleMove(boolean useSingleMove) {
        this.useSingleMove = useSingleMove;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /** Sets the base matrix of an image of imageWidth x imageHeight and clears the gesture. */
    public void initMatrix(Matrix matrix, int imageWidth, int imageHeight) {
        baseMatrix.set(matrix);
        RectF rect = new RectF(0, 0, imageWidth, imageHeight);
        baseMatrix.mapRect(rect);
        // For example, a base that scales by 2 and translates by (10,20), with a 100x50 image,
        // maps the rect to (10,20,210,120), giving a pivot of (110,70).
        pivot.set(rect.centerX(), rect.centerY());
        scale = 1f;
        rotation = tx = ty = 0;
        updateMatrix();
    }

    @Override
    public Matrix getMatrix() {
        // This overrides View.getMatrix to return a copy of the image matrix rather than the
        // view's own transform.
        return new Matrix(imageMatrix);
    }

    private void updateMatrix() {
        // The order of steps matters: scale, then rotate about the pivot, then translate.
        // applyChange solves for tx and ty assuming exactly this order.
        imageMatrix.set(baseMatrix);
        imageMatrix.postScale(scale, scale, pivot.x, pivot.y);
        imageMatrix.postRotate(rotation, pivot.x, pivot.y);
        imageMatrix.postTranslate(tx, ty);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch clears the state left by the previous one.
                gesture = ignoreRest = false;
                last.set(event.getX(), event.getY());
                // With one-finger pan on, every touch starts a matrix gesture at once, so
                // touchListener never hears of it.
                if (useSingleMove) {
                    startGesture();
                } else if (touchListener != null) {
                    touchListener.onTouchDown(new PointF(event.getX(), event.getY()));
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts or rebases the gesture. A third finger changes
                // nothing here.
                if (event.getPointerCount() == 2 && !ignoreRest) {
                    if (!gesture) startGesture();
                    lastSpan = span(event);
                    lastAngle = angle(event);
                    // A new baseline makes the first move after a finger lands report no jump in
                    // scale, angle or position.
                    last.set(midX(event), midY(event));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && gesture) {
                    float span = span(event), angle = angle(event);
                    PointF focus = new PointF(midX(event), midY(event));
                    float ratio = lastSpan > 0 ? span / lastSpan : 1f;
                    // The step is clamped, then ratio is recomputed to match. For example, a scale
                    // of 9 with a ratio of 1.5 and maxScale 10 gives newScale 10 and a ratio of
                    // 10/9, so the scale lands exactly on the limit.
                    float newScale = Math.max(1f, Math.min(maxScale, scale * ratio));
                    ratio = newScale / scale;
                    float dAngle = useRotate ? angle - lastAngle : 0f;
                    applyChange(ratio, dAngle, focus, focus.x - last.x, focus.y - last.y);
                    lastSpan = span;
                    lastAngle = angle;
                    last.set(focus);
                } else if (!gesture && !ignoreRest && touchListener != null) {
                    touchListener.onTouchMove(new PointF(event.getX(), event.getY()));
                } else if (gesture && useSingleMove && event.getPointerCount() == 1 && !ignoreRest) {
                    // One-finger pan: the ratio is 1 and there is no rotation, so only the
                    // translation changes.
                    applyChange(1f, 0f, new PointF(event.getX(), event.getY()), event.getX() - last.x, event.getY() - last.y);
                    last.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // With one-finger pan off, lifting either of two fingers ends the gesture. The
                // remaining finger is then ignored rather than becoming a touchListener stroke.
                if (gesture && !useSingleMove) {
                    endGesture();
                    ignoreRest = true;
                } else if (gesture) {
                    // The value up is the index of a finger that stays down: 1 if pointer 0 left,
                    // else 0.
                    int up = event.getActionIndex() == 0 ? 1 : 0;
                    if (event.getPointerCount() > 2) {
                        // The value other is the second remaining finger, and it is always above
                        // up. The new baseline therefore matches what span() and angle() read from
                        // indices 0 and 1 on the next move.
                        int other = event.getActionIndex() <= 1 ? 2 : 1;
                        float dx = event.getX(other) - event.getX(up), dy = event.getY(other) - event.getY(up);
                        lastSpan = (float) Math.hypot(dx, dy);
                        lastAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
                        last.set((event.getX(up) + event.getX(other)) / 2f, (event.getY(up) + event.getY(other)) / 2f);
                    } else {
                        // Two fingers are becoming one, so the one-finger pan continues from the
                        // finger that stays down.
                        last.set(event.getX(up), event.getY(up));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gesture) {
                    endGesture();
                } else if (!ignoreRest && touchListener != null) {
                    touchListener.onTouchUp(new PointF(event.getX(), event.getY()));
                }
                // Every touch ends with both flags cleared, whichever branch ran.
                gesture = ignoreRest = false;
                break;
        }
        return true;
    }

    /**
     * A point p shown at pivot + M(p0 - pivot) + t moves, under a zoom by ratio about focus plus
     * a pan (dx, dy), to focus + ratio(shown - focus) + (dx, dy); t absorbs the difference.
     */
    private void applyChange(float ratio, float dAngle, PointF focus, float dx, float dy) {
        // The vector from the focus to where the pivot is currently shown.
        float px = pivot.x + tx - focus.x, py = pivot.y + ty - focus.y;
        double rad = Math.toRadians(dAngle);
        // The vector is rotated by dAngle about the focus.
        float rx = (float) (px * Math.cos(rad) - py * Math.sin(rad));
        float ry = (float) (px * Math.sin(rad) + py * Math.cos(rad));
        // Worked example: pivot (100,100), t = 0, focus (200,100), ratio 2, no rotation or pan.
        // Then px = -100, so tx = 2 × (-100) + 200 - 100 = -100. The pivot is now shown at x = 0,
        // which equals 200 + 2 × (100 - 200).
        tx = ratio * rx + focus.x - pivot.x + dx;
        ty = ratio * ry + focus.y - pivot.y + dy;
        scale *= ratio;
        rotation += dAngle;
        updateMatrix();
        if (matrixChangeListener != null) {
            // rotateFocus is the position at which the pivot is shown after the change.
            matrixChangeListener.onMatrixChanged(tx, ty, scale, rotation, focus, new PointF(pivot.x + tx, pivot.y + ty));
        }
    }

    private void startGesture() {
        gesture = true;
        if (matrixChangeListener != null) matrixChangeListener.onMatrixChangeStart();
    }

    private void endGesture() {
        gesture = false;
        if (matrixChangeListener != null) matrixChangeListener.onMatrixChangeEnd();
    }

    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    /**
     * Gives the angle in degrees from pointer 0 to pointer 1, in the range -180 to 180.
     */
    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    private static float midX(MotionEvent e) {
        return (e.getX(0) + e.getX(1)) / 2f;
    }

    private static float midY(MotionEvent e) {
        return (e.getY(0) + e.getY(1)) / 2f;
    }
}
