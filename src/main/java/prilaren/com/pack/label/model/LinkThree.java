package prilaren.com.pack.label.model;

import prilaren.com.pack.point.model.FrameBuffer;

public class LinkThree extends LinkBase {
    public LinkThree(FrameBuffer from, FrameBuffer to, int fromIndex, int toIndex) {
        // Kind 3, the same number TripleLabel uses.
        kind = 3;
        this.to = from;
        this.from = to;
        this.toIndex = fromIndex;
        this.fromIndex = toIndex;
    }
}
