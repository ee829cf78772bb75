/*
 * Adjusts tone in one pass through the shared TONE snippet, which LutFilter also prepends, so both
 * filters apply the same saturation, contrast and brightness math.
 */
package graphics.filter.art.render;

import android.content.Context;

/** Saturation, contrast (around mid grey) and brightness offset, in that order. */
public class ToneFilter extends Filter {
    /** tone(c, t): t = (saturation, contrast, brightness). */
    static final String TONE = ""
            + "uniform vec3 tone;\n"
            + "vec3 toned(vec3 c) {\n"
            + "    vec3 rgb = mix(vec3(luma(c)), c, tone.x);\n"
            + "    return clamp((rgb - 0.5) * tone.y + 0.5 + tone.z, 0.0, 1.0);\n"
            + "}\n";

    /**
     * Example: saturation 1, contrast 2, brightness 0.1 map channel 0.6 to (0.1 * 2) + 0.5 + 0.1 =
     * 0.8, and saturation 0 would first turn the pixel grey.
     */
    public ToneFilter(Context context, RenderConfig config, float saturation, float contrast, float brightness) {
        super(context, config, TONE
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    gl_FragColor = vec4(toned(c.rgb), c.a);\n"
                + "}");
        set("tone", saturation, contrast, brightness);
    }
}
