package prilaren.com.pack.label.model;

import prilaren.com.pack.point.model.FrameBuffer;

public class MaskReverseStep extends MaskStep {
    public MaskReverseStep(FrameBuffer from, FrameBuffer to, int fromIndex, int toIndex) {
        // Kind 3, the same number SplashSaveStep uses.
        kind = 3;
        this.to = from;
        this.from = to;
        this.toIndex = fromIndex;
        this.fromIndex = toIndex;
    }
}
