/*
 * Records a layer's sky filter under type 26; a layer without one, or the id-only constructor,
 * records the shared SkyFilter.original instead of a new object.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.SkyFilter;
import prilaren.com.pack.bean.layers.Layer;

public class SkyFilterOperate extends UndoOperate {

    public SkyFilter skyFilter;

    public SkyFilterOperate(Layer layer) {
        super(layer.id);

        if (layer.skyFilter != null) {
            skyFilter = new SkyFilter(layer.skyFilter);
        } else {
            skyFilter = SkyFilter.original;
        }

        type = 26;
    }

    public SkyFilterOperate(long layerId) {
        super(layerId);

        skyFilter = SkyFilter.original;

        type = 26;
    }

}
