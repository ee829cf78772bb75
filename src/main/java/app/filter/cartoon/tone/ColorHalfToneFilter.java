/*
 * Applies the color halftone shader with size and scale uniforms taken from the values stored by
 * setSize and setScale. Both are read only when setUniforms runs, and scale stays 0 until set.
 */
package app.filter.cartoon.tone;

import app.filter.cartoon.ShaderFilter;

public class ColorHalfToneFilter extends ShaderFilter{

    private int width;
    private int height;
    private float scale;

    public ColorHalfToneFilter() {
        super("artstyle/cartoon2/color_half_tone_fs.glsl");
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        setUniform2("size", width, height);
        setUniform("scale", scale);
    }


    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
