/*
 * Blends through the custom_blend shader, which also samples inputTexture2. bindInputTexture first
 * lets the parent bind the texture, then binds the same id again on unit 1, so inputTexture2 reads
 * the texture the parent was given. initLocations must run before any binding.
 */
package app.filter.cartoon.tone;

import android.opengl.GLES20;

import app.filter.cartoon.ShaderFilter;

public class CustomBlendFilter extends ShaderFilter{

    private int textureLocation;

    public CustomBlendFilter() {
        super("artstyle/cartoon2/custom_blend_fs.glsl");
    }


    @Override
    public void bindInputTexture(int inputTexture) {
        super.bindInputTexture(inputTexture);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(textureLocation, 1);
    }


    @Override
    public void initLocations() {
        super.initLocations();
        textureLocation = GLES20.glGetUniformLocation(program, "inputTexture2");
    }


}
