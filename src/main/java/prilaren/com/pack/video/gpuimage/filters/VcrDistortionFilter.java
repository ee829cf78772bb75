/*
 * A ShaderTimeFilter with a fixed shader. The distortion band scrolls 0.2 of the height per
 * second, so it makes one pass every 5 seconds.
 */
package prilaren.com.pack.video.gpuimage.filters;

/**
 * VCR distortion: rolling bands bend the lines, with scan lines and noise.
 */
public class VcrDistortionFilter extends ShaderTimeFilter {

    public VcrDistortionFilter() {
        // band is below 1 only where fract(...) is within 0.1 of 0.5. Inside that zone, x shifts
        // by up to 0.02 of the width along a sine of uv.y * 80. The scan-line count follows
        // resolution.y, and the noise adds ±0.05.
        super(""
                + "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform float time;\n"
                + "uniform vec2 resolution;\n"
                + "float rand(vec2 p) { return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453); }\n"
                + "void main() {\n"
                + "    vec2 uv = textureCoordinate;\n"
                + "    float band = smoothstep(0.0, 0.1, abs(fract(uv.y - time * 0.2) - 0.5));\n"
                + "    uv.x += (1.0 - band) * 0.02 * sin(uv.y * 80.0 + time * 10.0);\n"
                + "    vec4 c = texture2D(inputImageTexture, uv);\n"
                + "    float scan = 0.9 + 0.1 * sin(uv.y * resolution.y * 1.5);\n"
                + "    float noise = (rand(uv + time) - 0.5) * 0.1;\n"
                + "    gl_FragColor = vec4(c.rgb * scan + noise, c.a);\n"
                + "}");
    }
}
