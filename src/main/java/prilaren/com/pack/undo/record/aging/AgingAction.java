package prilaren.com.pack.undo.record.aging;

import prilaren.com.pack.bean.face.AgingItem;

/**
 * One aging step: the item, scale and intensity before it (undo* fields, what an undo goes back
 * to) and after it (redo* fields).
 */
public class AgingAction {
    public AgingItem redoItem;
    public AgingItem undoItem;
    public float redoScale;
    public float redoIntensity;
    public float undoScale;
    public float undoIntensity;

    public AgingAction(AgingItem undoItem, AgingItem redoItem, float undoScale, float undoIntensity,
                       float redoScale, float redoIntensity) {
        this.redoItem = redoItem;
        this.undoItem = undoItem;
        this.redoScale = redoScale;
        this.redoIntensity = redoIntensity;
        this.undoScale = undoScale;
        this.undoIntensity = undoIntensity;
    }
}
