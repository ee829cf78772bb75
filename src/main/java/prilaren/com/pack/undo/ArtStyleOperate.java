/*
 * Extends the layer-pair record with both layers' art styles and retags it from the parent's type
 * 11 to 19.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.ArtStyle;
import prilaren.com.pack.bean.OperateImageBean;
import prilaren.com.pack.bean.layers.Layer;

public class ArtStyleOperate extends LayerPairOperate {

    public ArtStyle sourceArtStyle;

    public ArtStyle targetArtStyle;

    public ArtStyle artStyle;


    public ArtStyleOperate(Layer sourceLayer, Layer targetLayer, OperateImageBean sourceBean, OperateImageBean targetBean) {
        super(sourceLayer, targetLayer, sourceBean, targetBean);

        // A layer without an art style is recorded as the shared ArtStyle.original, not a new
        // object.
        if (sourceLayer.artStyle != null) {
            sourceArtStyle = new ArtStyle(sourceLayer.artStyle);
        } else {
            sourceArtStyle = ArtStyle.original;
        }

        if (targetLayer.artStyle != null) {
            targetArtStyle = new ArtStyle(targetLayer.artStyle);
        } else {
            targetArtStyle = ArtStyle.original;
        }

        type = 19;
    }

    /**
     * The id-only form leaves every field of this class null.
     */
    public ArtStyleOperate(long layerId) {
        super(layerId);

        type = 19;
    }
}
