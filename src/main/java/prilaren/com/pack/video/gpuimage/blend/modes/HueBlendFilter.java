/*
 * Scaled mixture filter using the fragment shader in shader/pshueblend.glsl; mixture is the base
 * strength that setScaleFactor multiplies.
 */
package prilaren.com.pack.video.gpuimage.blend.modes;

import prilaren.com.pack.util.AssetUtil2;
import prilaren.com.pack.video.gpuimage.blend.ScaledMixtureFilter;

public class HueBlendFilter extends ScaledMixtureFilter {

    public HueBlendFilter(float mixture) {
        super(AssetUtil2.readShaderFromAsset("shader/pshueblend.glsl"), mixture);
    }
}
