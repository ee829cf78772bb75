/*
 * A ShaderTimeFilter with a fixed shader. A ghost copy shifted ±0.015 of the width by sin(time) is
 * mixed 30% into the luma.
 */
package prilaren.com.pack.video.gpuimage.filters;

/**
 * Spooky: a cold, dark, flickering picture with a faint ghost image beside it.
 */
public class SpookyFilter extends ShaderTimeFilter {

    public SpookyFilter() {
        // flicker is re-rolled 10 times a second and falls between 0.85 and 1. The tint multiplies
        // luma by 0.8, 0.95 and 1.1, so blue outweighs red. v is 1 at the centre and drops to
        // about 0.15 at the corners, where distance ≈ 0.707.
        super(""
                + "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform float time;\n"
                + "uniform vec2 resolution;\n"
                + "float rand(vec2 p) { return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453); }\n"
                + "void main() {\n"
                + "    vec2 uv = textureCoordinate;\n"
                + "    vec4 c = texture2D(inputImageTexture, uv);\n"
                + "    vec4 ghost = texture2D(inputImageTexture, uv + vec2(0.015 * sin(time), 0.0));\n"
                + "    float l = dot(mix(c.rgb, ghost.rgb, 0.3), vec3(0.299, 0.587, 0.114));\n"
                + "    float flicker = 0.85 + 0.15 * rand(vec2(floor(time * 10.0), 1.0));\n"
                + "    float v = 1.0 - distance(uv, vec2(0.5)) * 1.2;\n"
                + "    gl_FragColor = vec4(vec3(l * 0.8, l * 0.95, l * 1.1) * flicker * v, c.a);\n"
                + "}");
    }
}
