/*
 * Wires the second sharpening shader the same way as the first: a second texture goes to unit 1
 * for inputTexture2, and the dimensions go out as size. initLocations must run before
 * bindInputTexture so the location is known. setSize must run before setUniforms, or size goes out
 * as 0 by 0.
 */
package app.filter.cartoon.edge;

import android.opengl.GLES20;
import android.util.Log;

import app.filter.cartoon.ShaderFilter;

public class FlowSharpFilter2 extends ShaderFilter {


    private int textureLocation;

    private int width;
    private int height;

    public FlowSharpFilter2() {
        super("artstyle/cartoon2/flow_based_sharp_filter_2.glsl");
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
        // A missing uniform is only logged, and binding still calls glUniform1i with location -1,
        // which GL ignores.
        if (textureLocation < 0) {
            Log.e("Tangent", "initLoc: error texture2");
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
