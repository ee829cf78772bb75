/*
 * Turns the image into a grey mask in one pass by running its luma through smoothstep, so darker
 * areas give darker values while alpha is kept.
 */
package graphics.filter.art.render.adjust;

import android.content.Context;

import graphics.filter.art.render.Filter;
import graphics.filter.art.render.RenderConfig;

/** Grey shadow map: dark below luminance 0.1, white above 0.7, smooth between. */
public class ShadowFilter extends Filter {
    public ShadowFilter(Context context, RenderConfig config) {
        // Example: luma 0.4 lies halfway between the edges and gives 0.5.
        super(context, config, ""
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    gl_FragColor = vec4(vec3(smoothstep(0.1, 0.7, luma(c.rgb))), c.a);\n"
                + "}");
    }
}
