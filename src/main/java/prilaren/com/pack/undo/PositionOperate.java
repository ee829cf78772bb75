/*
 * Records a layer's position change under type 12: the initial OperatePositionBean is kept as
 * given, while the final bean's x, y, rotation, width and height are copied into fields.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.OperatePositionBean;
import prilaren.com.pack.bean.layers.Layer;

public class PositionOperate extends UndoOperate {

    public Layer layer;

    public OperatePositionBean positionBean;

    public float posX;

    public float posY;

    public float rotation;

    public int width;

    public int height;

    public PositionOperate(Layer layer, OperatePositionBean initialPositionBean, OperatePositionBean finalPositionBean) {
        super(layer.id);

        this.layer = layer;

        // With a null final bean, posX, posY, rotation, width and height stay 0.
        if (finalPositionBean != null) {
            this.posX = finalPositionBean.x;
            this.posY = finalPositionBean.y;
            this.rotation = finalPositionBean.rotation;
            this.width = finalPositionBean.width;
            this.height = finalPositionBean.height;
        }

        positionBean = initialPositionBean;

        type = 12;
    }
}
