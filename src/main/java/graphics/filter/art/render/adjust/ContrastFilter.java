/*
 * Stretches each channel away from 0.5 by the intensity uniform and clamps the result to 0..1;
 * this class neither declares nor sets intensity.
 */
package graphics.filter.art.render.adjust;

import android.content.Context;

import graphics.filter.art.render.Filter;
import graphics.filter.art.render.RenderConfig;

/** Contrast around mid grey; intensity 1 leaves the image as it is. */
public class ContrastFilter extends Filter {
    public ContrastFilter(Context context, RenderConfig config) {
        // Example: intensity 2 maps 0.7 to 0.9 and 0.8 to 1.1, which the clamp cuts to 1.
        super(context, config, ""
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    gl_FragColor = vec4(clamp((c.rgb - 0.5) * intensity + 0.5, 0.0, 1.0), c.a);\n"
                + "}");
    }
}
