package prilaren.com.pack.feature.edit.stamp;

import prilaren.com.pack.connector.model.LinkSpec;
import prilaren.com.pack.point.model.FrameBuffer;

/**
 * A stamp-patch history entry: kind 2, otherwise filled like LinkSpecTyped (frame buffers stored
 * by reference).
 */
public class LinkSpecPatch extends LinkSpec {
    public LinkSpecPatch(FrameBuffer p1, FrameBuffer p2, FrameBuffer p3, FrameBuffer p4, int startIndex, int endIndex,
                         int startLevel, int endLevel) {
        this.kind = 2;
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
