/*
 * Draws the shared ParticleData vertex buffer as point sprites, sampling two textures. setParams
 * points the filter at ParticleData's buffer, stride and count, so particle data must exist before
 * that call. The draw call must come after it, because params supplies strength, size, alpha and
 * the anchor. Two parameter attributes follow position and texture coordinate in each vertex, and
 * depth testing wraps only the draw.
 */
package prilaren.com.pack.dispersion;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.effect.dispersion.particle.ParticleData;
import prilaren.com.pack.video.gpuimage.GlUtils;

public class DispersionPointSpriteFilter extends DispersionFilter {
    private int [] paramLocations;

    public DispersionPointSpriteFilter(){
        super(GlUtils.readRawShader(R.raw.dispersion_pointsprite_vs), GlUtils.readRawShader(R.raw.dispersion_pointsprite_fs));
        // The program is built again from the stored sources, and the aParams lookups that follow
        // use it.
        program = GlUtils.createProgram(vertexShader, fragmentShader);

        paramLocations = new int[2];
        for (int i = 0; i < paramLocations.length; i++) {
            // A -1 result means the shader has no attribute named aParams0 or aParams1.
            paramLocations[i] = GLES20.glGetAttribLocation(program, "aParams" + i);
        }
    }

    @Override
    protected void cleanupDraw(){
        // Switching depth testing off here keeps it limited to this draw call.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        for (int i = 0; i < paramLocations.length; i++) {
            GLES20.glDisableVertexAttribArray(paramLocations[i]);
        }
        super.cleanupDraw();
    }

    @Override
    protected void drawPrimitives() {
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // Mode 0 is GL_POINTS; this hook sets no blend function of its own and relies on the one
        // the draw method set.
        GLES20.glDrawArrays(0, 0, vertexCount);
    }

    @Override
    public void setParams(float[] params) {
        super.setParams(params);
        vertexBuffer = ParticleData.vertexBuffer;
        // Particle geometry replaces the quad here; release still deletes only the filter's own
        // buffer.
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

        // The parameters begin at byte 16, after the four position and texture floats. The first
        // attribute takes 4 floats there, and the second takes min(4, 5-4) = 1 float at byte 32,
        // giving five parameter floats per vertex.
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
     * params needs at least six floats: strength at index 1, size at 2, alpha at 3 and the anchor
     * at 4 and 5.
     */
    public void drawWithStrengthSizeAlpha(int texId, int texId2, int width, int height) {
        clearIfNeeded();

        //开启blend
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);

        // select the shader program to use
        GLES30.glUseProgram(program);

        GLES20.glUniform2f(channelResolutionLocation, width, height);


        // bind the texture
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texId);
        GLES30.glUniform1i(inputImageTextureLocation, 0);

        // The second texture sits on unit 1, matching inputImageTexture2.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texId2);
        GLES30.glUniform1i(inputImageTexture2Location, 1);

        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBufferId);
        enableAttributes();
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

        GLES20.glUniform1i(shapeTypeLocation, shapeType);
        GLES20.glUniform2f(anchorLocation, params[4], params[5]);

        GLES20.glUniform1f(pointSizeFactorLocation, pointSizeFactor);

        GLES20.glUniform1f(strengthLocation, params[1]);
        GLES20.glUniform1f(sizeLocation, params[2]);

        // Alpha is sent last, alongside strength and size, before the points are drawn.
        GLES20.glUniform1f(alphaLocation, params[3]);

        drawPrimitives();
        cleanupDraw();
    }
}
