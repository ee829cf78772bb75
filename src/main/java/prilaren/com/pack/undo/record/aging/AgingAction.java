package prilaren.com.pack.undo.record.aging;

import prilaren.com.pack.bean.face.AgingItem;

/**
 * One aging step: the item, scale and intensity before (undo*) and after (redo*) it.
 */
public class AgingAction {
    public AgingItem undoItem;
    public AgingItem redoItem;
    public float undoScale;
    public float undoIntensity;
    public float redoScale;
    public float redoIntensity;

    public AgingAction(AgingItem undoItem, AgingItem redoItem, float undoScale, float undoIntensity,
                       float redoScale, float redoIntensity) {
        this.undoItem = undoItem;
        this.redoItem = redoItem;
        this.undoScale = undoScale;
        this.undoIntensity = undoIntensity;
        this.redoScale = redoScale;
        this.redoIntensity = redoIntensity;
    }
}
