/*
 * Scaled mixture filter using the fragment shader in shader/psexclusionblend.glsl; mixture is the
 * base strength that setScaleFactor multiplies.
 */
package prilaren.com.pack.video.gpuimage.blend.modes;

import prilaren.com.pack.util.AssetUtil2;
import prilaren.com.pack.video.gpuimage.blend.ScaledMixtureFilter;

public class ExclusionBlendFilter extends ScaledMixtureFilter {

    public ExclusionBlendFilter(float mixture) {
        super(AssetUtil2.readShaderFromAsset("shader/psexclusionblend.glsl"), mixture);
    }
}
