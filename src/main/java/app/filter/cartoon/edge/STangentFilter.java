/*
 * Loads the s_tangent fragment shader with no uniforms of its own, and release only defers to
 * ShaderFilter.
 */
package app.filter.cartoon.edge;

import app.filter.cartoon.ShaderFilter;

public class STangentFilter extends ShaderFilter {

    public STangentFilter() {
        super("artstyle/cartoon2/s_tangent_fs.glsl");
    }


    @Override
    public void release() {
        super.release();
    }
}
