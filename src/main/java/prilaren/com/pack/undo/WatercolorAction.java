/*
 * Records a layer's watercolor settings for undo under type code 18, copied so later edits to the
 * layer leave the record unchanged.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.Watercolor;
import prilaren.com.pack.bean.layers.Layer;

public class WatercolorAction extends UndoOperate {

    public Watercolor effect;

    /**
     * A null watercolor is stored as the shared Watercolor.original.
     */
    public WatercolorAction(Layer layer) {
        super(layer.id);

        // The shared original is stored by reference, not copied.
        effect = layer.watercolor != null ? new Watercolor(layer.watercolor) : Watercolor.original;

        type = 18;
    }

    public WatercolorAction(long layerId) {
        super(layerId);

        effect = Watercolor.original;

        type = 18;
    }
}
