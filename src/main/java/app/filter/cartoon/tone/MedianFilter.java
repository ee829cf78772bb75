/*
 * Runs the median shader and adds only the size uniform, taken from setSize; until setSize is
 * called the shader receives 0 by 0.
 */
package app.filter.cartoon.tone;

import app.filter.cartoon.ShaderFilter;

public class MedianFilter extends ShaderFilter {

    private int width;
    private int height;

    public MedianFilter() {
        super("artstyle/cartoon2/median_fs.glsl");
    }


    @Override
    public void setUniforms() {
        super.setUniforms();
        setUniform2("size", width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
