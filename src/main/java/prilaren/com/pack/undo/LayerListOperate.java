/*
 * Records a list of layers, a list of integer indexes, one chosen layer and a position under type
 * 16.
 */
package prilaren.com.pack.undo;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.layers.Layer;

public class LayerListOperate extends UndoOperate {

    public List<Layer> layers;

    public List<Integer> indexes;

    public Layer layer;

    public int position;

    public LayerListOperate(List<Layer> layers, List<Integer> indexes, Layer layer, int position) {
        super(layer.id);
        // New ArrayLists keep later edits to the caller's lists out of this record; a null list
        // throws NullPointerException here.
        this.layers = new ArrayList<>(layers);
        this.indexes = new ArrayList<>(indexes);
        this.layer = layer;
        this.position = position;

        type = 16;
    }
}
