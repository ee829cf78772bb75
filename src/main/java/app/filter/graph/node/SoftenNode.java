/*
 * Edge-preserving blur repeated over two framebuffers that this node owns. Radius and threshold
 * are fixed as uniforms at construction. render feeds each pass's output into the next and returns
 * the last texture, which stays owned here until release.
 */
package app.filter.graph.node;

import android.content.Context;

import graphics.filter.art.render.Filter;
import prilaren.com.pack.point.model.FrameBuffer;

/**
 * Surface blur: averages a 7x7 neighbourhood radius pixels wide, weighting out neighbours whose
 * colour differs by more than about 2.5 * threshold, so edges stay. Runs passes times.
 */
public class SoftenNode extends Filter {
    private final int passes;
    private final FrameBuffer[] buffers = {new FrameBuffer(), new FrameBuffer()};

    public SoftenNode(Context context, RenderContext rc, float radius, float threshold, int passes) {
        // Threshold is clamped to 0.001 so a threshold of zero does not divide by zero, and the
        // centre sample has weight 1, so total never reaches 0.
        super(context, rc, ""
                + "uniform float radius;\n"
                + "uniform float threshold;\n"
                + "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec3 sum = vec3(0.0);\n"
                + "    float total = 0.0;\n"
                + "    for (int i = -3; i <= 3; i++) {\n"
                + "        for (int j = -3; j <= 3; j++) {\n"
                + "            vec3 s = texture2D(inputImageTexture, textureCoordinate + vec2(float(i), float(j)) * texelSize * radius / 3.0).rgb;\n"
                + "            float w = max(0.0, 1.0 - length(s - c.rgb) / (2.5 * max(threshold, 0.001)));\n"
                + "            sum += s * w;\n"
                + "            total += w;\n"
                + "        }\n"
                + "    }\n"
                + "    gl_FragColor = vec4(sum / total, c.a);\n"
                + "}");
        set("radius", radius);
        set("threshold", threshold);
        // Zero or negative passes still render once.
        this.passes = Math.max(1, passes);
    }

    @Override
    public int render(int[] inputs) {
        int texture = inputs[0];
        for (int i = 0; i < passes; i++) {
            // Passes alternate buffers, so with 3 passes they write 0, 1, 0, and each pass after
            // the first reads the other buffer.
            texture = renderInto(buffers[i % 2], new int[]{texture, -1, -1});
        }
        return texture;
    }

    @Override
    public void release() {
        super.release();
        buffers[0].release();
        buffers[1].release();
    }
}
