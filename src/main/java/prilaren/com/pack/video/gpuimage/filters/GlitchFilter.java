/*
 * A ShaderTimeFilter with a fixed shader. The only input that changes over time is the time
 * uniform, so equal times give equal frames.
 */
package prilaren.com.pack.video.gpuimage.filters;

/**
 * Dazzling glitch: horizontal slices jump sideways now and then and the colour channels split.
 */
public class GlitchFilter extends ShaderTimeFilter {

    public GlitchFilter() {
        // Cuts the picture into 24 horizontal slices and steps time 12 times a second. A slice
        // jumps when its random value is at least 0.8, shifting by up to ±0.05 of the width. Red
        // and blue are read ±split apart, with split swinging ±0.01 as sin(time * 3).
        super(""
                + "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform float time;\n"
                + "uniform vec2 resolution;\n"
                + "float rand(vec2 p) { return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453); }\n"
                + "void main() {\n"
                + "    vec2 uv = textureCoordinate;\n"
                + "    float slice = floor(uv.y * 24.0);\n"
                + "    float t = floor(time * 12.0);\n"
                + "    float jump = step(0.8, rand(vec2(slice, t))) * (rand(vec2(t, slice)) - 0.5) * 0.1;\n"
                + "    float split = 0.01 * sin(time * 3.0);\n"
                + "    float r = texture2D(inputImageTexture, uv + vec2(jump + split, 0.0)).r;\n"
                + "    vec4 g = texture2D(inputImageTexture, uv + vec2(jump, 0.0));\n"
                + "    float b = texture2D(inputImageTexture, uv + vec2(jump - split, 0.0)).b;\n"
                + "    gl_FragColor = vec4(r, g.g, b, g.a);\n"
                + "}");
    }
}
