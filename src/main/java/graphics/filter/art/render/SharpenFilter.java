/*
 * Sharpens in one pass: each pixel moves away from its blur5 average by amount times their
 * difference, and the result is clamped to 0..1 with alpha kept.
 */
package graphics.filter.art.render;

import android.content.Context;

/** Unsharp mask: adds amount times the difference to a blur of radius pixels. */
public class SharpenFilter extends Filter {
    public SharpenFilter(Context context, RenderConfig config, float amount, float radius) {
        // Example: channel 0.6 over a blur of 0.5 at amount 1 gives 0.7, while amount 0 leaves the
        // image unchanged.
        super(context, config, ""
                + "uniform float amount;\n"
                + "uniform float radius;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec3 b = blur5(inputImageTexture, texelSize * radius);\n"
                + "    gl_FragColor = vec4(clamp(c.rgb + amount * (c.rgb - b), 0.0, 1.0), c.a);\n"
                + "}");
        set("amount", amount);
        set("radius", radius);
    }
}
