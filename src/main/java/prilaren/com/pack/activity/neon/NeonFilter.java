/*
 * Wraps a GLES 2.0 program that combines four input textures in one four-vertex draw, plus setters
 * that push effect parameters into its uniforms. The constructor compiles the program and looks up
 * every attribute and uniform location once, and the setters and draw then reuse those locations.
 * Uniform values stay in the program object between draws, so setters can run in any order before
 * draw. Every call needs the GL context that created the program to be current on the calling
 * thread.
 */
package prilaren.com.pack.activity.neon;

import android.opengl.GLES20;
import android.util.Log;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

public class NeonFilter {

    /**
     * GL program handle, where -1 means not created or already released; release checks it so a
     * second call does nothing.
     */
    private int program = -1;
    /**
     * Null until the first setAffine call; afterwards it holds the running pair that is uploaded
     * to the affine uniform.
     */
    private float[] affineValues;
    private float scaleValue;
    private float hueRadians; // 角度向弧度
    private float opacityValue; // 不透明度

    /**
     * Attribute and uniform locations are looked up once in the constructor; GL returns -1 for a
     * name the linked program does not use.
     */
    private int positionLocation;
    private int textureCoordLocation;
    private int textureCoord2Location;
    private int textureCoord3Location;
    private int textureCoord4Location;
    private int texMatrixLocation;
    private int vertexMatrixLocation;
    private int inputTexture1Location;
    private int inputTexture2Location;
    private int inputTexture3Location;
    private int inputTexture4Location;
    private int affineLocation;
    private int scaleLocation;
    private int degreeLocation;
    private int ratioLocation;
    private int opacityLocation;
    private int hueAdjustLocation;
    private int hideNeonLocation;

    public NeonFilter() {
        // Creating the program and querying locations are GL calls, so the constructor must run
        // where a GL context is current.
        String vertexShader = GlUtils.readRawShader(R.raw.four_input_vs);
        String fragmentShader = GlUtils.readRawShader(R.raw.jyi_neon_filter_fs);
        program = GlUtils.createProgram(vertexShader, fragmentShader);

        positionLocation = GLES20.glGetAttribLocation(program,
                "position");
        textureCoordLocation = GLES20.glGetAttribLocation(program,
                "inputTextureCoordinate");
        textureCoord2Location = GLES20.glGetAttribLocation(program,
                "inputTextureCoordinate2");
        textureCoord3Location = GLES20.glGetAttribLocation(program,
                "inputTextureCoordinate3");
        textureCoord4Location = GLES20.glGetAttribLocation(program,
                "inputTextureCoordinate4");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        inputTexture1Location = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        inputTexture3Location = GLES20.glGetUniformLocation(program, "inputImageTexture3");
        inputTexture4Location = GLES20.glGetUniformLocation(program, "inputImageTexture4");
        affineLocation = GLES20.glGetUniformLocation(program, "affine");
        scaleLocation = GLES20.glGetUniformLocation(program, "scale");
        degreeLocation = GLES20.glGetUniformLocation(program, "degree");
        ratioLocation = GLES20.glGetUniformLocation(program, "ratio");
        opacityLocation = GLES20.glGetUniformLocation(program, "opacity");
        hueAdjustLocation = GLES20.glGetUniformLocation(program, "hueAdjust");
        hideNeonLocation = GLES20.glGetUniformLocation(program, "hideNeon");

        Log.e("JYINeonFilter", "JYIShowMagnifierFilter: " + program + "/" + textureCoordLocation + "/" + textureCoord2Location + "/" + inputTexture1Location + "/" + inputTexture2Location + "/");
    }

    /**
     * Binds texture1..texture4 to texture units 0..3 and writes each unit index into the matching
     * sampler uniform, so the shader reads each input from the right unit.
     */
    public void draw(int texture1, int texture2, int texture3, int texture4) {
        FloatBuffer vertexBuff = GlUtils.VERTEX_BUFFER, textureBuff = GlUtils.TEXTURE_BUFFER;

        GLES20.glUseProgram(program);

        // Blending is on only for this draw; the blend function is not set here, so whatever
        // function is current in the context applies.
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture1);
        GLES20.glUniform1i(inputTexture1Location, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2);
        GLES20.glUniform1i(inputTexture2Location, 1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture3);
        GLES20.glUniform1i(inputTexture3Location, 2);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture4);
        GLES20.glUniform1i(inputTexture4Location, 3);

        // Both matrices are fixed to identity, so positions and texture coordinates pass through
        // exactly as stored in the shared buffers.
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);

        // The shared buffers are rewound before each glVertexAttribPointer because their position
        // decides where GL starts reading; each vertex is two floats, hence a stride of 2 * 4
        // bytes.
        vertexBuff.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false,
                2 * 4, vertexBuff);
        GLES20.glEnableVertexAttribArray(positionLocation);

        textureBuff.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false,
                2 * 4, textureBuff);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);

        // All coordinate attributes read the same texture buffer, so every input is sampled with
        // identical coordinates.
        textureBuff.position(0);
        GLES20.glVertexAttribPointer(textureCoord2Location, 2, GLES20.GL_FLOAT, false,
                2 * 4, textureBuff);
        GLES20.glEnableVertexAttribArray(textureCoord2Location);

        textureBuff.position(0);
        GLES20.glVertexAttribPointer(textureCoord3Location, 2, GLES20.GL_FLOAT, false,
                2 * 4, textureBuff);
        GLES20.glEnableVertexAttribArray(textureCoord3Location);

        // The fourth coordinate attribute is set only when the program exposes it, since -1 is not
        // a valid attribute index.
        if (textureCoord4Location != -1) {
            textureBuff.position(0);
            GLES20.glVertexAttribPointer(textureCoord4Location, 2, GLES20.GL_FLOAT, false,
                    2 * 4, textureBuff);
            GLES20.glEnableVertexAttribArray(textureCoord4Location);
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Disabling what draw enabled keeps this state from leaking into later draws by other
        // programs on the same context.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glDisableVertexAttribArray(textureCoord2Location);
        GLES20.glDisableVertexAttribArray(textureCoord3Location);
        if (textureCoord4Location != -1) {
            GLES20.glDisableVertexAttribArray(textureCoord4Location);
        }
        // Unit 3 is still the active unit here, so this unbinds only texture4; units 0 to 2 keep
        // their bindings.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program == -1) return;
        GLES20.glDeleteProgram(program);
        program = -1;
    }

    /**
     * Accumulates a pair before uploading it; for example a first call with (0.5, 0.5) followed by
     * a call with (0.1, 0.2) uploads (0.4, 0.3).
     */
    public void setAffine(float centerX, float centerY) {
        // 首次调用设定初值, 之后每次减去传入的偏移
        if (affineValues == null) {
            affineValues = new float[]{centerX, centerY};
        } else {
            affineValues[0] -= centerX;
            affineValues[1] -= centerY;
        }

        LogUtil.log("JYINeonFilter", "setAffine: " + affineValues[0] + "/" + affineValues[1]);

        // glUniform writes into the program currently in use, so each setter binds the program
        // first and leaves it bound.
        GLES20.glUseProgram(program);
        GLES20.glUniform2fv(affineLocation, 1, affineValues, 0);
    }

    public void setHideNeon(int hideNeon) {
        GLES20.glUseProgram(program);
        GLES20.glUniform1i(hideNeonLocation, hideNeon);
    }

    public void setHueAdjust(float hueAdjust) {
        // 色相调节
        float hueMin = -180.0f, hueMax = 180.0f;
        // Percent maps linearly onto -180..180 degrees, then converts to radians: 75 gives 360 *
        // 75 / 100 - 180 = 90 degrees, about 1.5708, and 0 gives -180 degrees, -π. Java % keeps
        // the sign, so the modulo only changes results at or past ±360, from inputs at or outside
        // -50..150.
        hueRadians = percentToRange(hueAdjust, hueMin, hueMax) % 360.0f * (float) Math.PI / 180.0f;
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(hueAdjustLocation, hueRadians);
    }

    public void setOpacity(float opacity) {
        // Opacity is cached and uploaded as given, with no clamping.
        opacityValue = opacity;
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(opacityLocation, opacityValue);
    }

    public void setRatio(float ratio) {
        // Non-positive ratios are replaced by 1, so 0 or -2 both upload 1 and the uniform stays
        // strictly positive.
        if (ratio <= 0.0f) ratio = 1.0f;
        LogUtil.log("JYINeonFilter", "setRatio: " + ratio);
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(ratioLocation, ratio);
    }

    public void setScale(float value) {
        // Scale is cached and uploaded unchanged.
        scaleValue = value;
        LogUtil.log("JYINeonFilter", "setScale: " + value);
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(scaleLocation, scaleValue);
    }

    // 将百分比的数值映射到取值范围[min, max]
    protected float percentToRange(float percent, float min, float max) {
        // Linear map: 0 gives min, 100 gives max and 50 the midpoint; inputs outside 0..100 land
        // outside the range because nothing clamps them.
        float range = max - min;
        return (range * percent / 100.0f) + min;
    }
}
