package prilaren.com.pack.shape.model;

public class NoBlurStep extends EditStep {
    public NoBlurStep(int mode, int oldIntensity, int newIntensity, int oldFade, int newFade, int oldSmooth, int newSmooth) {
        super(mode, oldIntensity, newIntensity, oldFade, newFade, oldSmooth, newSmooth);
        // Type 0 is no blur in the BlurHistoryStep table.
        type = 0;
    }
}
