package prilaren.com.pack.undo;

import prilaren.com.pack.bean.OperateImageBean;
import prilaren.com.pack.bean.layers.Layer;

/**
 * A crop step: the layer before and after with their image beans (type 1).
 */
public class CropAction extends LayerPairOperate {

    public CropAction(Layer sourceLayer, Layer targetLayer, OperateImageBean sourceBean, OperateImageBean targetBean) {
        super(sourceLayer, targetLayer, sourceBean, targetBean);

        type = 1;
    }
}
