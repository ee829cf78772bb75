/*
 * Holds the undo and redo layer buffers and the index and level ranges of one clone stamp
 * operation, tagged as kind 1.
 */
package prilaren.com.pack.connector.model;

import prilaren.com.pack.point.model.FrameBuffer;

public class CloneStampStep extends StampStep {
    /**
     * Kind 1. The four frame buffers are stored by reference, not copied.
     */
    public CloneStampStep(FrameBuffer undoPrimaryLayer, FrameBuffer redoPrimaryLayer, FrameBuffer undoSecondaryLayer, FrameBuffer redoSecondaryLayer, int startIndex, int endIndex, int startLevel, int endLevel) {
        // Runs StampStep's implicit constructor, which leaves every field at 0 or null until the
        // assignments below fill all of them.
        super();
        this.kind = 1;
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
