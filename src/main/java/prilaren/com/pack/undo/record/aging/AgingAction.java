package prilaren.com.pack.undo.record.aging;

import prilaren.com.pack.bean.face.AgingItem;

/**
 * One aging step. AgingHelper.undo hands it to the listener's onRedo and redo hands it to onUndo,
 * so the redo* fields hold the item, scale and intensity before the step (what an undo goes back
 * to) and the undo* fields those after it; the constructor takes them in recordAction's order,
 * before then after.
 */
public class AgingAction {
    public AgingItem undoItem;
    public AgingItem redoItem;
    public float undoScale;
    public float undoIntensity;
    public float redoScale;
    public float redoIntensity;

    public AgingAction(AgingItem redoItem, AgingItem undoItem, float redoScale, float redoIntensity,
                       float undoScale, float undoIntensity) {
        this.undoItem = undoItem;
        this.redoItem = redoItem;
        this.undoScale = undoScale;
        this.undoIntensity = undoIntensity;
        this.redoScale = redoScale;
        this.redoIntensity = redoIntensity;
    }
}
