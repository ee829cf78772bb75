/*
 * Draws one quad from a texture and a background texture with a program driven by a threshold
 * float and an RGBA color uniform. The constructor compiles the program from the shared two-input
 * vertex shader and the static fragment source, and caches the locations. render binds the two
 * textures to units 0 and 1, uses GlUtils defaults for null buffers, draws, and clears its state.
 * setColor and setThreshold update the program's uniforms at once. release deletes the program
 * once.
 */
package prilaren.com.pack.feature.tool;

import android.graphics.Color;
import android.opengl.GLES20;
import android.util.Log;

import com.cerdillac.phototoom.R;

import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

public class OutlineFilter {
    /**
     * Static, so it is read once at class initialization and shared by all instances.
     */
    public static final String fragmentShaderSource = GlUtils.readRawShader(R.raw.outline_fs);

    private int programId = -1;
    private int positionLocation;
    private int textureCoordLocation;
    private int textureCoord2Location;
    private int inputTextureLocation;
    private int inputTexture2Location;
    private int texMatrixLocation;
    private int vertexMatrixLocation;
    private int thresholdLocation;
    private int colorLocation;

    /**
     * The constructor does not upload these defaults. Until the setters run, the shader sees a
     * zero threshold and a (0,0,0,0) color, not the white that color -1 would give.
     */
    public float threshold = 0;
    /**
     * -1 is 0xFFFFFFFF, which is opaque white as an ARGB int.
     */
    public int color = -1;

    public OutlineFilter() {
        programId = GlUtils.createProgram(GlUtils.readRawShader(R.raw.two_input_vs), fragmentShaderSource);
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        textureCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        textureCoord2Location = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate2");
        inputTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        inputTexture2Location = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
        texMatrixLocation = GLES20.glGetUniformLocation(programId, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(programId, "vertexMatrix");
        thresholdLocation = GLES20.glGetUniformLocation(programId, "threshold");
        colorLocation = GLES20.glGetUniformLocation(programId, "color");

        Log.e("JYIOutlineFilter", programId + "/" + textureCoordLocation + "/" + textureCoord2Location + "/" + inputTextureLocation + "/" + inputTexture2Location + "/" + thresholdLocation + "/" + colorLocation);
    }

    /**
     * posBuffer and texBuffer feed the first texture's quad, and backTexBuffer gives the
     * background texture its own coordinates; a null for any of them uses the default.
     */
    public void render(int textureId, int backgroundTextureId, FloatBuffer posBuffer, FloatBuffer texBuffer, FloatBuffer backTexBuffer) {
        if (posBuffer == null) {
            posBuffer = GlUtils.VERTEX_BUFFER;
        }
        if (texBuffer == null) {
            texBuffer = GlUtils.TEXTURE_BUFFER;
        }
        if (backTexBuffer == null) {
            backTexBuffer = GlUtils.TEXTURE_BUFFER;
        }

        GLES20.glUseProgram(programId);
        // Blending uses whatever blend function the context already has.
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundTextureId);
        GLES20.glUniform1i(inputTexture2Location, 1);

        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);

        posBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, posBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        texBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, texBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);

        backTexBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoord2Location, 2, GLES20.GL_FLOAT, false, 2 * 4, backTexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoord2Location);

        // Two floats per vertex; four strip vertices make one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glDisableVertexAttribArray(textureCoord2Location);
        // This unbinds only unit 1, which is still active.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (programId == -1) {
            return;
        }
        GLES20.glDeleteProgram(programId);
        programId = -1;
    }

    public void setColor(int color) {
        this.color = color;
        // Example: 0xFF336699 gives red 51/255 = 0.2, green 102/255 = 0.4, blue 153/255 = 0.6 and
        // alpha 1.0. Multiplying by 1f first keeps the division in float.
        float _color[] = new float[4];
        _color[0] = Color.red(color) * 1f / 255;
        _color[1] = Color.green(color) * 1f / 255;
        _color[2] = Color.blue(color) * 1f / 255;
        _color[3] = Color.alpha(color) * 1f / 255;

        GLES20.glUseProgram(programId);
        // The program must be in use for the upload, and it stays bound afterwards.
        GLES20.glUniform4fv(colorLocation, 1, _color, 0);
    }

    public void setThreshold(float threshold) {
        Log.e("JYIOutlineFilter", "setThreshold: " + threshold);
        this.threshold = threshold;

        GLES20.glUseProgram(programId);
        // The value persists in the program and is used by every later render until it changes.
        GLES20.glUniform1f(thresholdLocation, threshold);
    }
}
