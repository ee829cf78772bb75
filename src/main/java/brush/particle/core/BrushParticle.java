package brush.particle.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import graphics.emitter.particle.Particle;
import particle.initializers.FloatRangeInitializer;
import particle.initializers.IntRangeInitializer;
import particle.initializers.PolarInitializer;
import prilaren.com.pack.bean.Brush;

/**
 * One brush stroke: a layer added to the parent view on which the brush's images are stamped along
 * the stroke. Stamps fall every few pixels (fewer at higher density), scattered up to spread
 * pixels round the finger (times the size), turned within the rotation range and scaled about the
 * scale. A flipped stroke (undone) is not drawn. Eraser strokes cut it like any ErasableView.
 */
public class BrushParticle extends ErasableView {
    private final int maxParticles;
    private final Brush brush;
    private final List<Bitmap> images;
    private final int spread;
    private final List<Particle> particles = new ArrayList<>();
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float sizeX = 1, sizeY = 1, scale = 1;
    private int minRotation = 0, maxRotation = 360;
    private float spacing = 20;
    private float lastX, lastY;
    private boolean emitting, locked, flipped;
    private PolarInitializer offset;
    private IntRangeInitializer turn;
    private FloatRangeInitializer size;

    public BrushParticle(ViewGroup parent, int maxParticles, Brush brush, int imageWidth, int spread) {
        super(parent.getContext());
        this.maxParticles = maxParticles;
        this.brush = brush;
        this.images = brush.getImageBitmaps(imageWidth);
        this.spread = spread;
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Brush getBrush() {
        return brush;
    }

    /** The brush whose show state decides whether the stroke may stay. */
    public Brush getLayer() {
        return brush;
    }

    public boolean isPro() {
        return brush.state != 0;
    }

    public void setSize(float sizeX, float sizeY) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
    }

    /** Stamp scale; stamps keep their aspect, so the mean of the two is used. */
    public void setScale(float scaleX, float scaleY) {
        this.scale = (scaleX + scaleY) / 2f;
    }

    public void setOpacity(float opacity) {
        paint.setAlpha(Math.round(255 * Math.max(0, Math.min(1, opacity))));
        invalidate();
    }

    /** The colour every stamp is drawn in (its shape kept), for single-colour doodle brushes. */
    public void setColor(int color) {
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        invalidate();
    }

    /** The range of turn (degrees) given to each stamp; upright brushes pass (0, 0). */
    public void setRotationRange(int minRotation, int maxRotation) {
        this.minRotation = minRotation;
        this.maxRotation = maxRotation;
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        invalidate();
    }

    /** Starts the stroke at (x, y): a stamp there, then one every 400 / density pixels. */
    public void beginStroke(int x, int y, int density) {
        spacing = Math.max(2f, 400f / Math.max(1, density));
        offset = new PolarInitializer(0, spread, 0, 360);
        turn = new IntRangeInitializer(minRotation, maxRotation);
        size = new FloatRangeInitializer(0.8f * scale, 1.2f * scale);
        emitting = true;
        lastX = x;
        lastY = y;
        emit(x, y);
        invalidate();
    }

    public void moveStroke(int x, int y) {
        if (!emitting || locked) {
            return;
        }
        float dx = x - lastX, dy = y - lastY;
        float distance = (float) Math.hypot(dx, dy);
        int steps = (int) (distance / spacing);
        for (int i = 1; i <= steps; i++) {
            emit(lastX + dx * i * spacing / distance, lastY + dy * i * spacing / distance);
        }
        if (steps > 0) {
            lastX += dx * steps * spacing / distance;
            lastY += dy * steps * spacing / distance;
            invalidate();
        }
    }

    public void endStroke() {
        emitting = false;
    }

    private void emit(float x, float y) {
        if (images == null || images.isEmpty() || particles.size() >= maxParticles) {
            return;
        }
        Particle particle = new Particle();
        particle.setImage(images.get(random.nextInt(images.size())));
        offset.apply(particle, random);
        turn.apply(particle, random);
        size.apply(particle, random);
        particle.x = x + particle.velocityX * sizeX;
        particle.y = y + particle.velocityY * sizeY;
        particles.add(particle);
    }

    public void applyStroke(StrokeData stroke) {
        addStroke(stroke);
    }

    public void revertStroke(StrokeData stroke) {
        removeStroke(stroke);
    }

    public void refresh() {
        invalidate();
    }

    /** Removes every stamp. */
    public void reset() {
        particles.clear();
        emitting = false;
        invalidate();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (flipped) {
            return;
        }
        int alpha = paint.getAlpha();
        for (Particle particle : particles) {
            paint.setAlpha(alpha);
            particle.draw(canvas, paint);
        }
        paint.setAlpha(alpha);
    }
}
