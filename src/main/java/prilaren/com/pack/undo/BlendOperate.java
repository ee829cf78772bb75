/*
 * Records a layer's blend for undo under type 2; a missing blend, or the id-only constructor,
 * yields the shared Blend.original instance.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.Blend;
import prilaren.com.pack.bean.layers.Layer;

public class BlendOperate extends UndoOperate {

    public Blend blend;

    public BlendOperate(Layer layer) {
        super(layer.id);

        if (layer.blend != null) {
            blend = new Blend(layer.blend);
        } else {
            blend = Blend.original;
        }

        type = 2;
    }

    public BlendOperate(long layerId) {
        super(layerId);

        blend = Blend.original;

        type = 2;
    }

}
