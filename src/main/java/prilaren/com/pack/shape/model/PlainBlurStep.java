package prilaren.com.pack.shape.model;

public class PlainBlurStep extends EditStep {
    public PlainBlurStep(int mode, int oldIntensity, int newIntensity, int oldFade, int newFade, int oldSmooth, int newSmooth) {
        super(mode, oldIntensity, newIntensity, oldFade, newFade, oldSmooth, newSmooth);
        // Type 1 is blur in the BlurHistoryStep table.
        type = 1;
    }
}
