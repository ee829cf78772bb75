/*
 * Records a layer's opacityPercent under type 5; the id-only constructor keeps the field's default
 * of 1f.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.layers.Layer;

public class OpacityOperate extends UndoOperate {

    public float opacity = 1f;

    public OpacityOperate(Layer layer) {
        super(layer.id);

        opacity = layer.opacityPercent;

        type = 5;
    }

    public OpacityOperate(long layerId) {
        super(layerId);

        type = 5;
    }
}
