/*
 * Runs a gamma fragment shader loaded from an asset; alpha and beta stay 0 until set, and are sent
 * after the base uniforms.
 */
package filters.cartoon.tone;

import app.filter.cartoon.ShaderFilter;

public class GammaFilter extends ShaderFilter {
    private float alpha;
    private float beta;

    public GammaFilter() {
        super("artstyle/cartoon2/gamma_filter_fs.glsl");
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        setUniform("alpha",alpha);
        setUniform("beta",beta);
    }

    public void setAlpha(float alpha){
        this.alpha = alpha;
    }
    public void setBeta(float beta){
        this.beta = beta;
    }
}
