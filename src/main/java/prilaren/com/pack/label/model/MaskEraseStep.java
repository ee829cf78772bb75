/*
 * Records a mask erase as kind 1, holding the frame buffers and indexes from before and after it.
 */
package prilaren.com.pack.label.model;

import prilaren.com.pack.point.model.FrameBuffer;

public class MaskEraseStep extends MaskStep {
    public MaskEraseStep(FrameBuffer before, FrameBuffer after, int beforeIndex, int afterIndex) {
        // Kind 1, the same number SplashStrokeStep uses.
        kind = 1;
        // before is stored in to and after in from, so to holds the earlier state.
        this.to = before;
        this.from = after;
        this.toIndex = beforeIndex;
        this.fromIndex = afterIndex;
    }
}
