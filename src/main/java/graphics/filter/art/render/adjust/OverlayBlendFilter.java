/*
 * Combines two inputs in one pass through the overlay function and keeps slot 0's alpha; slot 1
 * can be fed through RenderGraph's connectTo(target, 1).
 */
package graphics.filter.art.render.adjust;

import android.content.Context;

import graphics.filter.art.render.Filter;
import graphics.filter.art.render.RenderConfig;

/** Overlay blend of input slot 1 onto input slot 0. */
public class OverlayBlendFilter extends Filter {
    public OverlayBlendFilter(Context context, RenderConfig config) {
        super(context, config, ""
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec3 top = texture2D(inputImageTexture2, textureCoordinate).rgb;\n"
                + "    gl_FragColor = vec4(overlay(c.rgb, top), c.a);\n"
                + "}");
    }
}
