package com.welnolix.perfectme.filter;

import android.opengl.GLES20;

/**
 * Combines the reshaped picture with a second picture through a mask: where the mask (third
 * texture) is set, the second picture shows; elsewhere the reshaped one.
 */
public class ReshapeWarp extends QuadFilter {
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "uniform vec2 uSize;\n" +
            "void main() {\n" +
            "  float m = texture2D(inputImageTexture3, textureCoordinate).a;\n" +
            "  gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate),\n" +
            "                     texture2D(inputImageTexture2, textureCoordinate), m);\n" +
            "}\n";

    public ReshapeWarp() {
        super(FRAGMENT_SHADER);
    }

    public void render(int reshaped, int other, int mask, float[] size) {
        begin();
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uSize"), size[0], size[1]);
        draw(new int[]{reshaped, other, mask}, null, null);
    }
}
