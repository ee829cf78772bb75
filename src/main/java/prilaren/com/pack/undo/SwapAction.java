package prilaren.com.pack.undo;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.layers.Layer;

/**
 * The layer order before (sourceLayers) and after (targetLayers) a reorder (type 36).
 */
public class SwapAction extends UndoOperate {

    public List<Layer> sourceLayers;

    public List<Layer> targetLayers;

    public SwapAction(List<Layer> sourceLayers, List<Layer> targetLayers) {
        // A reorder belongs to no single layer.
        super(0);

        this.sourceLayers = new ArrayList<>(sourceLayers);
        this.targetLayers = new ArrayList<>(targetLayers);

        type = 36;
    }
}
