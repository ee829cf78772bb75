/*
 * Records a mask auto-cutout as kind 4, holding the frame buffers and indexes from before and
 * after it.
 */
package prilaren.com.pack.label.model;

import prilaren.com.pack.point.model.FrameBuffer;

public class MaskAutoCutoutStep extends MaskStep {
    public MaskAutoCutoutStep(FrameBuffer before, FrameBuffer after, int beforeIndex, int afterIndex) {
        // Kind 4, the same number SplashApplyStep uses.
        kind = 4;
        // The names cross: before goes into to and after into from, so to holds the earlier state.
        this.to = before;
        this.from = after;
        this.toIndex = beforeIndex;
        this.fromIndex = afterIndex;
    }
}
