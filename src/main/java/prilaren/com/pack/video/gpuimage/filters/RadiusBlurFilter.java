/*
 * The radius is fixed in the constructor and uploaded in onInitialized, once the program exists.
 */
package prilaren.com.pack.video.gpuimage.filters;

import android.opengl.GLES20;

/**
 * Zoom blur from the centre: each pixel averages samples towards the centre, over radius pixels at
 * the edge of the picture.
 */
public class RadiusBlurFilter extends ShaderTimeFilter {
    private final float radius;

    public RadiusBlurFilter(float radius) {
        // step is radius divided by the longer side, then by 10, and ten samples run from the
        // pixel toward the centre. For example, with radius 20 on a 1920 side, step ≈ 0.00104. At
        // the right edge (dir.x = 0.5), the farthest sample (i = 9) lies about 0.0094 of the width
        // inward. The centre pixel has dir = 0 and stays sharp.
        super(""
                + "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform vec2 resolution;\n"
                + "uniform float radius;\n"
                + "void main() {\n"
                + "    vec2 dir = textureCoordinate - vec2(0.5);\n"
                + "    float step = radius / max(max(resolution.x, resolution.y), 1.0) / 10.0;\n"
                + "    vec4 sum = vec4(0.0);\n"
                + "    for (int i = 0; i < 10; i++) {\n"
                + "        sum += texture2D(inputImageTexture, textureCoordinate - dir * step * float(i) * 2.0);\n"
                + "    }\n"
                + "    gl_FragColor = sum / 10.0;\n"
                + "}");
        this.radius = radius;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(GLES20.glGetUniformLocation(getProgram(), "radius"), radius);
    }
}
