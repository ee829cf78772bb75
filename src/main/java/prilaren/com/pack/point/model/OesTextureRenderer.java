/*
 * Draws a full-screen quad that samples an external OES texture, with each texture coordinate
 * mapped through the SurfaceTexture matrix in the vertex shader. The program is built in a field
 * initializer, so construction needs a current GL context, and draw renders into whichever
 * framebuffer is bound.
 */
package prilaren.com.pack.point.model;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import prilaren.com.pack.video.gpuimage.GlUtils;

/**
 * Draws the video frame of an external (OES) texture with its SurfaceTexture transform into the
 * bound framebuffer.
 */
public class OesTextureRenderer {
    private static final String VERTEX = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 texMatrix;\n"
            + "varying vec2 uv;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    uv = (texMatrix * inputTextureCoordinate).xy;\n"
            + "}";
    /**
     * The extension directive must come first; it is what allows the samplerExternalOES type.
     */
    private static final String FRAGMENT = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 uv;\n"
            + "uniform samplerExternalOES texture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(texture, uv);\n"
            + "}";
    private int program = GlUtils.createProgram(VERTEX, FRAGMENT);

    public void draw(float[] stMatrix, int oesTexture) {
        GLES20.glUseProgram(program);
        // stMatrix is a column-major 4x4, as SurfaceTexture.getTransformMatrix gives; uniform
        // locations are looked up again on each draw.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "texMatrix"), 1, false, stMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "texture"), 0);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coord = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        // Each vertex and each coordinate takes two floats, and four vertices make the strip.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, GlUtils.VERTEX_BUFFER);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, GlUtils.FLIPPED_TEX_COORD_BUFFER);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays and unbinding the texture leave GL state clean for the next
        // renderer.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    public void release() {
        // After release the program is 0, so draw must not be called again.
        GLES20.glDeleteProgram(program);
        program = 0;
    }
}
