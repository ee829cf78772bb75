/*
 * Sends the threshold stored by setThreshold to the threshold shader as a float uniform on every
 * setUniforms call, and it is 0 until set.
 */
package app.filter.cartoon.tone;

import app.filter.cartoon.ShaderFilter;

public class ThresholdFilter extends ShaderFilter {
    private float threshold;

    public ThresholdFilter() {
        super("artstyle/cartoon2/threshold_fs.glsl");
    }


    @Override
    public void setUniforms() {
        super.setUniforms();
        setUniform("threshold", threshold);
    }


    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }
}
