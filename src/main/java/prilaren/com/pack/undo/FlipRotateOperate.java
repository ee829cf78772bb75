/*
 * Records a layer's rotation and flip flags under type 3; the id-only constructor leaves them at
 * Java defaults, with rotation 0 and both flags false.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.layers.Layer;

public class FlipRotateOperate extends UndoOperate {

    public float rotation;

    public boolean horizontalFlip;

    public boolean verticalFlip;

    public FlipRotateOperate(Layer layer) {
        super(layer.id);

        this.rotation = layer.rotation;
        this.horizontalFlip = layer.isHFlip;
        this.verticalFlip = layer.isVFlip;

        type = 3;
    }

    public FlipRotateOperate(long layerId) {
        super(layerId);

        type = 3;
    }


}
