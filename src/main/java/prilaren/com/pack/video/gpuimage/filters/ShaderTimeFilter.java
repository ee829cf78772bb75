/*
 * Looks up the time and resolution locations in onInit. onInitialized then re-sends the stored
 * time and the current width and height, so values set before init still reach the shader.
 */
package prilaren.com.pack.video.gpuimage.filters;

import android.opengl.GLES20;

/**
 * A ShaderFilter whose shader animates: setTime feeds the "time" uniform (seconds) and the output
 * size goes to "resolution".
 */
public class ShaderTimeFilter extends ShaderFilter {
    private int timeLocation;
    private int resolutionLocation;
    /**
     * Keeps the last time so that onInitialized can apply it again.
     */
    private float time;

    public ShaderTimeFilter(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
        resolutionLocation = GLES20.glGetUniformLocation(getProgram(), "resolution");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTime(time);
        onOutputSizeChanged(width, height);
    }

    @Override
    public void setTime(float time) {
        this.time = time;
        setFloat(timeLocation, time);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Queued with runOnDraw rather than written now. The lambda captures this call's width and
        // height.
        runOnDraw(() -> GLES20.glUniform2f(resolutionLocation, width, height));
    }
}
