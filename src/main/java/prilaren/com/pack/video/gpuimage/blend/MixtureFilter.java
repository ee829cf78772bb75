/*
 * Two-input filter that drives one float uniform, mixturePercent, in the given fragment shader.
 * The value is kept in a field so that onInitialized can send it after onInit has found the
 * uniform's location, and each later setMixturePercent sends it again.
 */
package prilaren.com.pack.video.gpuimage.blend;

import android.opengl.GLES20;

import prilaren.com.pack.video.gpuimage.filters.TwoInputFilter;

public class MixtureFilter extends TwoInputFilter {

    private int mixtureLocation;
    private float mixturePercent;

    /**
     * Defaults the strength to 1.0.
     */
    public MixtureFilter(String fragShader) {
        this(fragShader, 1.0f);
    }

    public MixtureFilter(String fragShader, float mixture) {
        super(fragShader);
        this.mixturePercent = mixture;
    }

    private void applyMixture() {
        setFloat(mixtureLocation, mixturePercent);
    }

    /**
     * Sets mixture percent for filter.
     */
    public void setMixturePercent(float per) {
        this.mixturePercent = per;
        applyMixture();
    }

    @Override
    public void onInit() {
        super.onInit();
        mixtureLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        applyMixture();
    }
}
