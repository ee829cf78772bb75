/*
 * Draws a quad from a foreground and a background texture through a shadow fragment shader, read
 * from a raw resource and paired with the same two-input vertex shader. The constructor compiles
 * the program and caches locations. setOpacity and setOffset upload their uniforms as soon as they
 * are called, and render binds both textures and draws four vertices as a triangle strip. All
 * calls need a current GL context.
 */
package prilaren.com.pack.feature.tool;

import android.opengl.GLES20;
import android.util.Log;

import com.cerdillac.phototoom.R;

import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

public class ShadowFilter {
    /**
     * Static, so the shader text is read once, when the class is first initialized.
     */
    public static final String fragmentShaderSource = GlUtils.readRawShader(R.raw.shadow_fs);

    private int programId = -1;
    private int positionLocation;
    private int textureCoordLocation;
    private int textureCoord2Location;
    private int inputTextureLocation;
    private int inputTexture2Location;
    private int texMatrixLocation;
    private int vertexMatrixLocation;
    private int opacityLocation;
    private int colorLocation;
    private int deltaXLocation;
    private int deltaYLocation;

    /**
     * These initial values live only in Java fields. The shader's opacity and offset uniforms
     * change only through setOpacity and setOffset.
     */
    public float opacity = 1;
    public int shadowColor = 0xff000000;
    public float deltaX;
    public float deltaY;

    public ShadowFilter() {
        programId = GlUtils.createProgram(GlUtils.readRawShader(R.raw.two_input_vs), fragmentShaderSource);
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        textureCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        textureCoord2Location = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate2");
        inputTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        inputTexture2Location = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
        texMatrixLocation = GLES20.glGetUniformLocation(programId, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(programId, "vertexMatrix");
        opacityLocation = GLES20.glGetUniformLocation(programId, "opacity");
        colorLocation = GLES20.glGetUniformLocation(programId, "color");
        deltaXLocation = GLES20.glGetUniformLocation(programId, "deltaX");
        deltaYLocation = GLES20.glGetUniformLocation(programId, "deltaY");

        Log.e("JYIShadowFilter", programId + "/" + textureCoordLocation + "/" + textureCoord2Location + "/" + inputTextureLocation + "/" + inputTexture2Location + "/" + deltaXLocation + "/" + deltaYLocation + "/" + opacityLocation + "/" + colorLocation);
    }

    /**
     * Null buffers fall back to the GlUtils defaults. Each buffer holds four vertices of two
     * floats.
     */
    public void render(int textureId, int backgroundTextureId, FloatBuffer mVertexBuffer2, FloatBuffer mTextureCoorBuffer2, FloatBuffer mTextureCoorBuffer3) {
        if (mVertexBuffer2 == null) {
            mVertexBuffer2 = GlUtils.VERTEX_BUFFER;
        }
        if (mTextureCoorBuffer2 == null) {
            mTextureCoorBuffer2 = GlUtils.TEXTURE_BUFFER;
        }
        if (mTextureCoorBuffer3 == null) {
            mTextureCoorBuffer3 = GlUtils.TEXTURE_BUFFER;
        }

        GLES20.glUseProgram(programId);
        GLES20.glEnable(GLES20.GL_BLEND);

        // The foreground texture goes to unit 0 and the background texture to unit 1, matching the
        // sampler values uploaded beside them.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundTextureId);
        GLES20.glUniform1i(inputTexture2Location, 1);

        // Identity on every draw, so the quad and texture coordinates pass through without any
        // transform from this class.
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);

        // Rewound because glVertexAttribPointer starts reading at the buffer's current position.
        // The stride of 8 is two 4-byte floats.
        mVertexBuffer2.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer2);
        GLES20.glEnableVertexAttribArray(positionLocation);

        mTextureCoorBuffer2.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 8, mTextureCoorBuffer2);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);

        mTextureCoorBuffer3.position(0);
        GLES20.glVertexAttribPointer(textureCoord2Location, 2, GLES20.GL_FLOAT, false, 8, mTextureCoorBuffer3);
        GLES20.glEnableVertexAttribArray(textureCoord2Location);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Undoes the state set above. TEXTURE1 is still the active unit, so the unbind applies to
        // it.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glDisableVertexAttribArray(textureCoord2Location);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * -1 marks a program that is already deleted, so a repeated call does nothing.
     */
    public void release() {
        if (programId == -1) {
            return;
        }
        GLES20.glDeleteProgram(programId);
        programId = -1;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;

        GLES20.glUseProgram(programId);
        GLES20.glUniform1f(opacityLocation, opacity);
    }

    /**
     * Turns a polar offset into x and y, with the angle in degrees. A distance of 10 at 0° gives
     * (10, 0); at 90° it gives about (0, 10), since cos 90° evaluates to roughly 6e-17 rather than
     * 0. The distance is passed on in whatever units the caller uses.
     */
    public void setOffset(float distance, float angle) {
        deltaX = (float) (distance * Math.cos(angle * Math.PI / 180));
        deltaY = (float) (distance * Math.sin(angle * Math.PI / 180));

        GLES20.glUseProgram(programId);
        GLES20.glUniform1f(deltaXLocation, deltaX);
        GLES20.glUniform1f(deltaYLocation, deltaY);
    }
}
