/*
 * Records a layer's adjustment settings for undo under type code 8, holding only the layer id and
 * an Adjust, never the Layer itself.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.adjust.Adjust;
import prilaren.com.pack.bean.layers.Layer;

public class AdjustOperate extends UndoOperate {

    public Adjust adjust;

    public AdjustOperate(Layer layer) {
        super(layer.id);

        if (layer.adjust != null) {
            adjust = new Adjust(layer.adjust);
        } else {
            adjust = new Adjust();
        }

        type = 8;
    }

    public AdjustOperate(long layerId) {
        super(layerId);

        adjust = new Adjust();

        type = 8;
    }

}
