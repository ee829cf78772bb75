/*
 * Keeps an undo and redo history of text layer edits as LayerPair entries, with no size cap.
 * recordAction adds a new edit and discards the redo history. Undo and redo move one entry between
 * the stacks, notify the listener if one is set, and show a toast chosen by the entry's index.
 * clear empties both stacks and also drops the listener.
 */
package prilaren.com.pack.helper;

import java.util.Stack;

import prilaren.com.pack.bean.layers.TextLayer;
import prilaren.com.pack.layer.model.LayerPair;
import prilaren.com.pack.util.ToastUtil;

public class TextUndoManager {
    public static TextUndoManager instance = new TextUndoManager();
    private TextUndoManager() {

    }

    public Stack<LayerPair> undoStack = new Stack<>();
    public Stack<LayerPair> redoStack = new Stack<>();

    public TextLayer targetLayer;

    /**
     * A new edit invalidates the redo history, so it is cleared after the push.
     */
    public void recordAction(LayerPair pair) {
        undoStack.push(pair);
        redoStack.clear();
    }

    public void undo() {
        if(undoStack.isEmpty()) {
            ToastUtil.show("No more undos");
            return;
        }
        // The entry moves to redoStack before the listener runs, and it moves even when no
        // listener is set.
        LayerPair layerPair = undoStack.pop();
        redoStack.push(layerPair);

        if(listener != null) {
            listener.onUndo(layerPair);
        }

        // Indexes 1 to 11 pick the toast text; any other index shows nothing.
        switch (layerPair.index) {
            case 1:
                ToastUtil.show("Undo type");
                break;
            case 2:
                ToastUtil.show("Undo font");
                break;
            case 3:
                ToastUtil.show("Undo color");
                break;
            case 4:
                ToastUtil.show("Undo stroke");
                break;
            case 5:
                ToastUtil.show("Undo shadow");
                break;
            case 6:
                ToastUtil.show("Undo spacing");
                break;
            case 7:
                ToastUtil.show("Undo position");
                break;
            case 8:
                ToastUtil.show("Undo Background");
                break;
            case 9:
                ToastUtil.show("Undo Rotate");
                break;
            case 10:
                ToastUtil.show("Undo spacing");
                break;
            case 11:
                ToastUtil.show("Undo WordArt");
                break;
            default:
                break;
        }
    }

    public void redo() {
        if(redoStack.isEmpty()){
            ToastUtil.show("No more redos");
            return;
        }
        // Mirror of undo: the entry returns to undoStack first, then the listener reapplies it.
        LayerPair layerPair = redoStack.pop();
        undoStack.push(layerPair);

        if(listener != null) {
            listener.onRedo(layerPair);
        }

        switch (layerPair.index) {
            case 1:
                ToastUtil.show("Redo type");
                break;
            case 2:
                ToastUtil.show("Redo font");
                break;
            case 3:
                ToastUtil.show("Redo color");
                break;
            case 4:
                ToastUtil.show("Redo stroke");
                break;
            case 5:
                ToastUtil.show("Redo shadow");
                break;
            case 6:
                ToastUtil.show("Redo spacing");
                break;
            case 7:
                ToastUtil.show("Redo position");
                break;
            case 8:
                ToastUtil.show("Redo Background");
                break;
            case 9:
                ToastUtil.show("Redo Rotate");
                break;
            case 10:
                ToastUtil.show("Redo spacing");
                break;
            case 11:
                ToastUtil.show("Redo WordArt");
                break;
            default:
                break;
        }
    }

    /**
     * Because the listener is cleared too, it must be set again after clear, or later undo and
     * redo calls only move stack entries.
     */
    public void clear() {
        redoStack.clear();
        undoStack.clear();
        listener = null;
    }

    public interface TextUndoListener {
        void onUndo(LayerPair layerPair);
        void onRedo(LayerPair layerPair);
    }

    /**
     * Optional; undo and redo check it for null before calling it.
     */
    public TextUndoListener listener;
}
