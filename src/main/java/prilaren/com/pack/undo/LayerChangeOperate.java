/*
 * Undo record of type 4 for a general layer change: it rebuilds the before and after layers as new
 * objects of sourceLayer's kind, fills them via copyFromTextLayer or copyFromLayer, and stores the
 * image beans with a caller-set boolean.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.OperateImageBean;
import prilaren.com.pack.bean.layers.ImageLayer;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.layers.TextLayer;

public class LayerChangeOperate extends UndoOperate {

    public Layer sourceLayer;

    public Layer targetLayer;

    public OperateImageBean sourceBean;

    public OperateImageBean targetBean;

    public boolean postApply;

    /**
     * Holds both layers of a layer change, their image beans and the postApply flag; layerId is the
     * target's id.
     */
    public LayerChangeOperate(Layer sourceLayer, Layer targetLayer, OperateImageBean sourceBean, OperateImageBean targetBean, boolean postApply) {
        super(targetLayer.id);

        // Class selection reads only sourceLayer, checking TextLayer ahead of ImageLayer; if the
        // source is text, targetLayer is cast as well and must be a TextLayer, or
        // ClassCastException follows.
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
            // Also reached when sourceLayer is null, as instanceof yields false for null.
            this.sourceLayer = new Layer();
            this.targetLayer = new Layer();

            this.sourceLayer.copyFromLayer(sourceLayer, true);
            this.targetLayer.copyFromLayer(targetLayer, true);
        }

        this.sourceBean = sourceBean;
        this.targetBean = targetBean;

        this.postApply = postApply;

        this.type = 4;
    }

}
