package graphics.filter.art.render.frame;

import android.content.Context;

import graphics.filter.art.render.Filter;
import graphics.filter.art.render.RenderConfig;

/**
 * A plain border round the picture. setParams({x, y, grey}): border widths in pixels and the
 * border's grey level (0..255). No border until set.
 */
public class FrameFilter extends Filter {
    public FrameFilter(Context context, RenderConfig config) {
        super(context, config, ""
                + "uniform vec3 frame;\n"
                + "void main() {\n"
                + "    vec2 p = textureCoordinate / texelSize;\n"
                + "    vec2 size = 1.0 / texelSize;\n"
                + "    float inside = step(frame.x, p.x) * step(frame.y, p.y) * step(p.x, size.x - frame.x) * step(p.y, size.y - frame.y);\n"
                + "    gl_FragColor = mix(vec4(vec3(frame.z / 255.0), 1.0), texture2D(inputImageTexture, textureCoordinate), inside);\n"
                + "}");
        setParams(new float[]{0, 0, 255});
    }

    public void setParams(float[] params) {
        set("frame", params[0], params[1], params[2]);
    }
}
