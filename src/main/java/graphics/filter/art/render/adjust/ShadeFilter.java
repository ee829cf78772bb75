/*
 * Darkens a vignette in one pass: pixels within 0.3 of the centre in texture coordinates stay as
 * they are, and darkening ramps up to strength at distance 0.75.
 */
package graphics.filter.art.render.adjust;

import android.content.Context;

import graphics.filter.art.render.Filter;
import graphics.filter.art.render.RenderConfig;

/** Shades the edges of the picture darker, by strength (0.35 here) at the corners. */
public class ShadeFilter extends Filter {
    public ShadeFilter(Context context, RenderConfig config) {
        super(context, config, ""
                + "uniform float strength;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    float v = smoothstep(0.3, 0.75, distance(textureCoordinate, vec2(0.5)));\n"
                + "    gl_FragColor = vec4(c.rgb * (1.0 - clamp(strength * v, 0.0, 1.0)), c.a);\n"
                + "}");
        // At 0.35, a pixel at distance 0.75 or more keeps 65% of its colour.
        setStrength(0.35f);
    }

    /**
     * The shader clamps strength times the ramp to 0..1, so values above 1 still never drive a
     * pixel below black.
     */
    protected void setStrength(float strength) {
        set("strength", strength);
    }
}
