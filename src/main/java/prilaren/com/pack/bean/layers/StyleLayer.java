/*
 * A layer that records whether the doodle or the brushes tool drew it, and duplicates itself with
 * that type kept.
 */
package prilaren.com.pack.bean.layers;

/** A layer drawn with the doodle or brushes tool. */
public class StyleLayer extends Layer {

    public enum Type {DOODLE, BRUSHES}

    public Type type;

    /**
     * Leaves type null; duplicateLayer fills it in right after building a copy this way.
     */
    public StyleLayer() {
    }

    public StyleLayer(long projectId, String path, Type type) {
        super(projectId, path);
        this.type = type;
    }

    @Override
    public Layer duplicateLayer(long duplicatedLayerId) {
        StyleLayer duplicatedLayer = new StyleLayer();
        duplicatedLayer.copyFromLayer(this);
        // The type is carried over by hand before duplicateToLayer gives the copy its new id.
        duplicatedLayer.type = type;
        duplicateToLayer(duplicatedLayer, duplicatedLayerId);
        return duplicatedLayer;
    }
}
