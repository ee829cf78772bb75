/*
 * Records a perspective step under type 33 by creating two layers of the same kind as sourceLayer
 * and filling them from the given layers through the layer copy methods; the image beans are kept
 * as passed.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.OperateImageBean;
import prilaren.com.pack.bean.layers.ImageLayer;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.layers.TextLayer;

/**
 * Holds both layers of a perspective change with their image beans; layerId comes from targetLayer.
 */
public class PerspectiveOperate extends UndoOperate {

    public Layer sourceLayer;

    public Layer targetLayer;

    public OperateImageBean sourceBean;

    public OperateImageBean targetBean;

    public PerspectiveOperate(Layer sourceLayer, Layer targetLayer, OperateImageBean sourceBean, OperateImageBean targetBean) {
        super(targetLayer.id);

        // The check covers sourceLayer only, so for a text source targetLayer must be a TextLayer
        // as well; otherwise its cast throws ClassCastException.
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
            // Any other layer class lands here, as does a null sourceLayer, since instanceof is
            // false for null.
            this.sourceLayer = new Layer();
            this.targetLayer = new Layer();

            this.sourceLayer.copyFromLayer(sourceLayer, true);
            this.targetLayer.copyFromLayer(targetLayer, true);
        }

        this.sourceBean = sourceBean;
        this.targetBean = targetBean;

        type = 33;
    }
}
