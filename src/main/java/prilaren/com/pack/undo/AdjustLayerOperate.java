/*
 * Records a layer's adjustment settings for undo under type code 37, keeping the Layer reference
 * and a separate Adjust built from it.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.adjust.Adjust;
import prilaren.com.pack.bean.adjust.Highlight;
import prilaren.com.pack.bean.layers.Layer;

public class AdjustLayerOperate extends UndoOperate {

    public Layer layer;

    public Adjust adjust;


    public AdjustLayerOperate(Layer layer) {
        super(layer.id);

        this.layer = layer;

        // A layer without adjustments gets a fresh default Adjust, so adjust is never null after
        // this constructor.
        if (layer.adjust != null) {
            adjust = new Adjust(layer.adjust);
        } else {
            adjust = new Adjust();
        }

        type = 37;
    }

    /**
     * Leaves layer null and replaces highlight with a new Highlight; operate.adjust must be
     * non-null.
     */
    public AdjustLayerOperate(AdjustLayerOperate operate) {
        super(operate.layerId);

        adjust = new Adjust(operate.adjust);

        adjust.highlight = new Highlight();

        type = 37;
    }

}
