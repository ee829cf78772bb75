/*
 * Sends level to the quantify_3 shader as a float under the uniform name quantify each time
 * setUniforms runs, and level is 0 until setLevel is called.
 */
package app.filter.cartoon.tone;

import app.filter.cartoon.ShaderFilter;

public class Quantify3Filter extends ShaderFilter{

    private float level;

    public Quantify3Filter() {
        super("artstyle/cartoon2/quantify_3_fs.glsl");
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        setUniform("quantify", level);
    }

    public void setLevel(float level) {
        this.level = level;
    }
}
