/*
 * Undo record of type 27 for an aging step: it makes two new layers of the same class family as
 * sourceLayer, fills them through copyFromTextLayer or copyFromLayer from the given layers, and
 * keeps both image beans.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.OperateImageBean;
import prilaren.com.pack.bean.layers.ImageLayer;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.layers.TextLayer;

/**
 * Holds both layers of an aging step with their image beans; layerId is the target's id, not the
 * source's.
 */
public class AgingOperate extends UndoOperate {

    public Layer sourceLayer;

    public Layer targetLayer;

    public OperateImageBean sourceBean;

    public OperateImageBean targetBean;

    public AgingOperate(Layer sourceLayer, Layer targetLayer, OperateImageBean sourceBean, OperateImageBean targetBean) {
        super(targetLayer.id);

        // Only sourceLayer's runtime class picks the branch, with TextLayer tested before
        // ImageLayer; a text source requires targetLayer to be a TextLayer too, or the cast throws
        // ClassCastException.
        if (sourceLayer instanceof TextLayer) {
            this.sourceLayer = new TextLayer();
            this.targetLayer = new TextLayer();

            ((TextLayer) this.sourceLayer).copyFromTextLayer(((TextLayer) sourceLayer), true);
            ((TextLayer) this.targetLayer).copyFromTextLayer(((TextLayer) targetLayer), true);
        } else if (sourceLayer instanceof ImageLayer) {
            this.sourceLayer = new ImageLayer();
            this.targetLayer = new ImageLayer();

            this.sourceLayer.copyFromLayer(sourceLayer, true);
            this.targetLayer.copyFromLayer(targetLayer, true);
        } else {
            // A null sourceLayer also falls through to here, because instanceof is false for null.
            this.sourceLayer = new Layer();
            this.targetLayer = new Layer();

            this.sourceLayer.copyFromLayer(sourceLayer, true);
            this.targetLayer.copyFromLayer(targetLayer, true);
        }

        this.sourceBean = sourceBean;
        this.targetBean = targetBean;

        this.type = 27;
    }
}
