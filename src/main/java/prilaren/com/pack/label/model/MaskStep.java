package prilaren.com.pack.label.model;

import prilaren.com.pack.point.model.FrameBuffer;

/**
 * A step of an eraser screen's mask history. Each subclass sets kind from 1 to 4 (erase, restore,
 * reverse, auto cutout). Here the references start null and the indices start at 0. The fields
 * are named from undo's side: to/toIndex hold the mask before the step, which undo goes back to,
 * and from/fromIndex the mask after it, which redo puts back.
 */
public class MaskStep {
    public int kind;
    public FrameBuffer from, to;
    public int toIndex, fromIndex;
}
