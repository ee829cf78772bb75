/*
 * Records a mask reverse as kind 3, holding the frame buffers and indexes from before and after
 * it.
 */
package prilaren.com.pack.label.model;

import prilaren.com.pack.point.model.FrameBuffer;

public class MaskReverseStep extends MaskStep {
    public MaskReverseStep(FrameBuffer before, FrameBuffer after, int beforeIndex, int afterIndex) {
        // Kind 3, the same number SplashSaveStep uses.
        kind = 3;
        // before is stored in to and after in from, so to holds the earlier state.
        this.to = before;
        this.from = after;
        this.toIndex = beforeIndex;
        this.fromIndex = afterIndex;
    }
}
