/*
 * Runs the base quad pass with the final-stage fragment shader, blending two input textures. Alpha
 * comes from params[3], so params needs at least six entries, with the anchor at indices 4 and 5.
 */
package prilaren.com.pack.dispersion;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.video.gpuimage.GlUtils;

public class DispersionFinalFilter extends DispersionFilter {
    public DispersionFinalFilter(){
        super(GlUtils.readRawShader(R.raw.dispersion_base_vs), GlUtils.readRawShader(R.raw.dispersion_final_fs));
    }

    /**
     * The first texture goes on unit 0 and the second on unit 1, matching the two sampler
     * uniforms. Like the base draw, this clears first if clearing is enabled.
     */
    public void drawTwoTextures(int texId, int texId2, int width, int height) {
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

        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texId2);
        GLES30.glUniform1i(inputImageTexture2Location, 1);

        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBufferId);
        enableAttributes();
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

        GLES20.glUniform1i(shapeTypeLocation, shapeType);
        GLES20.glUniform2f(anchorLocation, params[4], params[5]);

        GLES20.glUniform1f(pointSizeFactorLocation, pointSizeFactor);

        // Alpha is the only value this pass adds on top of the base uniforms.
        GLES20.glUniform1f(alphaLocation, params[3]);

        drawPrimitives();
        cleanupDraw();
    }
}
