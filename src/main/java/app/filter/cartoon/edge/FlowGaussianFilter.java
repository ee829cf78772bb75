/*
 * Feeds the flow Gaussian shader a second texture through the inputTexture2 sampler on texture
 * unit 1, plus the output size as the size uniform. initLocations must run after the program is
 * linked and before bindInputTexture, which needs the stored location. setSize must come before
 * setUniforms, because width and height stay 0 until they are set.
 */
package app.filter.cartoon.edge;

import android.opengl.GLES20;
import android.util.Log;

import app.filter.cartoon.ShaderFilter;

public class FlowGaussianFilter extends ShaderFilter {
    private int width;
    private int height;
    private float weight = 1f;
    private int textureLocation;

    public FlowGaussianFilter() {
        super("artstyle/cartoon2/flow_gaussian_filter_fs.glsl");
    }


    @Override
    public void bindInputTexture(int inputTexture) {
        if (inputTexture == -1) {
            return;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        // The sampler is given the unit index 1, not the texture id, and unit 1 stays the active
        // unit after this call returns.
        GLES20.glUniform1i(textureLocation, 1);
    }


    @Override
    public void initLocations() {
        super.initLocations();
        textureLocation = GLES20.glGetUniformLocation(program, "inputTexture2");
        if (textureLocation < 0) {
            Log.e("Normal", "initLoc: error texture2");
        }
    }

    @Override
    public void setUniforms() {
        super.setUniforms();
        setUniform2("size", width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
