package prilaren.com.pack.label.model;

import prilaren.com.pack.point.model.FrameBuffer;

/**
 * Each subclass sets kind from 1 to 4. Here the references start null and the indices start at 0.
 */
public class LinkBase {
    public int kind;
    public FrameBuffer from, to;
    public int toIndex, fromIndex;
}
