/*
 * Records for undo (type code 28) a copy of a filter given for a layer, so later changes to it
 * leave the record alone.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.bean.layers.Layer;

public class FilterLayerAction extends UndoOperate {

    /**
     * The filter given when recording; may be null.
     */
    public Filter filter;

    public FilterLayerAction(Layer layer, Filter filter) {
        super(layer.id);

        this.filter = filter != null ? new Filter(filter) : null;

        type = 28;
    }
}
