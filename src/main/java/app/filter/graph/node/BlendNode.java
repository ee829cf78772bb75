/*
 * Multiplies slot 0's colour by slot 1's luma raised to strength, so white lines leave the image
 * as it is and dark lines darken it.
 */
package app.filter.graph.node;

import android.content.Context;

import graphics.filter.art.render.Filter;

/** Lays the lines of slot 1 (dark on white) over slot 0; strength deepens them. */
public class BlendNode extends Filter {
    /**
     * For example, a line luma of 0.5 with strength 2 scales the colour by 0.25.
     */
    public BlendNode(Context context, RenderContext rc, float strength) {
        super(context, rc, ""
                + "uniform float strength;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    float line = luma(texture2D(inputImageTexture2, textureCoordinate).rgb);\n"
                + "    gl_FragColor = vec4(c.rgb * pow(line, strength), c.a);\n"
                + "}");
        set("strength", strength);
    }
}
