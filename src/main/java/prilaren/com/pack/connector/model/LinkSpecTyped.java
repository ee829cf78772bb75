package prilaren.com.pack.connector.model;

import prilaren.com.pack.point.model.FrameBuffer;

public class LinkSpecTyped extends LinkSpec {
    /**
     * Kind 1. The four frame points are stored by reference, not copied.
     */
    public LinkSpecTyped(FrameBuffer p1, FrameBuffer p2, FrameBuffer p3, FrameBuffer p4, int startIndex, int endIndex, int startLevel, int endLevel) {
        super();
        this.kind = 1;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.startLevel = startLevel;
        this.endLevel = endLevel;
    }

}
