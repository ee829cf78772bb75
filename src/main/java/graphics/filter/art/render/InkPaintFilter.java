/*
 * Mixes each pixel toward its colour multiplied by the ink texture, by an amount that grows with
 * darkness and strength and is clamped to 0..1.
 */
package graphics.filter.art.render;

import android.content.Context;
import android.graphics.Bitmap;

/** Tints the dark parts of the image with an ink texture (input slot 1), by strength. */
public class InkPaintFilter extends Filter {
    public InkPaintFilter(Context context, RenderConfig config, float strength, Bitmap ink) {
        super(context, config, ""
                + "uniform float strength;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec3 ink = texture2D(inputImageTexture2, textureCoordinate).rgb;\n"
                + "    float amount = clamp((1.0 - luma(c.rgb)) * strength, 0.0, 1.0);\n"
                + "    gl_FragColor = vec4(mix(c.rgb, c.rgb * ink, amount), c.a);\n"
                + "}");
        set("strength", strength);
        // Example: a pixel with luma 0.2 at strength 0.5 gets amount (1 - 0.2) * 0.5 = 0.4, so it
        // moves 40% of the way to colour times ink.
        setInputBitmap(1, ink);
    }
}
