/*
 * Screen blend of the image with a blur taken at twice the texel step: 1 - (1-c)(1-b). For
 * example, 0.5 and 0.5 give 0.75, so it never darkens.
 */
package app.filter.graph.node;

import android.content.Context;

import graphics.filter.art.render.Filter;

/** Soft glow: the image screened with its own 2-pixel blur. */
public class GlowNode extends Filter {
    public GlowNode(Context context, RenderContext rc) {
        super(context, rc, ""
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec3 b = blur5(inputImageTexture, texelSize * 2.0);\n"
                + "    gl_FragColor = vec4(1.0 - (1.0 - c.rgb) * (1.0 - b), c.a);\n"
                + "}");
    }
}
