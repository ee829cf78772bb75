/*
 * Scaled mixture filter using the fragment shader in shader/pslinearlightblend.glsl; mixture is
 * the base strength that setScaleFactor multiplies.
 */
package prilaren.com.pack.video.gpuimage.blend.modes;

import prilaren.com.pack.util.AssetUtil2;
import prilaren.com.pack.video.gpuimage.blend.ScaledMixtureFilter;

public class LinearLightBlendFilter extends ScaledMixtureFilter {

    public LinearLightBlendFilter(float mixture) {
        super(AssetUtil2.readShaderFromAsset("shader/pslinearlightblend.glsl"), mixture);
    }
}
