/*
 * Smooths with the tensor smoothing shader, passing the dimensions as size and the kernel radius
 * as kRadius. Both are sent only in setUniforms, so setSize and setKernelRadius must come before
 * it, and kernelRadius is 0 until set.
 */
package app.filter.cartoon.edge;

import app.filter.cartoon.ShaderFilter;

public class TensorSmoothFilter extends ShaderFilter {


    private int width;
    private int height;
    private int kernelRadius;

    public TensorSmoothFilter() {
        super("artstyle/cartoon2/tensor_smooth_filter_fs.glsl");
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        setUniform2("size", width, height);
        // The radius is sent as an int under the shader name kRadius.
        setUniform("kRadius", kernelRadius);
    }

    @Override
    public void release() {
        super.release();
    }

    public void setKernelRadius(int kernelRadius) {
        this.kernelRadius = kernelRadius;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
