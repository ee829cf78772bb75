/*
 * Two-input filter with its shader taken from the raw resource filter_screen_blend_fs and one
 * float uniform named param.
 */
package prilaren.com.pack.video.gpuimage.filters;

import android.opengl.GLES20;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.video.gpuimage.GlUtils;

public class ScreenBlendFilter extends TwoInputFilter {

    private int paramLocation;
    private float param;

    public ScreenBlendFilter() {
        super(GlUtils.readRawShader(R.raw.filter_screen_blend_fs));
    }

    /**
     * Stores the value so that onInitialized can send it again, then sends it to the uniform
     * location found in onInit.
     */
    public void setParam(float param) {
        this.param = param;
        setFloat(paramLocation, param);
    }

    @Override
    public void onInit() {
        super.onInit();
        paramLocation = GLES20.glGetUniformLocation(getProgram(), "param");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the stored value again; it is 0 unless setParam ran before initialization.
        setParam(param);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
    }
}
