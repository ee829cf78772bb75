package graphics.filter.art.render;

import android.content.Context;

/** Grey relief: mid grey plus the luminance difference along the diagonal. */
public class EmbossFilter extends Filter {
    public EmbossFilter(Context context, RenderConfig config) {
        super(context, config, ""
                + "void main() {\n"
                + "    float e = lumaAt(inputImageTexture, -texelSize) - lumaAt(inputImageTexture, texelSize);\n"
                + "    gl_FragColor = vec4(vec3(clamp(0.5 + 2.0 * e, 0.0, 1.0)), 1.0);\n"
                + "}");
    }
}
