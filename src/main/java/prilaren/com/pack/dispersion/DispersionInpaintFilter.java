/*
 * Draws the particle vertex buffer published by ParticleData as points, in place of the base quad.
 * setParams swaps in ParticleData's buffer id, stride and vertex count, so ParticleData must be
 * filled before setParams runs, and setParams must come before drawWithStrengthAndSize. Each
 * vertex carries two extra parameter attributes after position and texture coordinate. Depth
 * testing is on only during the draw call.
 */
package prilaren.com.pack.dispersion;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.effect.dispersion.particle.ParticleData;
import prilaren.com.pack.video.gpuimage.GlUtils;

public class DispersionInpaintFilter extends DispersionFilter {

    private int [] paramLocations;

    public DispersionInpaintFilter(){
        super(GlUtils.readRawShader(R.raw.dispersion_inpaint_vs), GlUtils.readRawShader(R.raw.dispersion_inpaint_fs));
        // The program is compiled again from the stored sources, and the parameter lookups below
        // use this new program.
        program = GlUtils.createProgram(vertexShader, fragmentShader);

        paramLocations = new int[2];
        for (int i = 0; i < paramLocations.length; i++) {
            // The names are aParams0 and aParams1; a lookup gives -1 when the shader has no such
            // attribute.
            paramLocations[i] = GLES20.glGetAttribLocation(program, "aParams" + i);
        }
    }

    @Override
    protected void cleanupDraw(){
        // Depth testing is switched off before the shared cleanup, so it stays confined to this
        // draw.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        for (int i = 0; i < paramLocations.length; i++) {
            GLES20.glDisableVertexAttribArray(paramLocations[i]);
        }
        super.cleanupDraw();
    }

    @Override
    protected void drawPrimitives() {
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
        // Mode 0 is GL_POINTS, so each particle vertex is drawn as a single point.
        GLES20.glDrawArrays(0, 0, vertexCount);
    }

    @Override
    public void setParams(float[] params) {
        super.setParams(params);
        vertexBuffer = ParticleData.vertexBuffer;
        // ParticleData's buffer is used from here on; release still deletes only this filter's own
        // quad.
        vertexBufferId = ParticleData.vertexBufferId;
        vertexStride = ParticleData.vertexStride;
        vertexCount = ParticleData.vertexCount;
    }

    @Override
    protected void enableAttributes(){
        // bind the buffers
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, vertexStride, 0);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, vertexStride,
                positionComponents*4);

        // Worked through: the offset starts at 4 times (2+2) = 16 bytes. Loop 0 binds 4 floats at
        // byte 16, and loop 1 binds min(4, 1) = 1 float at byte 32. Each particle vertex therefore
        // needs at least 9 floats within ParticleData's stride.
        int offset = Float.BYTES * (positionComponents + texCoordComponents);
        int components = 5;
        for (int i = 0; i < paramLocations.length; i++) {
            GLES20.glEnableVertexAttribArray(paramLocations[i]);
            GLES20.glVertexAttribPointer(paramLocations[i], Math.min(4, components), GLES20.GL_FLOAT,
                    false, vertexStride, offset);
            offset += Float.BYTES * 4;
            components -= 4;
        }
    }

    /**
     * params supplies strength at index 1, size at 2 and the anchor at 4 and 5, so it must hold at
     * least six floats.
     */
    public void drawWithStrengthAndSize(int texId, int texId2, int width, int height) {
        clearIfNeeded();

        //开启blend
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);

        // select the shader program to use
        GLES30.glUseProgram(program);

        // The resolution is sent as floats converted from the integer width and height.
        GLES20.glUniform2f(channelResolutionLocation, width, height);


        // bind the texture
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texId);
        GLES30.glUniform1i(inputImageTextureLocation, 0);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texId2);
        GLES30.glUniform1i(inputImageTexture2Location, 1);

        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBufferId);
        enableAttributes();
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

        GLES20.glUniform1i(shapeTypeLocation, shapeType);
        GLES20.glUniform2f(anchorLocation, params[4], params[5]);

        GLES20.glUniform1f(pointSizeFactorLocation, pointSizeFactor);

        // Strength and size are the values this pass adds to the base uniforms.
        GLES20.glUniform1f(strengthLocation, params[1]);
        GLES20.glUniform1f(sizeLocation, params[2]);

        drawPrimitives();
        cleanupDraw();
    }
}
