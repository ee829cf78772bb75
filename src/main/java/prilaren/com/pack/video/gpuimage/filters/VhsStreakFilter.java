/*
 * A ShaderTimeFilter with a fixed shader. Time affects only the per-row wobble.
 */
package prilaren.com.pack.video.gpuimage.filters;

/**
 * VHS streak: bright pixels smear to the right in horizontal streaks, with a slight colour bleed.
 */
public class VhsStreakFilter extends ShaderTimeFilter {

    public VhsStreakFilter() {
        // Reads eight samples to the left at steps of 0.006, reaching 0.048 of the width. Only the
        // part of each channel above 0.6 counts, weighted by 1/i. For example, a white sample at i
        // = 1 adds 0.4 and at i = 4 adds 0.1. The wobble adds up to 0.02 per band of 1/60 of the
        // height, re-rolled 8 times a second.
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
                + "    vec3 streak = vec3(0.0);\n"
                + "    for (int i = 1; i <= 8; i++) {\n"
                + "        vec3 s = texture2D(inputImageTexture, uv - vec2(float(i) * 0.006, 0.0)).rgb;\n"
                + "        streak += max(s - 0.6, 0.0) / float(i);\n"
                + "    }\n"
                + "    float r = texture2D(inputImageTexture, uv + vec2(0.003, 0.0)).r;\n"
                + "    float wobble = 0.02 * rand(vec2(floor(uv.y * 60.0), floor(time * 8.0)));\n"
                + "    gl_FragColor = vec4(vec3(r, c.g, c.b) + streak + wobble, c.a);\n"
                + "}");
    }
}
