/*
 * Sets a particle's scale uniformly in [min, max); for example, min 0.5, max 1.5 and a draw of
 * 0.25 give 0.75.
 */
package particle.initializers;

import graphics.emitter.particle.Particle;

import java.util.Random;

public class FloatRangeInitializer implements Initializer{
    private float min,max;
    public FloatRangeInitializer(float min,float max) {
        this.min=min;
        this.max=max;
    }
    @Override
    public void apply(Particle particle, Random random) {
        particle.scale=(random.nextFloat()*(max-min)+min);
    }
}
