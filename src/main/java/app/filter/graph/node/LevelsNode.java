/*
 * Exposure scales the colour by 1 + 0.05x, so 4 gives ×1.2 and -20 gives black. After clamping,
 * pow 1/gamma with gamma 2 lifts 0.25 to 0.5; gamma must be nonzero.
 */
package app.filter.graph.node;

import android.content.Context;

import graphics.filter.art.render.Filter;

/** Levels: exposure in steps of 5% (negative darkens), then gamma. */
public class LevelsNode extends Filter {
    public LevelsNode(Context context, RenderContext rc, float exposure, float gamma) {
        super(context, rc, ""
                + "uniform vec2 levels;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec3 rgb = clamp(c.rgb * (1.0 + 0.05 * levels.x), 0.0, 1.0);\n"
                + "    gl_FragColor = vec4(pow(rgb, vec3(1.0 / levels.y)), c.a);\n"
                + "}");
        set("levels", exposure, gamma);
    }
}
