/*
 * A ShaderTimeFilter whose shader averages 25 texels at offsets of -2..2 pixels on each axis. The
 * pixel size comes from the resolution uniform, which ShaderTimeFilter fills with the output size.
 */
package prilaren.com.pack.video.gpuimage.filters;

/**
 * Box blur over a 5 x 5 neighbourhood of pixels.
 */
public class BlurFilter extends ShaderTimeFilter {

    public BlurFilter() {
        // max(resolution, 1) keeps px finite before any size is set. At 1080x1920, one step is
        // 1/1080 by 1/1920 of the texture, so the box spans 5 pixels each way.
        super(""
                + "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform float time;\n"
                + "uniform vec2 resolution;\n"
                + "float rand(vec2 p) { return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453); }\n"
                + "void main() {\n"
                + "    vec2 px = 1.0 / max(resolution, vec2(1.0));\n"
                + "    vec4 sum = vec4(0.0);\n"
                + "    for (int x = -2; x <= 2; x++) {\n"
                + "        for (int y = -2; y <= 2; y++) {\n"
                + "            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * px);\n"
                + "        }\n"
                + "    }\n"
                + "    gl_FragColor = sum / 25.0;\n"
                + "}");
    }
}
