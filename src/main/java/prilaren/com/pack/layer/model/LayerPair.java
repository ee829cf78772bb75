/*
 * Keeps two TextLayer snapshots and an index as one history entry.
 */
package prilaren.com.pack.layer.model;

import prilaren.com.pack.bean.layers.TextLayer;

public class LayerPair {
    public TextLayer firstLayer;
    public TextLayer secondLayer;
    public int index;

    public LayerPair(TextLayer firstLayer, TextLayer secondLayer, int index) {
        // New TextLayer objects are filled by copyFromTextLayer, so the pair keeps its own objects
        // rather than the caller's references.
        this.firstLayer = new TextLayer();
        this.secondLayer = new TextLayer();
        this.firstLayer.copyFromTextLayer(firstLayer);
        this.secondLayer.copyFromTextLayer(secondLayer);
        this.index = index;
    }
}
