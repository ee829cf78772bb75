/*
 * Passes an int level to the quantify shader under the uniform name quantify, which selects the
 * int setUniform overload. level is 0 until setLevel is called.
 */
package app.filter.cartoon.tone;

import app.filter.cartoon.ShaderFilter;

public class QuantifyFilter extends ShaderFilter {

    private int level;

    public QuantifyFilter() {
        super("artstyle/cartoon2/quantify_fs.glsl");
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        setUniform("quantify", level);
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
