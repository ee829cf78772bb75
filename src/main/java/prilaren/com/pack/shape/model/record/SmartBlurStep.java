/*
 * Stores a smart-blur edit: the inherited mode and the before and after intensity, fade and smooth
 * values, tagged type 3.
 */
package prilaren.com.pack.shape.model.record;

import prilaren.com.pack.shape.model.EditStep;

/**
 * A smart-blur step (type 3 in the BlurHistoryStep table).
 */
public class SmartBlurStep extends EditStep {
    public SmartBlurStep(int mode, int oldIntensity, int newIntensity, int oldFade, int newFade, int oldSmooth, int newSmooth) {
        super(mode, oldIntensity, newIntensity, oldFade, newFade, oldSmooth, newSmooth);
        // EditStep never sets type, so it stays 0 until this line.
        type = 3;
    }
}
