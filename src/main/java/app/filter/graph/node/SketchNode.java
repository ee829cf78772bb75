package app.filter.graph.node;

import android.content.Context;

import graphics.filter.art.render.Filter;

/** Pencil lines drawn from the edges of slot 1 over the colours of slot 0. */
public class SketchNode extends Filter {
    public SketchNode(Context context, RenderContext rc) {
        super(context, rc, ""
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    float pencil = 1.0 - clamp(1.5 * sobel(inputImageTexture2, texelSize), 0.0, 1.0);\n"
                + "    gl_FragColor = vec4(c.rgb * pencil, c.a);\n"
                + "}");
    }
}
