package prilaren.com.pack.undo;

import prilaren.com.pack.bean.OperateImageBean;
import prilaren.com.pack.bean.layers.Layer;

/**
 * A dispersion step: the layer before and after with their image beans (type 31).
 */
public class DispersionAction extends LayerPairOperate {

    public DispersionAction(Layer sourceLayer, Layer targetLayer, OperateImageBean sourceBean, OperateImageBean targetBean) {
        super(sourceLayer, targetLayer, sourceBean, targetBean);

        type = 31;
    }
}
