/*
 * Compiles its shader program in the constructor, so an instance must be created on a thread with
 * a current GL context. setPositions and setVertexMatrix only change state that the next draw
 * reads. draw binds the texture to unit 0, feeds the four corner positions and the fixed texture
 * coordinates, and draws one triangle fan. It then unbinds the texture and the program.
 */
package prilaren.com.pack.video.gpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws a texture with a horizontal motion blur into the bound framebuffer, on a quad given by its
 * four corner positions (top-left, bottom-left, bottom-right, top-right) and a vertex matrix.
 */
public class MotionBlurFilter {
    private static final String VERTEX = ""
            + "attribute vec2 position;\n"
            + "attribute vec2 texCoord;\n"
            + "uniform mat4 vertexMatrix;\n"
            + "varying vec2 uv;\n"
            + "void main() {\n"
            + "    gl_Position = vertexMatrix * vec4(position, 0.0, 1.0);\n"
            + "    uv = texCoord;\n"
            + "}";
    /**
     * Averages 13 samples for i = -6..6, each 0.004 of the texture width apart, so the blur
     * reaches 0.024 of the width to each side. For example, on a 1000-pixel-wide texture that is
     * 24 pixels each way. Samples past 0..1 depend on the texture's wrap mode.
     */
    private static final String FRAGMENT = ""
            + "precision mediump float;\n"
            + "varying vec2 uv;\n"
            + "uniform sampler2D texture;\n"
            + "void main() {\n"
            + "    vec4 sum = vec4(0.0);\n"
            + "    for (int i = -6; i <= 6; i++) {\n"
            + "        sum += texture2D(texture, uv + vec2(float(i) * 0.004, 0.0));\n"
            + "    }\n"
            + "    gl_FragColor = sum / 13.0;\n"
            + "}";
    /** Texture coordinates matching the corner order of setPositions (framebuffer rows kept). */
    private static final FloatBuffer TEX_COORDS = GlUtils.createFloatBuffer(new float[]{0, 1, 0, 0, 1, 0, 1, 1});

    private final int program;
    /**
     * The default corners cover all of clip space, in the same order setPositions uses: top-left
     * (-1,1), bottom-left (-1,-1), bottom-right (1,-1), top-right (1,1).
     */
    private FloatBuffer positions = GlUtils.createFloatBuffer(new float[]{-1, 1, -1, -1, 1, -1, 1, 1});
    private float[] vertexMatrix = GlUtils.IDENTITY_MATRIX;

    public MotionBlurFilter() {
        program = GlUtils.createProgram(VERTEX, FRAGMENT);
    }

    /**
     * Each array must hold at least an x and a y. Each call builds a new buffer.
     */
    public void setPositions(float[] topLeft, float[] bottomLeft, float[] bottomRight, float[] topRight) {
        positions = GlUtils.createFloatBuffer(new float[]{topLeft[0], topLeft[1], bottomLeft[0], bottomLeft[1],
                bottomRight[0], bottomRight[1], topRight[0], topRight[1]});
    }

    /**
     * Stores the caller's array itself, so later changes to that array show up in the next draw.
     */
    public void setVertexMatrix(float[] matrix) {
        vertexMatrix = matrix;
    }

    public void draw(int texture) {
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "position");
        int texCoord = GLES20.glGetAttribLocation(program, "texCoord");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "vertexMatrix"), 1, false, vertexMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "texture"), 0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, TEX_COORDS);
        // With the corners in the order top-left, bottom-left, bottom-right, top-right, the fan
        // makes two triangles that cover the whole quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }
}
