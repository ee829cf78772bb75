/*
 * A ShaderTimeFilter with a fixed shader, driven only by time.
 */
package prilaren.com.pack.video.gpuimage.filters;

/**
 * Weird: the picture sways in slow waves while its hue drifts.
 */
public class WeirdFilter extends ShaderTimeFilter {

    public WeirdFilter() {
        // First shifts x by up to 0.02 of the width in a wave over y, then shifts y by up to 0.02
        // using the already-shifted x. The hue turns about the grey axis at 0.5 rad per second, so
        // one full cycle takes about 12.6 seconds.
        super(""
                + "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform float time;\n"
                + "uniform vec2 resolution;\n"
                + "float rand(vec2 p) { return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453); }\n"
                + "void main() {\n"
                + "    vec2 uv = textureCoordinate;\n"
                + "    uv.x += 0.02 * sin(uv.y * 12.0 + time * 2.0);\n"
                + "    uv.y += 0.02 * cos(uv.x * 12.0 + time * 1.5);\n"
                + "    vec4 c = texture2D(inputImageTexture, uv);\n"
                + "    float a = time * 0.5;\n"
                + "    vec3 k = vec3(0.57735);\n"
                + "    vec3 rgb = c.rgb * cos(a) + cross(k, c.rgb) * sin(a) + k * dot(k, c.rgb) * (1.0 - cos(a));\n"
                + "    gl_FragColor = vec4(rgb, c.a);\n"
                + "}");
    }
}
