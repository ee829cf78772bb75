package graphics.filter.art.render;

import android.content.Context;

/**
 * Darkens the image along its edges: a Sobel edge of lineWidth pixels above threshold becomes a
 * line of strength intensity.
 */
public class OutlineFilter extends Filter {
    public OutlineFilter(Context context, RenderConfig config, float intensity, float threshold, int lineWidth) {
        super(context, config, ""
                + "uniform float threshold;\n"
                + "uniform float lineWidth;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    float e = sobel(inputImageTexture, texelSize * lineWidth);\n"
                + "    float line = clamp(smoothstep(threshold, threshold + 0.1, e) * intensity, 0.0, 1.0);\n"
                + "    gl_FragColor = vec4(c.rgb * (1.0 - line), c.a);\n"
                + "}");
        setIntensity(intensity);
        set("threshold", threshold);
        set("lineWidth", lineWidth);
    }
}
