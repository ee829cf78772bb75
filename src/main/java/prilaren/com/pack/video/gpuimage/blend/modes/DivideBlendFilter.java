/*
 * Scaled mixture filter using the fragment shader in shader/psdivideblend.glsl; mixture is the
 * base strength that setScaleFactor multiplies.
 */
package prilaren.com.pack.video.gpuimage.blend.modes;

import prilaren.com.pack.util.AssetUtil2;
import prilaren.com.pack.video.gpuimage.blend.ScaledMixtureFilter;

public class DivideBlendFilter extends ScaledMixtureFilter {

    public DivideBlendFilter(float mixture) {
        super(AssetUtil2.readShaderFromAsset("shader/psdivideblend.glsl"), mixture);
    }
}
