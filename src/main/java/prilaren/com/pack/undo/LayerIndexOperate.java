/*
 * Records a layer reference and an index under type 9; the id-only constructor leaves layer null
 * and index 0.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.layers.Layer;

public class LayerIndexOperate extends UndoOperate {

    public Layer layer;

    public int index;


    public LayerIndexOperate(Layer layer, int index) {
        super(layer.id);

        this.layer = layer;
        this.index = index;

        type = 9;
    }

    public LayerIndexOperate(long layerId) {
        super(layerId);

        type = 9;
    }


}
