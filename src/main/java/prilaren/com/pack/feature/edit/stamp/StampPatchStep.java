/*
 * Holds one stamp-patch edit for undo and redo: the constructor sets kind 2 and stores the before
 * and after frame buffers of both layers, plus the start and end index and level pairs, in fields
 * inherited from StampStep.
 */
package prilaren.com.pack.feature.edit.stamp;

import prilaren.com.pack.connector.model.StampStep;
import prilaren.com.pack.point.model.FrameBuffer;

/**
 * A stamp-patch history entry: kind 2, otherwise filled like CloneStampStep (frame buffers stored
 * by reference).
 */
public class StampPatchStep extends StampStep {
    public StampPatchStep(FrameBuffer undoPrimaryLayer, FrameBuffer redoPrimaryLayer, FrameBuffer undoSecondaryLayer, FrameBuffer redoSecondaryLayer, int startIndex, int endIndex,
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
