/*
 * Draws one full-screen quad with a GL program that samples two textures at once, on texture units
 * 0 and 1, each with its own coordinate buffer. The constructor compiles the program from two raw
 * shader resources and caches its locations, so it needs a current GL context on the calling
 * thread. draw reuses those locations, and release deletes the program. Both matrices get the
 * identity, so the quad's placement comes only from the buffers passed in.
 */
package prilaren.com.pack.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.cerdillac.phototoom.R;

import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

//像素融合（与普通的GpuImageFilter不一样，需要使用两个纹理）
public class MaskCompositeFilter {
    /**
     * Holds -1 before creation and after release, and release checks it to skip a second delete.
     */
    private int programId = -1;
    /**
     * glGetAttribLocation yields -1 for a name the linked shaders do not declare.
     */
    private int positionLocation;
    private int texCoordLocation;
    private int texCoord2Location;

    private int texMatrixLocation;
    private int vertexMatrixLocation;

    private int inputImageTextureLocation;
    private int inputImageTexture2Location;

    public MaskCompositeFilter(){
        programId = GlUtils.createProgram(GlUtils.readRawShader(R.raw.two_input_vs), GlUtils.readRawShader(R.raw.composite_fs));
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        texCoord2Location = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate2");
        texMatrixLocation = GLES20.glGetUniformLocation(programId, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(programId, "vertexMatrix");
        inputImageTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        inputImageTexture2Location = GLES20.glGetUniformLocation(programId, "inputImageTexture2");

        Log.e("JYIMaskCompositeFilter", "JYIMaskCompositeFilter: " + programId + '/' + texCoordLocation + '/' + texCoord2Location + '/' + inputImageTextureLocation + '/' + inputImageTexture2Location + '/');
    }

    /**
     * A null buffer falls back to the shared GlUtils quad or texture coordinates, so a caller may
     * pass only the two texture ids. Each buffer is read as packed float pairs (stride 8 bytes),
     * and four vertices are drawn as a triangle strip.
     */
    public void draw(int textureId, int textureId2, FloatBuffer gLCubeBuffer, FloatBuffer gLTextureBuffer, FloatBuffer gLTextureBuffer2){
        // A separate local keeps the null check on the original argument, while the other two
        // parameters are reassigned in place.
        FloatBuffer gLTextureBufferUse = gLTextureBuffer;
        if (gLCubeBuffer == null){
            gLCubeBuffer = GlUtils.VERTEX_BUFFER;
        }
        if (gLTextureBuffer == null){
            gLTextureBufferUse = GlUtils.TEXTURE_BUFFER;
        }
        if (gLTextureBuffer2 == null){
            gLTextureBuffer2 = GlUtils.TEXTURE_BUFFER;
        }

        GLES20.glUseProgram(programId);
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputImageTextureLocation, 0);

        // The sampler uniform takes the unit index (1), not the texture id, so that both textures
        // can be read in one draw.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId2);
        GLES20.glUniform1i(inputImageTexture2Location, 1);

        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);

        // glVertexAttribPointer reads from the buffer's current position, and the shared buffers
        // may have been moved by other users, so each one is rewound first.
        gLCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, gLCubeBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        gLTextureBufferUse.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, gLTextureBufferUse);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        gLTextureBuffer2.position(0);
        GLES20.glVertexAttribPointer(texCoord2Location, 2, GLES20.GL_FLOAT, false, 8, gLTextureBuffer2);
        GLES20.glEnableVertexAttribArray(texCoord2Location);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(texCoord2Location);

        // Unit 1 is still active here, so only that unit's binding is cleared.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release(){
        if (programId == -1){
            return;
        }
        GLES20.glDeleteProgram(programId);
        programId = -1;
    }
}
