package prilaren.com.pack.connector.model;

import prilaren.com.pack.point.model.FrameBuffer;

/**
 * Plain holder. CloneStampStep fills every field and sets kind to 1.
 */
public class StampStep {
    public FrameBuffer undoPrimaryLayer, redoPrimaryLayer, undoSecondaryLayer, redoSecondaryLayer;
    public int startIndex, endIndex;
    public int kind;
    public int startLevel, endLevel;
}
