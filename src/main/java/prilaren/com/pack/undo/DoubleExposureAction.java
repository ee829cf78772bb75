/*
 * Records a layer's exposure for undo under type code 29, copying it so later edits to the layer
 * leave the record unchanged.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.Exposure;
import prilaren.com.pack.bean.layers.Layer;

public class DoubleExposureAction extends UndoOperate {

    public Exposure effect;

    /**
     * A null exposure is stored as the shared Exposure.original.
     */
    public DoubleExposureAction(Layer layer) {
        super(layer.id);

        // The shared original is kept by reference, not copied.
        effect = layer.exposure != null ? new Exposure(layer.exposure) : Exposure.original;

        type = 29;
    }

    public DoubleExposureAction(long layerId) {
        super(layerId);

        effect = Exposure.original;

        type = 29;
    }
}
