/*
 * Mixes each pixel between its luma grey and its own colour by the intensity uniform, which this
 * class neither declares nor sets.
 */
package graphics.filter.art.render.adjust;

import android.content.Context;

import graphics.filter.art.render.Filter;
import graphics.filter.art.render.RenderConfig;

/** Saturation; intensity 1 leaves the image as it is, 0 turns it grey. */
public class SaturationFilter extends Filter {
    public SaturationFilter(Context context, RenderConfig config) {
        // Above 1 the mix pushes past the colour: luma 0.5, red 0.7 and intensity 2 give 0.9.
        super(context, config, ""
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    gl_FragColor = vec4(clamp(mix(vec3(luma(c.rgb)), c.rgb, intensity), 0.0, 1.0), c.a);\n"
                + "}");
    }
}
