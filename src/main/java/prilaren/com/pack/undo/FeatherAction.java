package prilaren.com.pack.undo;

import prilaren.com.pack.bean.OperateImageBean;
import prilaren.com.pack.bean.layers.Layer;

/**
 * A feather step: the layer before and after with their image beans (type 24).
 */
public class FeatherAction extends LayerPairOperate {

    public FeatherAction(Layer sourceLayer, Layer targetLayer, OperateImageBean sourceBean, OperateImageBean targetBean) {
        super(sourceLayer, targetLayer, sourceBean, targetBean);

        type = 24;
    }
}
