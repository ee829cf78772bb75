/*
 * Blends an effect image over the original pixel by pixel, weighted by a mask's alpha: alpha 0
 * shows the original, 1 the effect and 0.5 an even mix. One program, built when the object is
 * made, serves every draw until release.
 */
package prilaren.com.pack.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

/**
 * Composites the effect over the original where the mask (third texture, its alpha) keeps it:
 * original, effect and mask in, mix(original, effect, mask.a) out.
 */
public class OverlayRenderer {
    private static final String VERTEX = ""
            + "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "attribute vec2 inputTextureCoordinate2;\n"
            + "attribute vec2 inputTextureCoordinate3;\n"
            + "varying vec2 uv, uv2, uv3;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    uv = inputTextureCoordinate;\n"
            + "    uv2 = inputTextureCoordinate2;\n"
            + "    uv3 = inputTextureCoordinate3;\n"
            + "}";
    /**
     * Only the mask's alpha is read; its colour channels play no part.
     */
    private static final String FRAGMENT = ""
            + "precision mediump float;\n"
            + "varying vec2 uv, uv2, uv3;\n"
            + "uniform sampler2D inputImageTexture, inputImageTexture2, inputImageTexture3;\n"
            + "void main() {\n"
            + "    vec4 original = texture2D(inputImageTexture, uv);\n"
            + "    vec4 effect = texture2D(inputImageTexture2, uv2);\n"
            + "    gl_FragColor = mix(original, effect, texture2D(inputImageTexture3, uv3).a);\n"
            + "}";
    private int program = GlUtils.createProgram(VERTEX, FRAGMENT);

    public void draw(int original, int effect, int mask, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer,
                     FloatBuffer texCoordBuffer2) {
        // texCoordBuffer2 is passed for both the effect and the mask, so the mask is sampled at
        // the effect's coordinates and must line up with it.
        GlUtils.drawQuad(program, new int[]{original, effect, mask}, vertexBuffer, texCoordBuffer, texCoordBuffer2,
                texCoordBuffer2);
    }

    public void release() {
        GLES20.glDeleteProgram(program);
        program = 0;
    }
}
