/*
 * Runs the structure tensor shader and sends the dimensions stored by setSize as the size uniform
 * on each setUniforms call. It binds no extra texture, and release only calls the inherited one.
 */
package app.filter.cartoon.edge;

import app.filter.cartoon.ShaderFilter;

public class StructureTensorFilter extends ShaderFilter {


    private int width;
    private int height;

    public StructureTensorFilter() {
        super("artstyle/cartoon2/structure_tensor_fs.glsl");
    }


    @Override
    public void setUniforms() {
        super.setUniforms();
        setUniform2("size", width, height);
    }

    @Override
    public void release() {
        super.release();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
