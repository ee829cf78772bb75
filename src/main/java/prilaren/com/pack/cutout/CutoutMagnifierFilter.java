/*
 * Draws one full-screen quad with a shader that samples three textures, using magnifier uniforms
 * for the current point, two aspect ratios and a width range. The constructor compiles the program
 * and caches its attribute and uniform locations, so it must run on a thread with a current GL
 * context. The setters write uniforms straight into the program, which keeps them across draws.
 * draw binds the textures and vertex data for one pass, and release deletes the program.
 */
package prilaren.com.pack.cutout;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

public class CutoutMagnifierFilter {
    /**
     * -1 marks a deleted program, which makes a second release call return early.
     */
    private int program = -1;

    private int positionLocation;
    private int textureCoordLocation;
    private int textureCoordLocation2;
    private int textureCoordLocation3;

    private int vertexMatrixLocation;
    private int texMatrixLocation;

    private int inputTextureLocation;
    private int inputTexture2Location;
    private int inputTexture3Location;
    /**
     * These are copies of the values last uploaded; draw does not resend them because the program
     * object keeps its uniform values.
     */
    private float aspectSurface=1.0f;
    private float aspect = 1.0f;
    private int aspectSurfaceLocation;
    private int aspectLocation;
    private int curPointLocation;
    /**
     * Holds x then y, rebuilt on every setCurPoint call.
     */
    private float[] curPointCoords;

    private int showWidthRangeLocation;
    /**
     * Assigning this field directly does not reach the shader; only setShowWidthRange uploads it.
     */
    public float showWidthRange;

    public CutoutMagnifierFilter() {
        String vs = GlUtils.readRawShader(R.raw.three_input_vs);
        String fs = GlUtils.readRawShader(R.raw.jyi_cutout_show_magnifier_fs);
        this.program = GlUtils.createProgram(vs, fs);

        //表面的Float坐标
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        //不同对象的Texture坐标
        textureCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureCoordLocation2 = GLES20.glGetAttribLocation(program, "inputTextureCoordinate2");
        textureCoordLocation3 = GLES20.glGetAttribLocation(program, "inputTextureCoordinate3");
        //整张Texture操作
        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        //texture
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        inputTexture3Location = GLES20.glGetUniformLocation(program, "inputImageTexture3");

        aspectSurfaceLocation = GLES20.glGetUniformLocation(program, "aspectSurface");
        aspectLocation = GLES20.glGetUniformLocation(program, "aspect");

        curPointLocation = GLES20.glGetUniformLocation(program, "curPoint");
        showWidthRangeLocation=GLES20.glGetUniformLocation(program, "showWidthRange");
        // A location of -1 in this log means the compiled shader has no active variable of that
        // name.
        LogUtil.log("JYICutoutShowMagnifierFilter","JYICutoutShowMagnifierFilter: "+program+"/"+textureCoordLocation+"/"+textureCoordLocation2+"/"+inputTextureLocation+"/"+inputTexture2Location+"/");
    }

    public void draw(int inputTexture, int inputTexture2, int inputTexture3,
                     FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer, FloatBuffer texCoordBuffer2) {

        // A null buffer falls back to the shared GlUtils quad data, so callers can pass null for
        // the default full-screen geometry.
        if (vertexBuffer == null) {
            vertexBuffer = GlUtils.VERTEX_BUFFER;
        }
        if (texCoordBuffer == null) {
            texCoordBuffer = GlUtils.TEXTURE_BUFFER;
        }

        if (texCoordBuffer2 == null) {
            texCoordBuffer2 = GlUtils.TEXTURE_BUFFER;
        }
        // The third coordinate set always uses the default texture buffer, whatever the caller
        // passes.
        FloatBuffer texCoordBuffer3 = GlUtils.TEXTURE_BUFFER;

        GLES20.glUseProgram(program);

        // Both matrices are identity, so neither the vertices nor the texture coordinates are
        // transformed.
        float[] vertexMatrix = new float[16];
        Matrix.setIdentityM(vertexMatrix, 0);
        float[] texMatrix = GlUtils.IDENTITY_MATRIX;

        // Blending is switched on with whatever blend function is current, since this method never
        // calls glBlendFunc.
        GLES20.glEnable(GLES20.GL_BLEND);

        //1
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        //纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        // Each sampler gets the unit index that matches its glActiveTexture call: 0, 1 and 2.
        GLES20.glUniform1i(inputTextureLocation, 0);

        //2
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        //纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture2);
        GLES20.glUniform1i(inputTexture2Location, 1);

        //3
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        //纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture3);
        GLES20.glUniform1i(inputTexture3Location, 2);

        //矩阵
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);

        //表面坐标赋值
        vertexBuffer.position(0);
        // Stride 8 means two tightly packed floats per vertex. These are client-side buffers, so
        // position(0) makes GL read from the first vertex.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        //1，2，3分别各自的坐标赋值
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);

        // This attribute is only set up when the shader exposes it; the -1 check skips it
        // otherwise.
        if (textureCoordLocation2 != -1) {
            texCoordBuffer2.position(0);
            GLES20.glVertexAttribPointer(textureCoordLocation2, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer2);
            GLES20.glEnableVertexAttribArray(textureCoordLocation2);
        }

        texCoordBuffer3.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation3, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer3);
        GLES20.glEnableVertexAttribArray(textureCoordLocation3);

        //绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisable(GLES20.GL_BLEND);

        //解除
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        if (textureCoordLocation2 != -1) {
            GLES20.glDisableVertexAttribArray(textureCoordLocation2);
        }
        GLES20.glDisableVertexAttribArray(textureCoordLocation3);
        // Only texture unit 2 is active at this point, so this unbind affects unit 2 alone; units
        // 0 and 1 keep their textures.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program == -1) {
            return;
        }

        GLES20.glDeleteProgram(program);
        program = -1;
    }
    /**
     * Each setter leaves the program bound and needs the GL context thread, because it calls
     * glUseProgram before the uniform write.
     */
    public void setAspect(float aspect) {
        this.aspect = aspect;
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(aspectLocation, this.aspect);
    }
    public void setAspectSurface(float aspectSurface) {
        this.aspectSurface = aspectSurface;
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(aspectSurfaceLocation, this.aspectSurface);
    }

    public void setCurPoint(PointF pointF){
        // The values are copied into a new array, so later changes to the PointF do not reach the
        // shader.
        curPointCoords = new float[]{pointF.x,pointF.y};
        LogUtil.log("JYICutoutShowMagnifierFilter", "setCurPoint: "+pointF.x+", "+pointF.y);
        GLES20.glUseProgram(program);
        GLES20.glUniform2fv(curPointLocation, 1,  curPointCoords, 0);
    }

    public void setShowWidthRange(float showWidthRange) {
        this.showWidthRange = showWidthRange;
        GLES20.glUseProgram(program);
        LogUtil.log("JYICutoutShowMagnifierFilter", "setShowWidthRange: "+showWidthRange);
        GLES20.glUniform1f(showWidthRangeLocation, this.showWidthRange);
    }
}
