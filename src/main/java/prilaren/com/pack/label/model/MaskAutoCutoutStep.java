package prilaren.com.pack.label.model;

import prilaren.com.pack.point.model.FrameBuffer;

public class MaskAutoCutoutStep extends MaskStep {
    public MaskAutoCutoutStep(FrameBuffer from, FrameBuffer to, int fromIndex, int toIndex) {
        // Kind 4, the same number SplashApplyStep uses.
        kind = 4;
        this.to = from;
        this.from = to;
        this.toIndex = fromIndex;
        this.fromIndex = toIndex;
    }
}
