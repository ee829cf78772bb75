/*
 * Sets a particle's rotation to a whole number in [min, max). Equal bounds return min directly,
 * because nextInt(0) would throw IllegalArgumentException.
 */
package particle.initializers;

import graphics.emitter.particle.Particle;

import java.util.Random;

public class IntRangeInitializer implements Initializer{
    private int min,max;
    public IntRangeInitializer(int min,int max) {
        this.min=min;
        this.max=max;
    }
    @Override
    public void apply(Particle particle, Random random) {
        particle.rotation=min==max?min:random.nextInt(max-min)+min;
    }
}
