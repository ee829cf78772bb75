/*
 * Draws a full-screen quad over three textures on units 0, 1 and 2. The shader takes a center, a
 * width range and a ratio for the main layer, the same three for a background layer, plus a
 * surface aspect and a rotation angle. The constructor builds the program and caches every
 * location, and each setter binds the program and writes one uniform at once. Those values persist
 * between draws. draw always uses the shared GlUtils quad and one texture-coordinate buffer for
 * all three coordinate sets.
 */
package prilaren.com.pack.filter;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

//变清晰的滤镜
public class ShowMagnifierFilter {
    /**
     * -1 means no program exists, and release checks it.
     */
    private int programId = -1;

    private int positionLocation;
    private int texCoordLocation;
    private int texCoord2Location;
    private int texCoord3Location;

    private int texMatrixLocation;
    private int vertexMatrixLocation;

    private int inputImageTextureLocation;
    private int inputImageTexture2Location;
    private int inputImageTexture3Location;

    /**
     * Public copies of values last sent by the setters. Writing these fields directly does not
     * reach the shader.
     */
    public float[] currPoint;
    /**
     * Starts at 1.0f, but the shader only receives a value when setAspect runs.
     */
    private float aspectSurface = 1.0f;
    public float degreeRadians;
    public float showWidthRange;
    public float[] currPointBg;
    public float showWidthRangeBg;

    /**
     * Locations of the main-layer uniforms, followed by the background-layer ones and the angle.
     */
    private int showWidthRangeLocation;
    private int ratioLocation;
    private int currPointLocation;
    private int aspectSurfaceLocation;

    private int showWidthRangeBgLocation;
    private int ratioBgLocation;
    private int currPointBgLocation;
    private int degreeLocation;

    public ShowMagnifierFilter(){
        programId = GlUtils.createProgram(GlUtils.readRawShader(R.raw.three_input_vs), GlUtils.readRawShader(R.raw.jyi_show_magnifier_fs_2));
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        texCoord2Location = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate2");
        texCoord3Location = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate3");
        texMatrixLocation = GLES20.glGetUniformLocation(programId, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(programId, "vertexMatrix");
        inputImageTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        inputImageTexture2Location = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
        inputImageTexture3Location = GLES20.glGetUniformLocation(programId, "inputImageTexture3");

        showWidthRangeLocation = GLES20.glGetUniformLocation(programId, "showWidthRange");
        ratioLocation = GLES20.glGetUniformLocation(programId, "ratio");
        currPointLocation = GLES20.glGetUniformLocation(programId, "currPoint");
        aspectSurfaceLocation = GLES20.glGetUniformLocation(programId, "aspectSurface");

        showWidthRangeBgLocation = GLES20.glGetUniformLocation(programId, "showWidthRangeBg");
        ratioBgLocation = GLES20.glGetUniformLocation(programId, "ratioBg");
        currPointBgLocation = GLES20.glGetUniformLocation(programId, "currPointBg");
        degreeLocation = GLES20.glGetUniformLocation(programId, "degree");

        Log.e("JYIShowMagnifierFilter", "JYIShowMagnifierFilter: " + programId + '/' + texCoordLocation + '/' + texCoord2Location + '/' + inputImageTextureLocation + '/' + inputImageTexture2Location + '/');
    }

    /**
     * Takes no buffers, so placement and magnification are controlled only through the uniforms
     * set beforehand.
     */
    public void draw(int textureId, int textureId2, int textureId3){
        FloatBuffer gLCubeBuffer = GlUtils.VERTEX_BUFFER;
        FloatBuffer gLTextureBuffer = GlUtils.TEXTURE_BUFFER;

        GLES20.glUseProgram(programId);

        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputImageTextureLocation, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId2);
        GLES20.glUniform1i(inputImageTexture2Location, 1);

        // The third texture needs its own unit, 2, because each sampler must point at a different
        // unit to read a different texture in the same draw.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId3);
        GLES20.glUniform1i(inputImageTexture3Location, 2);

        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);

        gLCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, gLCubeBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        // One buffer feeds all three coordinate attributes, so the three coordinate sets are
        // identical.
        gLTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, gLTextureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        gLTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoord2Location, 2, GLES20.GL_FLOAT, false, 8, gLTextureBuffer);
        GLES20.glEnableVertexAttribArray(texCoord2Location);

        gLTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoord3Location, 2, GLES20.GL_FLOAT, false, 8, gLTextureBuffer);
        GLES20.glEnableVertexAttribArray(texCoord3Location);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // All four attribute arrays are disabled, including the third coordinate set, so a later
        // program does not inherit an enabled array.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(texCoord2Location);
        GLES20.glDisableVertexAttribArray(texCoord3Location);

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

    //设置surface的宽高比
    public void setAspect(float aspectSurface) {
        // Despite the method name, this writes the aspectSurface uniform, since this shader has no
        // other aspect uniform.
        this.aspectSurface = aspectSurface;
        GLES20.glUseProgram(programId);
        GLES20.glUniform1f(aspectSurfaceLocation, aspectSurface);
    }

    //设置当前点的坐标
    public void setCenter(PointF point) {
        // The point is copied into a new array before upload, and a null point throws before any
        // GL call.
        this.currPoint = new float[]{point.x, point.y};
        LogUtil.log("JYIShowMagnifierFilter", "setCurrPoint: " + point);
        GLES20.glUseProgram(programId);
        GLES20.glUniform2fv(currPointLocation, 1, this.currPoint, 0);
    }

    //设置背景当前点的坐标
    public void setCurrPointBg(PointF point) {
        // Works like setCenter but for the background point, and it logs under the same
        // setCurrPoint message.
        this.currPointBg = new float[]{point.x, point.y};
        LogUtil.log("JYIShowMagnifierFilter", "setCurrPoint: " + point);
        GLES20.glUseProgram(programId);
        GLES20.glUniform2fv(currPointBgLocation, 1, this.currPointBg, 0);
    }

    //设置旋转角度
    public void setRotation(float degree) {
        // The program is bound before the uniform write and stays bound. For example, 180 degrees
        // uploads about 3.1416 radians.
        GLES20.glUseProgram(programId);
        this.degreeRadians = (float) Math.toRadians(degree);
        LogUtil.log("JYIShowMagnifierFilter", "setDegree: " + degree + '/' + this.degreeRadians);
        GLES20.glUniform1f(degreeLocation, this.degreeRadians);
    }

    //设置比例，非正数时使用1
    public void setRatio(float ratio){
        // For example, 0 and -2 both upload 1.0, while 0.5 passes through unchanged. NaN also
        // passes through, because the comparison is false, and the value is not kept in a field.
        float ratioUse = ratio;
        if (ratio <= 0.0f){
            ratioUse = 1.0f;
        }
        GLES20.glUseProgram(programId);
        GLES20.glUniform1f(ratioLocation, ratioUse);
    }

    //设置背景比例，非正数时使用1
    public void setRatioBg(float ratioBg) {
        // Applies the same fallback to the background ratio: any non-positive value becomes 1.0,
        // and the value is not stored.
        float ratioBgUse = ratioBg;
        if (ratioBg <= 0.0f) {
            ratioBgUse = 1.0f;
        }
        GLES20.glUseProgram(programId);
        GLES20.glUniform1f(ratioBgLocation, ratioBgUse);
    }
    //设置显示宽度范围
    public void setShowWidthRange(float showWidthRange) {
        // The field is assigned before the upload, so the public copy always matches the value
        // sent.
        this.showWidthRange = showWidthRange;
        GLES20.glUseProgram(programId);
        LogUtil.log("JYIShowMagnifierFilter", "setShowWidthRange: " + showWidthRange);
        GLES20.glUniform1f(showWidthRangeLocation, this.showWidthRange);
    }

    //设置背景显示宽度范围
    public void setShowWidthRangeBg(float showWidthRangeBg) {
        // The background width range follows the same order: stored, logged, then uploaded to its
        // own uniform.
        this.showWidthRangeBg = showWidthRangeBg;
        GLES20.glUseProgram(programId);
        LogUtil.log("JYIShowMagnifierFilter", "setShowWidthRangeBg: " + showWidthRangeBg);
        GLES20.glUniform1f(showWidthRangeBgLocation, this.showWidthRangeBg);
    }

}
