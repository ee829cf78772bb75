/*
 * Drives the dog_filter shader with size, sigma1, sigma2 and strength uniforms. Each value is
 * stored by its setter and sent only when setUniforms runs, so any value not set before then
 * reaches the shader as 0.
 */
package app.filter.cartoon.tone;

import app.filter.cartoon.ShaderFilter;

public class DogFilter extends ShaderFilter {

    private int width;
    private int height;

    private float sigma1;
    private float sigma2;
    private float strength;

    public DogFilter() {
        super("artstyle/cartoon2/dog_filter_fs.glsl");
    }



    @Override
    public void setUniforms() {
        super.setUniforms();
        setUniform2("size", width, height);
        // The two sigmas go to separate uniforms, and the setters check neither their order nor
        // their sign.
        setUniform("sigma1", sigma1);
        setUniform("sigma2", sigma2);
        setUniform("strength", strength);
    }


    @Override
    public void release() {
        super.release();
    }

    public void setSigma1(float sigma1) {
        this.sigma1 = sigma1;
    }

    public void setSigma2(float sigma2) {
        this.sigma2 = sigma2;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }
}
