package graphics.emitter.particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One particle: an image drawn centred at (x, y), turned by rotation degrees, scaled and faded.
 * Initializers set scale, rotation and velocity (the offset from the emit point).
 */
public class Particle {
    public float x, y;
    public float scale = 1f;
    public float rotation;
    public float velocityX, velocityY;
    public int alpha = 255;
    private Bitmap image;
    private final Matrix matrix = new Matrix();

    public void setImage(Bitmap image) {
        this.image = image;
    }

    /** Places the particle speed pixels from the centre in direction angle (degrees), turned by angle. */
    public void configure(float centerX, float centerY, float speed, int angle, float scale, int alpha) {
        double theta = Math.toRadians(angle);
        velocityX = (float) (speed * Math.cos(theta));
        velocityY = (float) (speed * Math.sin(theta));
        x = centerX + velocityX;
        y = centerY + velocityY;
        rotation = angle;
        this.scale = scale;
        this.alpha = alpha;
    }

    public void draw(Canvas canvas, Paint paint) {
        if (image == null || image.isRecycled() || alpha <= 0) {
            return;
        }
        matrix.setTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(x, y);
        paint.setAlpha(alpha * paint.getAlpha() / 255);
        canvas.drawBitmap(image, matrix, paint);
    }
}
