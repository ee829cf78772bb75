/*
 * A sine hash of the coordinate gives n in -0.5..0.5, and n times 0.08 adds up to ±0.04. The
 * pattern depends only on position, so it is the same on every render.
 */
package app.filter.graph.node;

import android.content.Context;

import graphics.filter.art.render.Filter;

/** Film grain: per-pixel noise of +-4%. */
public class GrainNode extends Filter {
    public GrainNode(Context context, RenderContext rc) {
        super(context, rc, ""
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    float n = fract(sin(dot(textureCoordinate, vec2(12.9898, 78.233))) * 43758.5453) - 0.5;\n"
                + "    gl_FragColor = vec4(clamp(c.rgb + n * 0.08, 0.0, 1.0), c.a);\n"
                + "}");
    }
}
