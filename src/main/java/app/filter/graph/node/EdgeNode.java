/*
 * Turns the Sobel edge strength into opaque grey: 0 gives white, and 1 or more gives black because
 * of the clamp.
 */
package app.filter.graph.node;

import android.content.Context;

import graphics.filter.art.render.Filter;

/** Line drawing: dark Sobel edges on white. */
public class EdgeNode extends Filter {
    public EdgeNode(Context context, RenderContext rc) {
        super(context, rc, ""
                + "void main() {\n"
                + "    float e = sobel(inputImageTexture, texelSize);\n"
                + "    gl_FragColor = vec4(vec3(1.0 - clamp(e, 0.0, 1.0)), 1.0);\n"
                + "}");
    }
}
