/*
 * Runs the laplace shader with size, alpha and radius uniforms. The setters only store values and
 * setUniforms sends them, so they must be set first or the shader gets 0. radius is a float here,
 * so it goes through the float setUniform overload.
 */
package app.filter.cartoon.tone;

import app.filter.cartoon.ShaderFilter;

public class LaplaceFilter extends ShaderFilter {

    private float alpha;
    private float radius;
    private int width;
    private int height;

    public LaplaceFilter() {
        super("artstyle/cartoon2/laplace_fs.glsl");
    }


    @Override
    public void setUniforms() {
        super.setUniforms();
        setUniform2("size", width, height);
        setUniform("alpha", alpha);
        setUniform("radius", radius);
    }

    @Override
    public void release() {
        super.release();
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
