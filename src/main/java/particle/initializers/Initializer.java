/*
 * Sets a particle's starting values using the given random source.
 */
package particle.initializers;

import graphics.emitter.particle.Particle;

import java.util.Random;

/**
 * 渲染初始化器
 */
public interface Initializer {

    void apply(Particle particle, Random random);
}
