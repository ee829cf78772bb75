package prilaren.com.pack.undo;

import prilaren.com.pack.bean.layers.Layer;

/**
 * A layer removed from project.layers at index (type 10).
 */
public class DeleteLayerAction extends LayerIndexOperate {

    public DeleteLayerAction(Layer layer, int index) {
        super(layer, index);

        type = 10;
    }

    /**
     * Leaves layer null and index 0.
     */
    public DeleteLayerAction(long layerId) {
        super(layerId);

        type = 10;
    }
}
