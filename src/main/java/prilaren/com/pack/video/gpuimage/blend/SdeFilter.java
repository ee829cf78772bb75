/*
 * Two-input filter whose fragment shader is read from the asset shader/sde.glsl, with no extra
 * uniforms.
 */
package prilaren.com.pack.video.gpuimage.blend;

import prilaren.com.pack.util.AssetUtil2;
import prilaren.com.pack.video.gpuimage.filters.TwoInputFilter;

public class SdeFilter extends TwoInputFilter {

    public SdeFilter() {
        super(AssetUtil2.readShaderFromAsset("shader/sde.glsl"));
    }
}
