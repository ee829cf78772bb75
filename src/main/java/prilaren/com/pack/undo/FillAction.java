package prilaren.com.pack.undo;

import prilaren.com.pack.bean.OperateImageBean;
import prilaren.com.pack.bean.layers.Layer;

/**
 * A fill step: the layer before and after with their image beans (type 22).
 */
public class FillAction extends LayerPairOperate {

    public FillAction(Layer sourceLayer, Layer targetLayer, OperateImageBean sourceBean, OperateImageBean targetBean) {
        super(sourceLayer, targetLayer, sourceBean, targetBean);

        type = 22;
    }
}
