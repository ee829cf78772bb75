package prilaren.com.pack.undo;

import prilaren.com.pack.bean.OperateImageBean;
import prilaren.com.pack.bean.layers.Layer;

/**
 * A cutout step: the layer before and after with their image beans (type 23).
 */
public class CutoutAction extends LayerPairOperate {

    public CutoutAction(Layer sourceLayer, Layer targetLayer, OperateImageBean sourceBean, OperateImageBean targetBean) {
        super(sourceLayer, targetLayer, sourceBean, targetBean);

        type = 23;
    }
}
