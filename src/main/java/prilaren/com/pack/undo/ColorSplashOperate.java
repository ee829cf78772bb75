/*
 * Stores a colour splash step for undo under type 32 as two fresh layers whose class follows
 * sourceLayer, each filled from its argument by copyFromTextLayer or copyFromLayer, with the image
 * beans kept as given.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.OperateImageBean;
import prilaren.com.pack.bean.layers.ImageLayer;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.layers.TextLayer;

public class ColorSplashOperate extends UndoOperate {

    public Layer sourceLayer;

    public Layer targetLayer;

    public OperateImageBean sourceBean;

    public OperateImageBean targetBean;

    /**
     * Holds both layers of a colour splash with their image beans; layerId is the target's id.
     */
    public ColorSplashOperate(Layer sourceLayer, Layer targetLayer, OperateImageBean sourceBean, OperateImageBean targetBean) {
        super(targetLayer.id);

        // TextLayer is tested first, then ImageLayer, each on sourceLayer only; a text source with
        // a non-text targetLayer fails the cast with ClassCastException.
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
            // Plain Layer objects are used for every other class and for a null sourceLayer, since
            // instanceof is false for null.
            this.sourceLayer = new Layer();
            this.targetLayer = new Layer();

            this.sourceLayer.copyFromLayer(sourceLayer, true);
            this.targetLayer.copyFromLayer(targetLayer, true);
        }

        this.sourceBean = sourceBean;
        this.targetBean = targetBean;

        type = 32;
    }

}
