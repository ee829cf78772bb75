/*
 * A view Animation that applies a fixed 3D rotation about X, Y and Z around a pivot, plus a depth
 * translation that changes over time. Its Camera is created in initialize, which the framework
 * runs before applyTransformation. rotate builds a zero-length instance centred on the view and
 * keeps its end state, so the tilt is applied at once and stays.
 */
package prilaren.com.pack.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {

    private final float rotationY;
    private final float rotationX;
    private Camera camera;
    private final float pivotX;
    private final float pivotY;
    private final float depth;
    private final boolean reverse;
    private boolean enabled;
    private float zRotation;

    /**
     * Creates a new animation that rotates a view in 3D around the given pivot.
     */
    public Rotate3dAnimation(float rotationY, float rotationX, float pivotX, float pivotY,
                             float depth, boolean reverse, boolean enabled) {
        this.rotationY = rotationY;
        this.rotationX = rotationX;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.depth = depth;
        this.reverse = reverse;
        this.enabled = enabled;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {

        // Pivot around which the rotation is applied
        float pivotX = this.pivotX;
        float pivotY = this.pivotY;

        final Camera camera = this.camera;
        final Matrix matrix = transformation.getMatrix();

        camera.save();

        // Depth moves from 0 to depth in reverse mode and from depth to 0 otherwise; rotate passes
        // 0, so it gets no Z shift.
        if (reverse) {
            camera.translate(0, 0, depth * interpolatedTime);
        } else {
            camera.translate(0, 0, depth * (1.0f - interpolatedTime));
        }

        camera.rotateZ(zRotation);

        camera.rotateX(rotationX);

        camera.rotateY(rotationY);

        camera.getMatrix(matrix);
        camera.restore();

        // Moving the pivot to the origin before the camera matrix and back afterwards centres the
        // rotation on the pivot instead of the view's top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    public static void rotate(View view, float rotationY, float rotationX, float z) {
        Log.e("ROTATE", "rotate: " + rotationY + ", " + rotationX + ", " + view.getWidth() + ", " + view.getHeight() + ", " + view.getRotation());
        Rotate3dAnimation rotation = new Rotate3dAnimation(rotationY, rotationX, view.getWidth() / 2.0f, view.getHeight() / 2.0f, 0, false, false);
        // Z is applied as 360 minus z, e.g. z 30 gives 330.
        rotation.zRotation = 360 - z;
        rotation.setDuration(0);
        rotation.setFillAfter(true);

        view.startAnimation(rotation);
    }
}
