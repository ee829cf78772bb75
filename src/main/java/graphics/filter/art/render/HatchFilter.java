package graphics.filter.art.render;

import android.content.Context;

/**
 * Pencil hatching: slot 0 gives the tones, slot 1 a grey relief (0.5 = flat) that modulates them.
 * Diagonal lines every 6 pixels cover the darker tones, crossed lines the darkest; intensity sets
 * how strongly they show.
 */
public class HatchFilter extends Filter {
    public HatchFilter(Context context, RenderConfig config, float intensity) {
        super(context, config, ""
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    float relief = texture2D(inputImageTexture2, textureCoordinate).r;\n"
                + "    vec2 p = textureCoordinate / texelSize;\n"
                + "    float dark = 1.0 - luma(c.rgb);\n"
                + "    float h1 = step(0.5, fract((p.x + p.y) / 6.0));\n"
                + "    float h2 = step(0.5, fract((p.x - p.y) / 6.0));\n"
                + "    float lines = 1.0 - 0.5 * (1.0 - h1) * step(0.4, dark) - 0.5 * (1.0 - h2) * step(0.65, dark);\n"
                + "    float shade = mix(1.0, lines, clamp(intensity * 0.5, 0.0, 1.0));\n"
                + "    gl_FragColor = vec4(clamp(c.rgb * shade * (0.75 + 0.5 * relief), 0.0, 1.0), c.a);\n"
                + "}");
        setIntensity(intensity);
    }
}
