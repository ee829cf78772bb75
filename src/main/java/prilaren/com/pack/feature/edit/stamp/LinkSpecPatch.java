package prilaren.com.pack.feature.edit.stamp;

import prilaren.com.pack.connector.model.LinkSpec;
import prilaren.com.pack.point.model.FrameBuffer;

/**
 * A stamp-patch history entry: kind 2, otherwise filled like LinkSpecTyped (frame buffers stored
 * by reference).
 */
public class LinkSpecPatch extends LinkSpec {
    public LinkSpecPatch(FrameBuffer undoPrimaryLayer, FrameBuffer redoPrimaryLayer, FrameBuffer undoSecondaryLayer, FrameBuffer redoSecondaryLayer, int startIndex, int endIndex,
                         int startLevel, int endLevel) {
        this.kind = 2;
        this.undoPrimaryLayer = undoPrimaryLayer;
        this.redoPrimaryLayer = redoPrimaryLayer;
        this.undoSecondaryLayer = undoSecondaryLayer;
        this.redoSecondaryLayer = redoSecondaryLayer;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.startLevel = startLevel;
        this.endLevel = endLevel;
    }
}
