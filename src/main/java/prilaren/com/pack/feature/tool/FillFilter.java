/*
 * Draws one textured quad that combines a foreground texture and a background texture through a
 * fill fragment shader, which is read from a raw resource and paired with a shared two-input
 * vertex shader. The constructor compiles the program and caches every attribute and uniform
 * location. Each setter binds the program and uploads one uniform at once, and render does not
 * reset them, so values set earlier stay in effect for later draws. All calls must run on a thread
 * with a current GLES 2.0 context.
 */
package prilaren.com.pack.feature.tool;

import android.graphics.Color;
import android.opengl.GLES20;
import android.util.Log;

import com.cerdillac.phototoom.R;

import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

public class FillFilter {
    /**
     * Field initializers run before the constructor body, so the shader text is already loaded
     * when createProgram uses it.
     */
    private String fragmentShaderSource = GlUtils.readRawShader(R.raw.fill_fs);
    /**
     * -1 means no live program. release checks it so the program is never deleted twice.
     */
    private int programId = -1;
    private int positionLocation;
    private int textureCoordLocation;
    private int textureCoord2Location;
    private int inputTextureLocation;
    private int inputTexture2Location;
    private int texMatrixLocation;
    private int vertexMatrixLocation;
    private int modeLocation;
    private int colorLocation;
    private int ratio1Location;
    private int ratio2Location;
    private int scaleLocation;
    private int translateLocation;
    private int mode;
    private int color;
    private float ratio1;
    private float scale;
    /**
     * Holds the width and height last passed to setRatio2. setTranslate uses them as the wrap
     * range and divisor, or fills them with 1080x1080 if setRatio2 has not run yet.
     */
    private int[] size;
    private float[] translate;

    public FillFilter() {
        // Needs a current GL context. The vertex shader must declare the attribute and uniform
        // names looked up below, or the lookups return -1.
        programId = GlUtils.createProgram(GlUtils.readRawShader(R.raw.two_input_vs), fragmentShaderSource);
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        textureCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        textureCoord2Location = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate2");
        inputTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        inputTexture2Location = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
        texMatrixLocation = GLES20.glGetUniformLocation(programId, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(programId, "vertexMatrix");
        modeLocation = GLES20.glGetUniformLocation(programId, "mode");
        colorLocation = GLES20.glGetUniformLocation(programId, "color");
        ratio1Location = GLES20.glGetUniformLocation(programId, "ratio1");
        ratio2Location = GLES20.glGetUniformLocation(programId, "ratio2");
        scaleLocation = GLES20.glGetUniformLocation(programId, "scale");
        translateLocation = GLES20.glGetUniformLocation(programId, "translate");

        Log.e("JYIFillFilter", programId + "/" + textureCoordLocation + "/" + inputTextureLocation + "/" + inputTexture2Location + "/" + modeLocation + "/" + scaleLocation + "/" + ratio1Location + "/" + ratio2Location + "/"  + translateLocation+ "/"   + colorLocation  );
    }

    /**
     * Null buffers fall back to the shared GlUtils defaults. Each buffer is read as four vertices
     * of two floats: the quad corners, the foreground coordinates and the background coordinates.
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
        // Blending is on only for this draw. The blend function is not set here, so whatever
        // function is current applies.
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);

        // Unit 0 carries the foreground texture and unit 1 the background texture, matching the
        // sampler values 0 and 1 uploaded next to them.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundTextureId);
        GLES20.glUniform1i(inputTexture2Location, 1);

        // Both matrices are reset to identity on every draw, so this class adds no transform of
        // its own.
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);

        // glVertexAttribPointer reads from the buffer's current position, so each buffer is
        // rewound first; a shared default buffer left at another position would shift the
        // vertices.
        posBuffer.position(0);
        // The stride of 2 * 4 = 8 bytes is two 4-byte floats per vertex.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, posBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        texBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, texBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);

        backTexBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoord2Location, 2, GLES20.GL_FLOAT, false, 2 * 4, backTexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoord2Location);

        // Four vertices in a triangle strip make two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Restores GL state so later filters start clean. The active unit is still TEXTURE1 here,
        // so the unbind below applies to that unit.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glDisableVertexAttribArray(textureCoord2Location);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (programId == -1) return;
        GLES20.glDeleteProgram(programId);
        programId = -1;
    }

    /**
     * Splits an ARGB int into four floats from 0 to 1. For example, 0x80FF0000 becomes (1, 0, 0,
     * 128/255 ≈ 0.502).
     */
    public void setColor(int color) {
        this.color = color;
        float _color[] = new float[4];
        _color[0] = Color.red(color) * 1f / 255;
        _color[1] = Color.green(color) * 1f / 255;
        _color[2] = Color.blue(color) * 1f / 255;
        _color[3] = Color.alpha(color) * 1f / 255;

        // glUniform writes to the program in use, so the program is bound first. It is left bound
        // after the call.
        GLES20.glUseProgram(programId);
        GLES20.glUniform4fv(colorLocation, 1, _color, 0);
    }

    /**
     * Records the size for setTranslate and uploads width/height as a float ratio. For example,
     * 1920x1080 gives about 1.778. A height of 0 yields Infinity, or NaN when the width is also 0.
     */
    public void setRatio2(int width, int height) {
        if (size == null) size = new int[2];
        size[0] = width;
        size[1] = height;
        float ratio = (float) width / height;

        GLES20.glUseProgram(programId);
        GLES20.glUniform1f(ratio2Location, ratio);

        Log.e("JYIFillFilter", "setRatio2: " + ratio);
    }

    public void setMode(int mode) {
        this.mode = mode;

        GLES20.glUseProgram(programId);
        GLES20.glUniform1i(modeLocation, mode);
    }

    public void setRatio1(float ratio1) {
        this.ratio1 = ratio1;

        GLES20.glUseProgram(programId);
        GLES20.glUniform1f(ratio1Location, ratio1);
        Log.e("JYIFillFilter", "setRatio1: " + ratio1);
    }

    public void setScale(float scale) {
        this.scale = scale;

        GLES20.glUseProgram(programId);
        GLES20.glUniform1f(scaleLocation, scale);
        Log.e("JYIFillFilter", "setScale: " + scale);
    }

    /**
     * Wraps each pixel offset into the range 0 to size by adding or subtracting whole sizes, then
     * divides by the size to get 0 to 1. With a width of 1080, -200 becomes 880, which gives about
     * 0.815. An exact 1080 stays 1080 and gives 1.0. The caller's array is changed in place.
     */
    public void setTranslate(float _translate[]) {
        if (size == null) {
            size = new int[2];
            size[0] = 1080;
            size[1] = 1080;
        }

        while (size[0] > 0 && _translate[0] < 0) _translate[0] += size[0];
        while (size[0] > 0 && _translate[0] > size[0]) _translate[0] -= size[0];

        while (size[1] > 0 && _translate[1] < 0) _translate[1] += size[1];
        while (size[1] > 0 && _translate[1] > size[1]) _translate[1] -= size[1];

        // A new array is made on each call, so the uploaded values never alias the caller's array.
        this.translate = new float[2];
        this.translate[0] = _translate[0] / size[0];
        this.translate[1] = _translate[1] / size[1];

        GLES20.glUseProgram(programId);
        GLES20.glUniform2fv(translateLocation, 1, this.translate, 0);
        Log.e("JYIFillFilter", "setTranslate: " + this.translate[0] + ",  " + this.translate[1]);
    }

}
