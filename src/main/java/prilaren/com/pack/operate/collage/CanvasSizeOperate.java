package prilaren.com.pack.operate.collage;

import prilaren.com.pack.bean.CanvasSize;

/** The collage canvas size before and after a change. */
public class CanvasSizeOperate {
    public CanvasSize oldSize;
    public CanvasSize newSize;

    public CanvasSizeOperate(CanvasSize oldSize, CanvasSize newSize) {
        this.oldSize = oldSize == null ? null : new CanvasSize(oldSize);
        this.newSize = newSize == null ? null : new CanvasSize(newSize);
    }
}
