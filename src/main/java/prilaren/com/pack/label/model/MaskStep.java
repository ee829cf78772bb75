package prilaren.com.pack.label.model;

import prilaren.com.pack.point.model.FrameBuffer;

/**
 * A step of an eraser screen's mask history. Each subclass sets kind from 1 to 4 (erase, restore,
 * reverse, auto cutout). Here the references start null and the indices start at 0.
 */
public class MaskStep {
    public int kind;
    public FrameBuffer from, to;
    public int toIndex, fromIndex;
}
