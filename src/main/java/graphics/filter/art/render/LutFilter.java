package graphics.filter.art.render;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Tone (saturation, contrast, brightness) and then a colour lookup in the bitmap, a 512x512 grid of
 * 8x8 tiles of 64x64 (blue picks the tile, red and green the texel). The LUT is input slot 1.
 */
public class LutFilter extends Filter {
    public LutFilter(Context context, RenderConfig config, float saturation, float contrast, float brightness, Bitmap lut) {
        super(context, config, ToneFilter.TONE
                + "vec2 tile(float b) { return vec2(b - floor(b / 8.0) * 8.0, floor(b / 8.0)) * 0.125; }\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec3 rgb = toned(c.rgb);\n"
                + "    float b = rgb.b * 63.0;\n"
                + "    vec2 rg = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * rgb.rg;\n"
                + "    vec3 lo = texture2D(inputImageTexture2, tile(floor(b)) + rg).rgb;\n"
                + "    vec3 hi = texture2D(inputImageTexture2, tile(ceil(b)) + rg).rgb;\n"
                + "    gl_FragColor = vec4(mix(lo, hi, fract(b)), c.a);\n"
                + "}");
        set("tone", saturation, contrast, brightness);
        setInputBitmap(1, lut);
    }
}
