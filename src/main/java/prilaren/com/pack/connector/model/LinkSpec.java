package prilaren.com.pack.connector.model;

import prilaren.com.pack.point.model.FrameBuffer;

/**
 * Plain holder. LinkSpecTyped fills every field and sets kind to 1.
 */
public class LinkSpec {
    public FrameBuffer p1, p2, p3, p4;
    public int startIndex, endIndex;
    public int kind;
    public int startLevel, endLevel;
}
