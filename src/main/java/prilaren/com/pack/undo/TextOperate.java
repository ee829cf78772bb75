/*
 * Records a text layer before and after an edit under type 13, plus four file paths redirected
 * into the temp folder through cacheFile.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.layers.TextLayer;

public class TextOperate extends UndoOperate {

    public String label;

    public TextLayer sourceLayer;

    public TextLayer targetLayer;

    public TextLayer textLayer;

    public String caption;

    public String subtitle;

    String firstPath;

    String secondPath;

    String thirdPath;

    String fourthPath;

    public TextOperate(Layer sourceLayer, Layer targetLayer, String firstPath, String secondPath, String thirdPath, String fourthPath) {
        super(targetLayer.id);

        // Both casts are unconditional, so both arguments must be TextLayer instances, or a
        // ClassCastException is thrown.
        this.sourceLayer = new TextLayer();
        this.sourceLayer.copyFromTextLayer(((TextLayer) sourceLayer));

        this.targetLayer = new TextLayer();
        this.targetLayer.copyFromTextLayer(((TextLayer) targetLayer));

        // Each path becomes its cached location, or null when the given path is null or no file
        // exists there.
        this.firstPath = cacheFile(firstPath);
        this.secondPath = cacheFile(secondPath);
        this.thirdPath = cacheFile(thirdPath);
        this.fourthPath = cacheFile(fourthPath);

        type = 13;
    }

}
