/*
 * Brightens the lips in one pass over the full quad. draw first calls begin for the program and
 * matrices, then sets the amount and the edited flag, then draws the picture and the mask in that
 * order. With flag 0 the shader skips the mask and writes the picture unchanged.
 */
package com.welnolix.perfectme.filter;

import android.opengl.GLES20;

/**
 * Brightens and saturates the lips: the mask texture is white on the lips (same framing as the
 * picture), and the amount runs from 0 to 1.
 */
public class LipBrightenFilter extends QuadFilter {
    /**
     * Luma uses the 0.299/0.587/0.114 weights. Mixing by 1.4 pushes each colour 40 % further from
     * its grey, and ×1.12 brightens it before clamping. With mask red 1 and amount 0.5, a lip
     * pixel moves halfway to that vivid colour.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float uAmount;\n" +
            "uniform int uEdited;\n" +
            "void main() {\n" +
            "  vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  if (uEdited == 1) {\n" +
            "    float m = texture2D(inputImageTexture2, textureCoordinate).r * uAmount;\n" +
            "    float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    vec3 vivid = clamp(mix(vec3(l), c.rgb, 1.4) * 1.12, 0.0, 1.0);\n" +
            "    c.rgb = mix(c.rgb, vivid, m);\n" +
            "  }\n" +
            "  gl_FragColor = c;\n" +
            "}\n";

    public LipBrightenFilter() {
        super(FRAGMENT_SHADER);
    }

    public void draw(int texture, int maskTexture, int flag, float amount) {
        begin();
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAmount"), amount);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uEdited"), flag);
        draw(new int[]{texture, maskTexture}, null, null);
    }
}
