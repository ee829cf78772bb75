package com.welnolix.perfectme.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

/**
 * A GLES2 program drawn over the whole viewport: the quad's vertices go through the vertex matrix
 * and its texture coordinates through the texture matrix. Needs a current GL context.
 */
abstract class QuadFilter {
    static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 uMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "  gl_Position = uMatrix * position;\n" +
            "  textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
            "}\n";

    final int program;
    private float[] matrix = GlUtils.IDENTITY_MATRIX;
    private float[] textureMatrix = GlUtils.IDENTITY_MATRIX;

    QuadFilter(String fragmentShader) {
        program = GlUtils.createProgram(VERTEX_SHADER, fragmentShader);
    }

    public void setMatrix(float[] matrix) {
        this.matrix = matrix == null ? GlUtils.IDENTITY_MATRIX : matrix;
    }

    public void setTextureMatrix(float[] textureMatrix) {
        this.textureMatrix = textureMatrix == null ? GlUtils.IDENTITY_MATRIX : textureMatrix;
    }

    /** Uses the program and sets the two matrices; subclasses then set their own uniforms. */
    void begin() {
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, textureMatrix, 0);
    }

    void draw(int[] textures, FloatBuffer vertices, FloatBuffer texCoords) {
        GlUtils.drawQuad(program, textures, vertices == null ? GlUtils.VERTEX_BUFFER : vertices,
                texCoords == null ? GlUtils.TEXTURE_BUFFER : texCoords);
    }

    public void release() {
        GLES20.glDeleteProgram(program);
    }
}
