/*
 * Base record for a layer before and after a change, tagged type 11: the main constructor fills
 * two new layers of sourceLayer's kind through the layer copy methods and keeps both image beans,
 * while the id-only one stores just the id.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.OperateImageBean;
import prilaren.com.pack.bean.layers.ImageLayer;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.layers.TextLayer;

public class LayerPairOperate extends UndoOperate {

    public String label;

    public Layer sourceLayer;

    public Layer targetLayer;

    public Layer previewLayer;

    String sourceName;

    String targetName;

    public OperateImageBean sourceBean;

    public OperateImageBean targetBean;

    public LayerPairOperate(Layer sourceLayer, Layer targetLayer, OperateImageBean sourceBean, OperateImageBean targetBean) {
        super(targetLayer.id);

        // Only sourceLayer decides the branch; with a text source, targetLayer is cast to
        // TextLayer too and throws ClassCastException if it is anything else.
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

        this.sourceBean = sourceBean;
        this.targetBean = targetBean;

        this.type = 11;
    }

    /**
     * ArtStyleOperate calls both constructors and then overwrites type with its own code, 19.
     */
    public LayerPairOperate(long layerId) {
        super(layerId);

        type = 11;
    }

}
