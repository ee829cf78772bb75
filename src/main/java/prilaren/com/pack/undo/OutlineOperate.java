/*
 * Undo record of type 20 whose two layers are new instances picked by sourceLayer's runtime class
 * and filled through copyFromTextLayer or copyFromLayer, so the record holds objects distinct from
 * the passed layers.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.OperateImageBean;
import prilaren.com.pack.bean.layers.ImageLayer;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.layers.TextLayer;

/**
 * Holds the layer before and after an outline with their image beans; layerId is taken from targetLayer.
 */
public class OutlineOperate extends UndoOperate {

    public Layer sourceLayer;

    public Layer targetLayer;

    public OperateImageBean sourceBean;

    public OperateImageBean targetBean;

    public OutlineOperate(Layer sourceLayer, Layer targetLayer, OperateImageBean sourceBean, OperateImageBean targetBean) {
        super(targetLayer.id);

        // TextLayer is checked before ImageLayer, on sourceLayer only; if the source is text, a
        // targetLayer that is not a TextLayer makes the cast throw ClassCastException.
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
            this.sourceLayer = new Layer();
            this.targetLayer = new Layer();

            this.sourceLayer.copyFromLayer(sourceLayer, true);
            this.targetLayer.copyFromLayer(targetLayer, true);
        }

        // The beans are assigned directly, so this record and the caller share the same bean
        // objects.
        this.sourceBean = sourceBean;
        this.targetBean = targetBean;

        this.type = 20;
    }

}
