package graphics.filter.art.render.adjust;

import android.content.Context;

import graphics.filter.art.render.Filter;
import graphics.filter.art.render.RenderConfig;

/**
 * Overlays a texture (input slot 1, usually a bitmap: paper, canvas, material) on the image,
 * weighted by the texture's alpha and by amount (1 here).
 */
public class TextureBlendFilter extends Filter {
    public TextureBlendFilter(Context context, RenderConfig config) {
        super(context, config, ""
                + "uniform float amount;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec4 t = texture2D(inputImageTexture2, textureCoordinate);\n"
                + "    gl_FragColor = vec4(mix(c.rgb, overlay(c.rgb, t.rgb), clamp(amount, 0.0, 1.0) * t.a), c.a);\n"
                + "}");
        setAmount(1.0f);
    }

    protected void setAmount(float amount) {
        set("amount", amount);
    }
}
