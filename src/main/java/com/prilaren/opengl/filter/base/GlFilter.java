/*
 * init compiles the program once, with a GL context current. Textures, uniforms and rotation can
 * then be set in any order, and each draw sends all stored uniforms again, so their values last
 * across draws. release deletes the program, and init after release builds it again.
 */
package com.prilaren.opengl.filter.base;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import prilaren.com.pack.video.gpuimage.Rotation;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.GpuFilter;
import prilaren.com.pack.video.gpuimage.RotationUtils;

/**
 * A full-quad GL pass driven by hand: textures go on units 0..2 (inputImageTexture,
 * inputImageTexture2, inputImageTexture3), uniforms are set by name and kept until changed, and
 * draw renders into the bound framebuffer. Texture coordinates are untouched until setRotation
 * turns or flips them (RotationUtils).
 */
public class GlFilter {
    private final String fragmentShader;
    /**
     * The index is the texture unit; a unit outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] textures = {0, 0, 0};
    /**
     * Insertion order fixes the upload order; setting a name again replaces its value but keeps
     * its place.
     */
    private final Map<String, float[]> uniforms = new LinkedHashMap<>();
    /**
     * This default is a shared buffer; setRotation replaces the reference with a new buffer rather
     * than writing into this one.
     */
    private FloatBuffer texCoords = GlUtils.FLIPPED_TEX_COORD_BUFFER;
    private int program;

    protected GlFilter(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public void init() {
        // The zero check stops repeated init calls from compiling a second program.
        if (program == 0) {
            program = GlUtils.createProgram(GpuFilter.NO_FILTER_VERTEX_SHADER, fragmentShader);
        }
    }

    public void setTexture(int unit, int texture) {
        textures[unit] = texture;
    }

    public void setFloat(String name, float value) {
        uniforms.put(name, new float[]{value});
    }

    public void setFloatArray(String name, float[] values) {
        // The array is cloned so later changes by the caller have no effect until it is set again.
        uniforms.put(name, values.clone());
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        texCoords = GlUtils.createFloatBuffer(RotationUtils.getRotation(rotation, flipHorizontal, flipVertical));
    }

    /** Draws into the bound framebuffer, clearing it first and/or alpha-blending over it. */
    public void draw(boolean clear, boolean blend) {
        if (clear) {
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // Source is taken as premultiplied: result = src + dst × (1 − srcAlpha). A source
            // alpha of 0.25 keeps 75% of what is already there.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        GLES20.glUseProgram(program);
        for (Map.Entry<String, float[]> e : uniforms.entrySet()) {
            // The location is looked up on every draw; a name the shader lacks gives -1, which GL
            // ignores for glUniform calls.
            int location = GLES20.glGetUniformLocation(program, e.getKey());
            float[] v = e.getValue();
            // The array length picks the uniform type. For example, uSize {w, h} goes out as a
            // vec2, and any length other than 1, 2 or 3 is sent as a vec4.
            switch (v.length) {
                case 1: GLES20.glUniform1f(location, v[0]); break;
                case 2: GLES20.glUniform2fv(location, 1, v, 0); break;
                case 3: GLES20.glUniform3fv(location, 1, v, 0); break;
                default: GLES20.glUniform4fv(location, 1, v, 0); break;
            }
        }
        GlUtils.drawQuad(program, textures, GlUtils.VERTEX_BUFFER, texCoords);
        if (blend) {
            // Blending is turned off again so later GL draws on this context are not blended.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            // Resetting to 0 makes a second release do nothing and lets init compile again.
            program = 0;
        }
    }
}
