package prilaren.com.pack.operate.collage;

import prilaren.com.pack.bean.collage.CollageFrame;

/** The collage frame (spacing and rounding) before and after a change. */
public class FrameOperate {
    public CollageFrame oldFrame;
    public CollageFrame newFrame;

    public FrameOperate(CollageFrame oldFrame, CollageFrame newFrame) {
        this.oldFrame = oldFrame == null ? null : new CollageFrame(oldFrame);
        this.newFrame = newFrame == null ? null : new CollageFrame(newFrame);
    }
}
