package prilaren.com.pack.undo;

import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.bean.layers.Layer;

public class FilterAction extends UndoOperate {

    public Filter filter;

    /**
     * A null filter is stored as the shared Filter.original, as the long constructor does.
     */
    public FilterAction(Layer layer) {
        super(layer.id);

        filter = layer.filter != null ? new Filter(layer.filter) : Filter.original;

        type = 6;
    }

    public FilterAction(long layerId) {
        super(layerId);

        filter = Filter.original;

        type = 6;
    }
}
