/*
 * Builds a shader program from two raw resources and looks up its attribute and uniform locations
 * once. draw() renders one textured quad as a 4-vertex triangle strip, with an optional LUT
 * texture on unit 1. The clear color comes from setClearColor(). The constructor itself makes GL
 * calls, so a GL context must be current when it runs.
 */
package prilaren.com.pack.point.model;

import android.opengl.GLES20;

import com.cerdillac.phototoom.R;

import java.nio.Buffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

public class VideoRenderer {
    private static int instanceCount = 0;

    private int program = -1;
    /**
     * Holds RGB only; glClear always uses alpha 0.
     */
    private float[] clearColor = new float[3];

    private int positionLoc;
    private int texCoordLoc;
    private int texMatrixLoc;
    private int vertexMatrixLoc;
    private int textureLoc;
    private int lutTextureLoc;
    private int grainLoc, intensityLoc, lutBlendLoc;

    public VideoRenderer() {
        VideoRenderer.instanceCount++;// 统计创建的实例数
        String vshader = GlUtils.readRawShader(R.raw.videoplayer_vs);
        String fshader = GlUtils.readRawShader(R.raw.videoplayer_fs);
        program = GlUtils.createProgram(vshader, fshader);//创建渲染程序
        positionLoc = GLES20.glGetAttribLocation(program, "position");//获取顶点坐标的引用
        texCoordLoc = GLES20.glGetAttribLocation(program, "texCoord");//获取纹理坐标的引用
        texMatrixLoc = GLES20.glGetUniformLocation(program, "texMatrix");//获取纹理变换矩阵的引用
        vertexMatrixLoc = GLES20.glGetUniformLocation(program, "vertexMatrix");//获取顶点变换矩阵的引用
        textureLoc = GLES20.glGetUniformLocation(program, "texture");//获取纹理采样器的引用
        lutTextureLoc = GLES20.glGetUniformLocation(program, "lutTexture");//以下为LUT相关
        intensityLoc = GLES20.glGetUniformLocation(program, "intensity");
        grainLoc = GLES20.glGetUniformLocation(program, "grain");
        lutBlendLoc = GLES20.glGetUniformLocation(program, "lutBlend");
    }

    public void draw(
            Buffer vertexBuffer, Buffer texCoordBuffer,
            float[] texMatrix, float[] vertexMatrix,
            int texture,
            int lut, float intensity, float grain, int lutBlend, boolean clear) {

        // A null argument falls back to the shared default buffers and identity matrix in GlUtils,
        // so callers can pass only the texture and LUT values.
        vertexBuffer = vertexBuffer == null ? GlUtils.VERTEX_BUFFER : vertexBuffer;
        texCoordBuffer = texCoordBuffer == null ? GlUtils.TEXTURE_BUFFER : texCoordBuffer;
        texMatrix = texMatrix == null ? GlUtils.IDENTITY_MATRIX : texMatrix;
        vertexMatrix = vertexMatrix == null ? GlUtils.IDENTITY_MATRIX : vertexMatrix;

        GLES20.glUseProgram(program);//使用渲染程序
        if (clear) {
            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);//激活纹理单元0
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureLoc, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);//激活纹理单元1
        // This runs even when lut is 0, which leaves unit 1 with no texture bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lut);
        GLES20.glUniform1i(lutTextureLoc, 1);

        // A lut id of 0 or less uploads 0 for intensity and grain. For example, lut=0 with
        // intensity=0.8 sends 0, so the caller's values take effect only when a LUT texture is
        // given.
        if (lut > 0) {
            GLES20.glUniform1f(intensityLoc, intensity);
        } else {
            GLES20.glUniform1f(intensityLoc, 0);
        }

        if (lut > 0) {
            GLES20.glUniform1f(grainLoc, grain);
        } else {
            GLES20.glUniform1f(grainLoc, 0);
        }

        // lutBlend is uploaded unchanged whether or not a LUT is present.
        GLES20.glUniform1i(lutBlendLoc, lutBlend);

        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, vertexMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLoc);//启用顶点坐标属性
        // Each vertex has 2 floats and a stride of 8 bytes (2 x 4), so the data is tightly packed.
        // Each buffer must hold at least 4 vertices, which is 8 floats.
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);//传入顶点坐标
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        // Four vertices in a strip form two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);//绘制矩形
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);

        // Unit 1 is still the active unit here, so this unbinds the LUT, while unit 0 keeps the
        // video texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);//解绑纹理并重置程序
        GLES20.glUseProgram(0);
    }

    public void release() {//释放opengl相关
        // The -1 sentinel makes repeated release() calls do nothing.
        if (program == -1)return;
        GLES20.glDeleteProgram(program);
        program = -1;
    }

    public void setClearColor(int color) {
        // Each channel is masked, shifted and scaled to 0..1. For example, 0xFF8000 gives
        // r=255/255=1.0, g=128/255≈0.502 and b=0.
        clearColor[0] = ((color & 0xFF0000) >> 16) / 255f;
        clearColor[1] = ((color & 0xFF00) >> 8) / 255f;
        clearColor[2] = (color & 0xFF) / 255f;
    }
}
