/*
 * Replaces each pixel's colour with blur5 sampled at taps radius texels apart and keeps the
 * pixel's own alpha.
 */
package graphics.filter.art.render.adjust;

import android.content.Context;

import graphics.filter.art.render.Filter;
import graphics.filter.art.render.RenderConfig;

/** 5x5 Gaussian blur with taps radius pixels apart. */
public class BlurFilter extends Filter {
    public BlurFilter(Context context, RenderConfig config, float radius) {
        // At radius 0 the taps collapse onto the pixel itself; GaussianFilter reaches this
        // constructor with |radius| times scale.
        super(context, config, ""
                + "uniform float radius;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    gl_FragColor = vec4(blur5(inputImageTexture, texelSize * radius), c.a);\n"
                + "}");
        set("radius", radius);
    }
}
