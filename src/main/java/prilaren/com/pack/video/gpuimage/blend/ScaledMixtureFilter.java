/*
 * Keeps the constructor's mixture as a base and sends base times scale as the mixture strength;
 * for example, base 0.8 with setScaleFactor(0.5) sends 0.4.
 */
package prilaren.com.pack.video.gpuimage.blend;

public class ScaledMixtureFilter extends MixtureFilter {

    private float baseMixture;
    private float scaleFactor = 1.0f;

    public ScaledMixtureFilter(String fragShader, float mixture) {
        super(fragShader, mixture * 1.0f);
        this.baseMixture = mixture;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        super.setMixturePercent(this.baseMixture * scaleFactor);
    }
}
