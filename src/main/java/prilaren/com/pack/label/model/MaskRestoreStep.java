/*
 * Records a mask restore as kind 2, holding the frame buffers and indexes from before and after
 * it.
 */
package prilaren.com.pack.label.model;

import prilaren.com.pack.point.model.FrameBuffer;

public class MaskRestoreStep extends MaskStep {
    public MaskRestoreStep(FrameBuffer before, FrameBuffer after, int beforeIndex, int afterIndex) {
        // Kind 2, the same number SplashSmartStrokeStep uses.
        kind = 2;
        // The names cross: before goes into to and after into from, so to holds the earlier state.
        this.to = before;
        this.from = after;
        this.toIndex = beforeIndex;
        this.fromIndex = afterIndex;
    }
}
