/*
 * Wraps a single-texture GLES 2.0 program with one angle parameter. The constructor compiles it
 * and caches its locations. setDegree converts degrees to radians and stores them in the program's
 * uniform, which persists across draws. draw renders the texture as a four-vertex triangle strip
 * with identity matrices, and every call needs the creating GL context to be current.
 */
package prilaren.com.pack.activity.neon;

import android.opengl.GLES20;
import android.util.Log;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

/**
 * 旋转图片特效
 */
public class NeonRotateFilter {

    /**
     * GL program handle, where -1 means not created or already released, so a second release does
     * nothing.
     */
    private int program = -1;

    private float degreeRadians;

    private int positionLocation;
    private int textureCoordLocation;
    private int texMatrixLocation;
    private int vertexMatrixLocation;
    private int inputTextureLocation;
    private int degreeLocation;

    public NeonRotateFilter() {
        String vertexShader = GlUtils.readRawShader(R.raw.one_input_vs);
        String fragmentShader = GlUtils.readRawShader(R.raw.jyi_neon_rotate_fs);
        program = GlUtils.createProgram(vertexShader, fragmentShader);

        positionLocation = GLES20.glGetAttribLocation(program,
                "position");
        textureCoordLocation = GLES20.glGetAttribLocation(program,
                "inputTextureCoordinate");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        degreeLocation = GLES20.glGetUniformLocation(program, "degree");

        Log.e("JYINeonFilter", "JYIShowMagnifierFilter: " + program + "/" + textureCoordLocation + "//" + inputTextureLocation + "/");
    }

    /**
     * Binds the texture to unit 0 and sets identity matrices; the shared buffers are rewound and
     * read as two floats per vertex, and blending is on only for this draw.
     */
    public void draw(int texture) {
        FloatBuffer vertexBuff = GlUtils.VERTEX_BUFFER, textureBuff = GlUtils.TEXTURE_BUFFER;

        GLES20.glUseProgram(program);

        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(inputTextureLocation, 0);

        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);

        vertexBuff.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false,
                2 * 4, vertexBuff);
        GLES20.glEnableVertexAttribArray(positionLocation);

        textureBuff.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false,
                2 * 4, textureBuff);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Disabling what draw enabled keeps this state from leaking into later draws on the same
        // context.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program == -1) return;
        GLES20.glDeleteProgram(program);
        program = -1;
    }

    public void setDegree(float degree) {
        // The program is bound before the uniform write because glUniform targets the program in
        // use, and it stays bound afterwards.
        GLES20.glUseProgram(program);
        // For example, 90 degrees becomes about 1.5708 radians and 180 becomes π.
        degreeRadians = (float) Math.toRadians(degree);
        LogUtil.log("JYINeonFilter", "setDegree: " + degree + "/" + degreeRadians);
        GLES20.glUniform1f(degreeLocation, degreeRadians);
    }
}
