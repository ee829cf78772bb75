package prilaren.com.pack.label.model;

import prilaren.com.pack.point.model.FrameBuffer;

public class MaskEraseStep extends MaskStep {
    public MaskEraseStep(FrameBuffer from, FrameBuffer to, int fromIndex, int toIndex) {
        // Kind 1, the same number SplashStrokeStep uses.
        kind = 1;
        this.to = from;
        this.from = to;
        this.toIndex = fromIndex;
        this.fromIndex = toIndex;
    }
}
