package graphics.filter.art.render;

import android.content.Context;

/** Smooths by intensity pixels and posterizes to fewer levels as intensity grows (at least 2). */
public class AbstractionFilter extends Filter {
    public AbstractionFilter(Context context, RenderConfig config, float intensity) {
        super(context, config, ""
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec3 rgb = blur5(inputImageTexture, texelSize * intensity);\n"
                + "    float levels = max(2.0, 12.0 - 4.0 * intensity);\n"
                + "    gl_FragColor = vec4(floor(rgb * levels + 0.5) / levels, c.a);\n"
                + "}");
        setIntensity(intensity);
    }
}
