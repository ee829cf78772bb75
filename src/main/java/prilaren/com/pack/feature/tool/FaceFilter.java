/*
 * Draws one quad that mixes two textures, using a caller-supplied texture matrix and two uniforms,
 * alpha and mode, set through their setters. Unlike the other two-input draws, it takes no
 * buffers. It uses the GlUtils default vertex buffer and feeds the same default texture buffer to
 * both coordinate attributes, so both textures are sampled at matching coordinates. Setter values
 * persist in the program between draws, and release deletes the program.
 */
package prilaren.com.pack.feature.tool;

import android.opengl.GLES20;
import android.util.Log;

import com.cerdillac.phototoom.R;

import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

public class FaceFilter
{
    private String fragmentShader = GlUtils.readRawShader(R.raw.face_fs);
    private int program = -1;

    private int positionLoc;
    private int texCoordLoc;
    private int texCoord2Loc;

    private int inputImageTextureLoc;
    private int inputImageTexture2Loc;

    private int texMatrixLoc;
    private int vertexMatrixLoc;

    private int alphaLoc;
    private int modeLoc;

    private float alpha;
    private int mode;

    public FaceFilter()
    {
        program = GlUtils.createProgram(GlUtils.readRawShader(R.raw.two_input_vs),
                fragmentShader);
        positionLoc = GLES20.glGetAttribLocation(program, "position");
        texCoordLoc = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        texCoord2Loc = GLES20.glGetAttribLocation(program, "inputTextureCoordinate2");

        inputImageTextureLoc = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputImageTexture2Loc = GLES20.glGetUniformLocation(program, "inputImageTexture2");

        texMatrixLoc = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLoc = GLES20.glGetUniformLocation(program, "vertexMatrix");

        alphaLoc = GLES20.glGetUniformLocation(program, "alpha");
        modeLoc = GLES20.glGetUniformLocation(program, "mode");

        Log.e("JYIFaceFilter", program + "/" + texCoordLoc + "/" + texCoord2Loc + "/" + inputImageTextureLoc + "/" + inputImageTexture2Loc + "/"
                 + alphaLoc + "/" + modeLoc);
    }

    /**
     * texMat is uploaded as one column-major 4x4 matrix (transpose false), so it needs at least 16
     * floats; the vertex matrix stays identity.
     */
    public void draw(int textureId, int textureId2, float texMat[])
    {
        FloatBuffer vertexBuffer = GlUtils.VERTEX_BUFFER;
        FloatBuffer textureBuffer = GlUtils.TEXTURE_BUFFER;
        GLES20.glUseProgram(program);

        // Blending uses the context's current blend function, because none is set here.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputImageTextureLoc, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId2);
        GLES20.glUniform1i(inputImageTexture2Loc, 1);

        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMat, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, GlUtils.IDENTITY_MATRIX, 0);

        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false,
                2 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLoc);

        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false,
                2 * 4, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLoc);

        // The same buffer backs both coordinate attributes, and rewinding it again keeps the
        // second pointer at its start.
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoord2Loc, 2, GLES20.GL_FLOAT, false,
                2 * 4, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoord2Loc);

        // Four triangle-strip vertices make one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        GLES20.glDisableVertexAttribArray(texCoord2Loc);

        // This unbinds only unit 1, the active unit; unit 0 keeps textureId.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glUseProgram(0);
    }

    public void release()
    {
        if(program == -1)
            return;

        GLES20.glDeleteProgram(program);
        program = -1;
    }

    public void setAlpha(float alpha)
    {
        this.alpha = alpha;

        GLES20.glUseProgram(program);
        // The value persists in the program until the next call, and before any call the shader
        // sees zero.
        GLES20.glUniform1f(alphaLoc, alpha);
    }

    public void setMode(int mode)
    {
        this.mode = mode;

        GLES20.glUseProgram(program);
        // glUniform1i is used, so the shader's mode uniform must be an int or a bool.
        GLES20.glUniform1i(modeLoc, mode);
    }
}
