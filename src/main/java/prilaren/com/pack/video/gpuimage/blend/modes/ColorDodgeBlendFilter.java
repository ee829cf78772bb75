/*
 * Scaled mixture filter using the fragment shader in shader/pscolordodgeblend.glsl; mixture is the
 * base strength that setScaleFactor multiplies.
 */
package prilaren.com.pack.video.gpuimage.blend.modes;

import prilaren.com.pack.util.AssetUtil2;
import prilaren.com.pack.video.gpuimage.blend.ScaledMixtureFilter;

public class ColorDodgeBlendFilter extends ScaledMixtureFilter {

    public ColorDodgeBlendFilter(float mixture) {
        super(AssetUtil2.readShaderFromAsset("shader/pscolordodgeblend.glsl"), mixture);
    }
}
