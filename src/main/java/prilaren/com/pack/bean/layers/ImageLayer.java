/*
 * An image layer adds only a JSON-ignored notStatistics flag and a sticker check to Layer.
 * Duplicating copies the base fields into a new ImageLayer and then runs the shared
 * duplicateToLayer step with the new id.
 */
package prilaren.com.pack.bean.layers;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ImageLayer extends Layer {

    @Override
    public Layer duplicateLayer(long duplicatedLayerId) {
        Layer duplicatedLayer = new ImageLayer();
        duplicatedLayer.copyFromLayer(this);
        duplicateToLayer(duplicatedLayer, duplicatedLayerId);
        return duplicatedLayer;
    }

    @Override
    public void duplicateToLayer(Layer duplicatedLayer, long duplicatedLayerId) {
        super.duplicateToLayer(duplicatedLayer, duplicatedLayerId);
    }

    @JsonIgnore
    public boolean notStatistics;

    public ImageLayer() {
    }

    public ImageLayer(long id, String name) {
        super(id, name);
    }

    /**
     * A sticker is recognised purely by a stickerName that is neither null nor empty.
     */
    @JsonIgnore
    public boolean isSticker() {
        return stickerName != null && stickerName.length() > 0;
    }
}
