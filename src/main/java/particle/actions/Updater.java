package particle.actions;

import graphics.emitter.particle.Particle;

/**
 * 渲染更新器
 */
public interface Updater {

    // Update the Particle during its life
    void apply(Particle particle, long delta);
}
