package prilaren.com.pack.point.model;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

/**
 * Draws a texture over what the framebuffer holds, blended by its (premultiplied) alpha.
 */
public class BlendRenderer extends OutputRenderer {

    @Override
    public void draw(Buffer vertexBuffer, Buffer texCoordBuffer, float[] texMatrix, float[] vertexMatrix, int texture) {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        super.draw(vertexBuffer, texCoordBuffer, texMatrix, vertexMatrix, texture);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /** As draw; flip turns the texture upside down (t' = 1 - t) after the texture matrix. */
    public void drawFlipped(Buffer vertexBuffer, Buffer texCoordBuffer, float[] texMatrix, float[] vertexMatrix,
                            int texture, boolean flip) {
        float[] matrix = texMatrix;
        if (flip) {
            matrix = new float[16];
            Matrix.multiplyMM(matrix, 0, GlUtils.SCREEN_TEXTURE_COORDS, 0,
                    texMatrix == null ? GlUtils.IDENTITY_MATRIX : texMatrix, 0);
        }
        draw(vertexBuffer, texCoordBuffer, matrix, vertexMatrix, texture);
    }
}
