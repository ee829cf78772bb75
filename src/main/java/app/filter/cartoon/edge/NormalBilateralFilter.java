/*
 * Runs the normal_bilateral shader over the input plus a second texture sampled as inputTexture2
 * on unit 1, and sends the dimensions and a sigmaR value as size and sigmaR. setSize and setSigmaR
 * only store their values, which reach the shader in setUniforms, so both must be set before it
 * runs or the shader sees 0. initLocations must run before bindInputTexture.
 */
package app.filter.cartoon.edge;

import android.opengl.GLES20;
import android.util.Log;

import app.filter.cartoon.ShaderFilter;

public class NormalBilateralFilter extends ShaderFilter {

    private int width;
    private int height;
    private float sigmaR;
    private int textureLocation;

    public NormalBilateralFilter() {
        super("artstyle/cartoon2/normal_bilateral_fs.glsl");
    }

    @Override
    public void bindInputTexture(int inputTexture) {
        if (inputTexture == -1) {
            return;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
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
        // sigmaR is 0.0 until setSigmaR is called.
        setUniform("sigmaR", sigmaR);
    }


    @Override
    public void release() {
        super.release();
    }

    public void setSigmaR(float sigmaR) {
        this.sigmaR = sigmaR;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
