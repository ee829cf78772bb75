package prilaren.com.pack.shape.model;

/**
 * A blur step: the mode it was taken in and the intensity, fade and smooth values before and
 * after it. The shape subclasses set type.
 */
public class EditStep extends BlurHistoryStep {
    public int mode;
    public int oldIntensity;
    public int newIntensity;
    public int oldFade;
    public int newFade;
    public int oldSmooth;
    public int newSmooth;

    public EditStep(int mode, int oldIntensity, int newIntensity, int oldFade, int newFade, int oldSmooth, int newSmooth) {
        this.mode = mode;
        this.oldIntensity = oldIntensity;
        this.newIntensity = newIntensity;
        this.oldFade = oldFade;
        this.newFade = newFade;
        this.oldSmooth = oldSmooth;
        this.newSmooth = newSmooth;
    }
}
