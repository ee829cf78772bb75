/*
 * Smooths skin into its own framebuffer. init gives the input size that sets the sample spacing,
 * initFrameBuffers creates the target, setOutputSize sets the viewport and target size, and
 * setMaskTexture sets the mask. render dereferences the framebuffer, so initFrameBuffers must come
 * before it. The strength is read from strengthFilter on every render, so changes apply on the
 * next frame.
 */
package com.welnolix.perfectme.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import prilaren.com.pack.point.model.FrameBuffer;

/**
 * Skin smoothing: an edge-preserving blur (neighbours weighted by colour likeness) mixed into the
 * picture by strength where the mask is white, rendered into its own framebuffer.
 */
public class SmoothFilter extends QuadFilter {
    /**
     * Samples a 7 × 7 block, 49 taps. Each weight is exp(−40 × squared colour distance): a tap of
     * equal colour weighs 1, while one 0.1 off in each channel (squared distance 0.03) weighs
     * exp(−1.2) ≈ 0.30. The centre tap always weighs 1, so total is never zero.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform vec2 uStep;\n" +
            "uniform float uStrength;\n" +
            "void main() {\n" +
            "  vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  vec3 sum = vec3(0.0);\n" +
            "  float total = 0.0;\n" +
            "  for (int y = -3; y <= 3; y++) {\n" +
            "    for (int x = -3; x <= 3; x++) {\n" +
            "      vec3 s = texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * uStep).rgb;\n" +
            "      float w = exp(-dot(s - c.rgb, s - c.rgb) * 40.0);\n" +
            "      sum += s * w;\n" +
            "      total += w;\n" +
            "    }\n" +
            "  }\n" +
            "  float m = texture2D(inputImageTexture2, textureCoordinate).r;\n" +
            "  gl_FragColor = vec4(mix(c.rgb, sum / total, clamp(uStrength * m, 0.0, 1.0)), c.a);\n" +
            "}\n";

    /** Holds the smoothing strength, 0 (off) to 1. */
    public static class StrengthFilter {
        float strength;

        public void setStrength(float strength) {
            this.strength = strength;
        }
    }

    public final StrengthFilter strengthFilter = new StrengthFilter();
    private FrameBuffer frameBuffer;
    private int width, height, outputWidth, outputHeight;
    private int maskTexture = -1;

    public SmoothFilter(Context context) {
        super(FRAGMENT_SHADER);
    }

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void initFrameBuffers(int width, int height) {
        frameBuffer = new FrameBuffer();
        frameBuffer.bind(width, height);
        frameBuffer.unbind();
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setMaskTexture(int maskTexture) {
        this.maskTexture = maskTexture;
    }

    /** Smooths texture into the filter's framebuffer and returns that framebuffer's texture. */
    public int render(int texture, FloatBuffer vertices, FloatBuffer texCoords) {
        // The target is drawn at the output size, while the sample step in uStep comes from the
        // input size set by init.
        frameBuffer.bind(outputWidth, outputHeight);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        begin();
        // Taps sit 1.5 input pixels apart, so the block reaches ±4.5 pixels; a width of 1000 gives
        // a step of 0.0015. The max(1, …) keeps the step finite before init is called.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uStep"), 1.5f / Math.max(1, width), 1.5f / Math.max(1, height));
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uStrength"), strengthFilter.strength);
        draw(new int[]{texture, maskTexture}, vertices, texCoords);
        frameBuffer.unbind();
        // Unbinds before returning, so the caller's next pass can read this texture while drawing
        // into another target.
        return frameBuffer.getTextureId();
    }
}
