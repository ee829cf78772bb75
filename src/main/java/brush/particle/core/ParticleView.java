/*
 * Draws particles that were positioned elsewhere, in list order. The list is neither copied nor
 * altered here.
 */
package brush.particle.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

import graphics.emitter.particle.Particle;

/** Draws a fixed list of particles where they were configured. */
public class ParticleView extends View {
    private ArrayList<Particle> particles = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ParticleView(Context context) {
        super(context);
    }

    public ArrayList<Particle> getParticles() {
        return particles;
    }

    /**
     * Keeps the caller's list itself, so later edits to it appear at the next redraw.
     */
    public void setParticles(ArrayList<Particle> particles) {
        this.particles = particles;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Particle particle : particles) {
            // Alpha is reset before each particle so whatever one draw leaves on the shared paint
            // does not carry over to the next.
            paint.setAlpha(255);
            particle.draw(canvas, paint);
        }
    }
}
