package graphics.filter.art.render;

import android.content.Context;

/** Shifts the image by a small sine wave, a hand-drawn wobble of about 1.5 pixels. */
public class WaveFilter extends Filter {
    public WaveFilter(Context context, RenderConfig config) {
        super(context, config, ""
                + "void main() {\n"
                + "    vec2 uv = textureCoordinate;\n"
                + "    vec2 shift = vec2(sin(uv.y * 60.0), cos(uv.x * 60.0)) * texelSize * 1.5;\n"
                + "    gl_FragColor = texture2D(inputImageTexture, uv + shift);\n"
                + "}");
    }
}
