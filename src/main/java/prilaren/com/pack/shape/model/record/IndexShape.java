package prilaren.com.pack.shape.model.record;

import prilaren.com.pack.shape.model.EditStep;

/**
 * A smart-blur step (type 3 in the ShapeBase table).
 */
public class IndexShape extends EditStep {
    public IndexShape(int mode, int oldIntensity, int newIntensity, int oldFade, int newFade, int oldSmooth, int newSmooth) {
        super(mode, oldIntensity, newIntensity, oldFade, newFade, oldSmooth, newSmooth);
        type = 3;
    }
}
