/*
 * Draws one quad from two textures through a comparison program that exposes one float uniform,
 * offset. The constructor builds the program from the shared two-input vertex shader and the
 * class-wide fragment source, then caches the locations. draw and drawWithBuffers work as a pair,
 * and draw supplies the GlUtils default buffers. setOffset records and uploads the value, which
 * persists in the program across draws. release deletes the program once.
 */
package prilaren.com.pack.feature.tool;

import android.opengl.GLES20;
import android.util.Log;

import com.cerdillac.phototoom.R;

import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

/**
 * Two-input compare program; setOffset feeds its "offset" uniform.
 */
public class CompareFilter
{
    /**
     * Being static, the raw resource is read once when the class initializes and is shared by
     * every instance.
     */
    public static final String fragmentShader = GlUtils.readRawShader(R.raw.compare_fs);
    /**
     * -1 means released; release tests for it so that it skips a second delete.
     */
    private int program = -1;

    private int positionLoc;
    private int texCoordLoc;
    private int texCoord2Loc;

    private int inputImageTextureLoc;
    private int inputImageTexture2Loc;

    private int texMatrixLoc;
    private int vertexMatrixLoc;

    private int offsetLoc;

    /**
     * Writing this field directly does not reach the shader; only setOffset uploads it.
     */
    public float offset;

    public CompareFilter()
    {
        program = GlUtils.createProgram(GlUtils.readRawShader(R.raw.two_input_vs),
                CompareFilter.fragmentShader);
        positionLoc = GLES20.glGetAttribLocation(program, "position");
        texCoordLoc = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        texCoord2Loc = GLES20.glGetAttribLocation(program, "inputTextureCoordinate2");

        inputImageTextureLoc = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputImageTexture2Loc = GLES20.glGetUniformLocation(program, "inputImageTexture2");

        texMatrixLoc = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLoc = GLES20.glGetUniformLocation(program, "vertexMatrix");

        // Until setOffset runs, the shader's offset holds the zero that GL assigns at link time.
        offsetLoc = GLES20.glGetUniformLocation(program, "offset");

        Log.e("JYIOutlineFilter", program + "/" + texCoordLoc + "/" + texCoord2Loc + "/" + inputImageTextureLoc + "/" + inputImageTexture2Loc + "/" + offsetLoc);
    }

    public void draw(int textureId, int textureId2) {
        drawWithBuffers(textureId, textureId2, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);
    }

    /**
     * A null buffer is replaced by the GlUtils default. Non-null buffers are rewound to position 0
     * below, which changes their position for the caller.
     */
    public void drawWithBuffers(int textureId, int textureId2, FloatBuffer VERTEX_BUFFER, FloatBuffer TEX_BUFFER, FloatBuffer TEX_BUFFER2) {
        VERTEX_BUFFER = (VERTEX_BUFFER == null) ? GlUtils.VERTEX_BUFFER : VERTEX_BUFFER;
        TEX_BUFFER = (TEX_BUFFER == null) ? GlUtils.TEXTURE_BUFFER : TEX_BUFFER;
        TEX_BUFFER2 = (TEX_BUFFER2 == null) ? GlUtils.TEXTURE_BUFFER : TEX_BUFFER2;
        GLES20.glUseProgram(program);

        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputImageTextureLoc, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId2);
        // The samplers get texture units, not ids: unit 0 for the first texture and unit 1 for the
        // second.
        GLES20.glUniform1i(inputImageTexture2Loc, 1);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, GlUtils.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, GlUtils.IDENTITY_MATRIX, 0);

        VERTEX_BUFFER.position(0);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false,
                2 * 4, VERTEX_BUFFER);
        GLES20.glEnableVertexAttribArray(positionLoc);

        TEX_BUFFER.position(0);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false,
                2 * 4, TEX_BUFFER);
        GLES20.glEnableVertexAttribArray(texCoordLoc);

        TEX_BUFFER2.position(0);
        GLES20.glVertexAttribPointer(texCoord2Loc, 2, GLES20.GL_FLOAT, false,
                2 * 4, TEX_BUFFER2);
        GLES20.glEnableVertexAttribArray(texCoord2Loc);

        // Draws two triangles from the first four vertices, which is eight floats per buffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        GLES20.glDisableVertexAttribArray(texCoord2Loc);

        // Unbinds only unit 1, the last unit made active.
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

    public void setOffset(float offset)
    {
        this.offset = offset;

        // glUniform targets the program in use, so the program is bound first and left bound
        // afterwards.
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(offsetLoc, offset);
    }
}
