/*
 * Configures a bilateral-filter fragment shader loaded from an asset path. setSize and setSigma2
 * store values, and setUniforms sends them after the base uniforms, together with the fixed radius
 * and the stride.
 */
package filters.cartoon.bilateral;

import app.filter.cartoon.ShaderFilter;

public class BilateralFilter extends ShaderFilter {
    private float sigma1 = 2.0f;
    private float sigma2 = 0.1f;
    private int width;
    private int height;
    private float radius =5.0f;
    private float customStride = -1.0f;
    public BilateralFilter() {
        super("artstyle/cartoon2/bilateral_filter_fs.glsl");
    }

    @Override
    public void initLocations() {
        super.initLocations();
        // Sets the stride uniform once at init; setUniforms later resends the field, which also
        // starts at -1.
        setUniform("customStride",-1.0f);
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        // Width and height stay 0 until setSize is called, so call it before uniforms are sent.
        setUniform2("size",width,height);
        setUniform("sigma2",sigma2);
        setUniform("radius",radius);
        setUniform("customStride",customStride);
    }

    public void setSigma2(float sigma) {
        this.sigma2 = sigma;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
