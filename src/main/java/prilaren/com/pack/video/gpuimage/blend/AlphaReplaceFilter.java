/*
 * Extends the mixture blend with a second float uniform named process. Its location is found after
 * the program is built, and the stored value is sent again once initialization ends, so a value
 * set earlier still reaches the shader.
 */
package prilaren.com.pack.video.gpuimage.blend;

import android.opengl.GLES20;

import prilaren.com.pack.util.AssetUtil2;

public class AlphaReplaceFilter extends MixtureFilter {

    private int processLocation;
    private float process;

    public AlphaReplaceFilter() {
        this(AssetUtil2.readShaderFromAsset("shader/alphareplace1.glsl"));
    }

    public AlphaReplaceFilter(String fragShader) {
        this(fragShader, 0.0f);
    }

    /**
     * mixture here fills process, not mixturePercent, which keeps MixtureFilter's default of 1.0.
     */
    public AlphaReplaceFilter(String fragShader, float mixture) {
        super(fragShader);
        this.process = mixture;
    }

    private void applyMixture() {
        setFloat(processLocation, process);
    }

    public void setProcess(float pro) {
        this.process = pro;
        applyMixture();
    }

    @Override
    public void onInit() {
        super.onInit();
        processLocation = GLES20.glGetUniformLocation(getProgram(), "process");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        applyMixture();
    }
}
