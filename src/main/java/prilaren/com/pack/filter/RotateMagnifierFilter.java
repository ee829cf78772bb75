/*
 * Draws the same two-texture full-screen pass as the composite filter, with a shader that also
 * takes a rotation angle, two aspect ratios, a center point, an alpha and a mode value. Each
 * setter binds the program and writes its uniform at once, so the setters must run on the GL
 * thread after construction. draw binds only textures, matrices and buffers and never resends the
 * setter values. The shader therefore keeps whatever was last set, because uniforms persist in a
 * program between draws.
 */
package prilaren.com.pack.filter;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

//放大镜滤镜。
public class RotateMagnifierFilter {
    private int programId = -1;
    /**
     * This field is public, and after setRotation it holds radians, not degrees.
     */
    public float degreeRadians = 0;
    /**
     * These fields start at 1.0f, but the shader uniforms stay at GL's link-time default of zero
     * until setSurfaceAspect or setAspect runs, because the constructor uploads nothing.
     */
    private float surfaceAspect = 1.0f;
    private float aspectRatio = 1.0f;
    /**
     * Stays null until setCenter, which replaces it with a new two-element array on each call.
     */
    private float[] point;

    private int positionLocation;
    private int texCoordLocation;
    private int texCoord2Location;

    private int texMatrixLocation;
    private int vertexMatrixLocation;

    private int inputImageTextureLocation;
    private int inputImageTexture2Location;

    /**
     * Locations of the extra uniforms that only the setters below write.
     */
    private int angleLocation;
    private int aspectLocation;
    private int aspectSurfaceLocation;
    private int showTranslucentAlphaLocation;
    private int showTranslucentSourceLocation;
    private int curPointLocation;

    public RotateMagnifierFilter(){
        programId = GlUtils.createProgram(GlUtils.readRawShader(R.raw.two_input_vs), GlUtils.readRawShader(R.raw.jyi_rotate_magnifier_fs_2));
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        texCoord2Location = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate2");
        texMatrixLocation = GLES20.glGetUniformLocation(programId, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(programId, "vertexMatrix");
        inputImageTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        inputImageTexture2Location = GLES20.glGetUniformLocation(programId, "inputImageTexture2");

        angleLocation = GLES20.glGetUniformLocation(programId, "angle");
        aspectSurfaceLocation = GLES20.glGetUniformLocation(programId, "aspectSurface");
        aspectLocation = GLES20.glGetUniformLocation(programId, "aspect");
        curPointLocation = GLES20.glGetUniformLocation(programId, "curPoint");
        showTranslucentSourceLocation = GLES20.glGetUniformLocation(programId, "showTranslucentSource");
        showTranslucentAlphaLocation = GLES20.glGetUniformLocation(programId, "showTranslucentAlpha");

        LogUtil.log("JYIRotateMagnifier", "JYIRotateMagnifierFilter: " + programId + '/' + texCoordLocation + '/' + texCoord2Location + '/' + inputImageTextureLocation + '/' +
                inputImageTexture2Location + '/');
    }

    /**
     * Null buffers fall back to GlUtils defaults, and four vertices are drawn as a triangle strip.
     * The angle, aspects, point, alpha and mode come from the last setter calls, not from the
     * arguments.
     */
    public void draw(int textureId, int textureId2, FloatBuffer gLCubeBuffer, FloatBuffer gLTextureBuffer, FloatBuffer gLTextureBuffer2){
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

        // A new identity matrix is built on every draw for the vertex matrix, while the texture
        // matrix is GlUtils.IDENTITY_MATRIX.
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);

        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputImageTextureLocation, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId2);
        GLES20.glUniform1i(inputImageTexture2Location, 1);

        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, matrix, 0);

        // Each buffer is rewound because the attribute pointer starts reading at the buffer's
        // current position.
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

        // Blend, the three attribute arrays, the unit-1 binding and the program are all reset, so
        // the next pass starts from a known state.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(texCoord2Location);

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

    //设置旋转角度，从角度转换为弧度
    public void setRotation(float degree) {
        // glUniform calls write to the program in use, so the program is bound first, and it stays
        // bound after return. For example, 90 degrees becomes about 1.5708 radians, and that is
        // the value the shader receives.
        GLES20.glUseProgram(programId);
        this.degreeRadians = (float) Math.toRadians(degree);
        LogUtil.log("JYIRotateMagnifier", "setDegree: " + degree + "/" + this.degreeRadians);
        GLES20.glUniform1f(angleLocation, this.degreeRadians);
    }

    //设置显示放大镜区域的宽高比
    public void setAspect(float aspect) {
        // The value is stored and uploaded as given, with no check for zero or negative input.
        this.aspectRatio = aspect;
        GLES20.glUseProgram(programId);
        GLES20.glUniform1f(aspectLocation, aspectRatio);
    }

    //设置surface的宽高比
    public void setSurfaceAspect(float surfaceAspect) {
        this.surfaceAspect = surfaceAspect;
        GLES20.glUseProgram(programId);
        GLES20.glUniform1f(aspectSurfaceLocation, surfaceAspect);
    }

    //设置需要显示放大镜的坐标
    public void setCenter(PointF point) {
        // x and y are copied into a fresh array, so the uploaded vec2 does not depend on the
        // caller's PointF. A null point throws before any GL call.
        this.point = new float[]{point.x, point.y};
        GLES20.glUseProgram(programId);
        GLES20.glUniform2fv(curPointLocation, 1, this.point, 0);
    }

    //设置透过图层的透明度
    public void setShowTranslucentAlpha(float alpha) {
        // No field keeps this value, so the uniform is its only copy.
        GLES20.glUseProgram(programId);
        GLES20.glUniform1f(showTranslucentAlphaLocation, alpha);
    }

    //设置是否显示透过的图层
    public void setMode(int source) {
        // Written as an int uniform, and the shader decides what each value does.
        GLES20.glUseProgram(programId);
        GLES20.glUniform1i(showTranslucentSourceLocation, source);
    }

}
