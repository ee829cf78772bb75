/*
 * Wraps the s_normal fragment shader, and its only override, release, just calls the inherited
 * one.
 */
package app.filter.cartoon.edge;

import app.filter.cartoon.ShaderFilter;

public class SNormalFilter extends ShaderFilter {

    public SNormalFilter() {
        super("artstyle/cartoon2/s_normal_fs.glsl");
    }

    @Override
    public void release() {
        super.release();
    }
}
