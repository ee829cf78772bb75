/*
 * Previews a brush as a fixed set of particles, six by default, placed around the view centre
 * inside a child ParticleView. The constructor reads the particle count from attributes and builds
 * the particles. loadBrush gives every particle the first image of the chosen brush. Each progress
 * setter stores its value and recomputes every particle's centre, speed, rotation, scale and alpha
 * from the current view size. Because updateParticles reads getWidth and getHeight, setters called
 * before layout configure the particles around the origin.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import graphics.emitter.particle.Particle;
import brush.particle.core.ParticleView;

import java.util.ArrayList;
import java.util.List;

import com.cerdillac.phototoom.R;
import prilaren.com.pack.bean.Brush;

public class BrushShowView extends FrameLayout {

    private Brush brush;
    /**
     * updateParticles indexes the particle list from 0 up to this count, so the list built in
     * initParticles must be at least this long.
     */
    private int particleCount = 6;
    private int scaleProgress = 50;
    private int radiusProgress = 50;
    private int densityProgress = 50;
    private int opacityProgress = 100;

    private ParticleView particleView;

    public BrushShowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushShowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BRUSH_SHOW_VIEW);
        // Index 0 of the BRUSH_SHOW_VIEW styleable. The default of 6 matches the six cases handled
        // in updateParticles.
        particleCount = ta.getInt(0, 6);
        ta.recycle();

        // Must run after particleCount is read, because the loop length depends on it.
        initParticles(context);
    }

    private void initParticles(Context context) {
        particleView = new ParticleView(context);

        ArrayList<Particle> particles = new ArrayList<>();
        for (int i = 0; i < particleCount; i++) {
            particles.add(new Particle());
        }

        particleView.setParticles(particles);
        addView(particleView);
    }

    private void updateParticles() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        ArrayList<Particle> particles = particleView.getParticles();

        for (int i = 0; i < particleCount; i++) {
            Particle p = particles.get(i);

            int centerX = viewWidth / 2;
            float speed;
            int rotateAngle;
            float scale;
            int alpha;

            // Example: width 400 and radiusProgress 50 give centerX 200 and speed (10 + 50) x 200
            // / 100 = 120.
            speed = (10 + radiusProgress) * centerX / 100f;
            rotateAngle = 0;
            // A scaleProgress of 0 gives scale 0.5 and 100 gives 1.5. An opacityProgress of 100
            // gives alpha 255 and 50 gives 127.
            scale = 0.5f + (float) scaleProgress / 100;
            alpha = (int) (255 * ((float) opacityProgress / 100));

            // particles beyond the first are hidden as the density drops below their threshold
            switch (i) {
                case 0:
                    // The first particle replaces the shared speed with radiusProgress / 100,
                    // which is 0.5 at the default, and always stays visible.
                    speed = radiusProgress / 100f;
                    rotateAngle = 5;
                    break;
                case 1:
                    // The thresholds are 80, 20, 40 and 60 for particles 1 to 4. At the default
                    // density of 50, particles 1 and 4 get alpha 0 while 2 and 3 show. The
                    // rotation angle is the same either way.
                    if (densityProgress >= 80) {
                        rotateAngle = 72;
                    } else {
                        alpha = 0;
                        rotateAngle = 72;
                    }
                    break;
                case 2:
                    if (densityProgress >= 20) {
                        rotateAngle = 160;
                    } else {
                        alpha = 0;
                        rotateAngle = 160;
                    }
                    break;
                case 3:
                    if (densityProgress >= 40) {
                        rotateAngle = 280;
                    } else {
                        alpha = 0;
                        rotateAngle = 280;
                    }
                    break;
                case 4:
                    if (densityProgress >= 60) {
                        rotateAngle = 350;
                    } else {
                        alpha = 0;
                        rotateAngle = 350;
                    }
                    break;
                case 5:
                    // The sixth particle ignores density and keeps the base alpha.
                    rotateAngle = 200;
                    break;
            }

            // Every particle is centred on the view midpoint and differs only in speed, angle and
            // alpha.
            p.configure(centerX, viewHeight / 2, speed, rotateAngle, scale, alpha);
        }

        particleView.invalidate();
    }

    public void loadBrush(Brush brush, int showIndex) {
        this.brush = brush;
        ArrayList<Particle> particles = particleView.getParticles();

        List<Bitmap> bitmaps = brush.getImageBitmaps(showIndex);
        // When there are no images for that index, the particles keep their previous image, but
        // the brush field has already been replaced.
        if (bitmaps == null || bitmaps.size() == 0) {
            return;
        }

        // Only the first bitmap is used, and all particles share it.
        Bitmap bitmap = bitmaps.get(0);
        for (Particle p : particles) {
            p.setImage(bitmap);
        }
    }

    public Brush getBrush() {
        return brush;
    }

    public int getDensityProgress() {
        return densityProgress;
    }

    public int getOpacityProgress() {
        return opacityProgress;
    }

    public int getRadiusProgress() {
        return radiusProgress;
    }

    public int getScaleProgress() {
        return scaleProgress;
    }

    public void setBrush(Brush brush) {
        // Passes -1 as the show index, and Brush.getImageBitmaps decides what that selects.
        loadBrush(brush, -1);
    }

    public void setDensityProgress(int densityProgress) {
        // Each setter redraws at once through updateParticles rather than waiting for layout.
        this.densityProgress = densityProgress;
        updateParticles();
    }

    public void setOpacityProgress(int opacityProgress) {
        this.opacityProgress = opacityProgress;
        updateParticles();
    }

    public void setRadiusProgress(int radiusProgress) {
        this.radiusProgress = radiusProgress;
        updateParticles();
    }

    public void setScaleProgress(int scaleProgress) {
        this.scaleProgress = scaleProgress;
        updateParticles();
    }
}
