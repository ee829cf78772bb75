package prilaren.com.pack.label.model;

import prilaren.com.pack.point.model.FrameBuffer;

public class MaskRestoreStep extends MaskStep {
    public MaskRestoreStep(FrameBuffer from, FrameBuffer to, int fromIndex, int toIndex) {
        // Kind 2, the same number SplashSmartStrokeStep uses.
        kind = 2;
        this.to = from;
        this.from = to;
        this.toIndex = fromIndex;
        this.fromIndex = toIndex;
    }
}
