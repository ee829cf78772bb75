/*
 * Records canvas size for undo under type 17 with layerId fixed at 0; a null argument or the
 * no-arg constructor leaves canvasSize null.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.CanvasSize;

public class CanvasSizeOperate extends UndoOperate {

    public CanvasSize canvasSize;

    public CanvasSizeOperate(CanvasSize canvasSize) {
        super(0);

        if (canvasSize != null) {
            this.canvasSize = new CanvasSize(canvasSize);
        }

        type = 17;
    }

    public CanvasSizeOperate() {
        super(0);

        type = 17;
    }

}
