package prilaren.com.pack.helper;

import android.graphics.PointF;

import com.cerdillac.phototoom.R;

import java.util.Stack;

import prilaren.com.pack.spec.model.DispersionStep;
import prilaren.com.pack.util.ToastUtil;

/**
 * Undo/redo of the dispersion screen: slider values, shard choice, touch point and eraser image.
 * Each step is a DispersionStep handed back to the listener of its kind.
 */
public class UndoHelper {
    public static UndoHelper instance = new UndoHelper();

    private static final int VALUE = 0, SHARD = 1, POINT = 2, ERASER = 3;

    /** Texture of the current eraser image, -1 when none. */
    public int eraserTexture = -1;

    public ChangeListener valueListener;
    public ChangeListener shardListener;
    public ChangeListener pointListener;
    public ChangeListener eraserListener;

    private final Stack<Step> undoStack = new Stack<>();
    private final Stack<Step> redoStack = new Stack<>();

    private UndoHelper() {
    }

    /** A value moved from oldValue on oldTab to newValue on newTab. */
    public void recordValueChange(int oldTab, int oldValue, int newTab, int newValue) {
        push(VALUE, new DispersionStep(oldTab, oldValue, newTab, newValue));
    }

    public void recordShardChange(int oldIndex, int newIndex) {
        push(SHARD, new DispersionStep(oldIndex, newIndex));
    }

    public void recordPointMove(PointF from, PointF to) {
        push(POINT, new DispersionStep(new PointF(from.x, from.y), new PointF(to.x, to.y)));
    }

    public void recordEraserChange(String oldPath, String newPath) {
        push(ERASER, new DispersionStep(oldPath, newPath));
    }

    private void push(int action, DispersionStep data) {
        undoStack.push(new Step(action, data));
        redoStack.clear();
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_undos);
            return;
        }
        Step step = undoStack.pop();
        redoStack.push(step);
        ChangeListener listener = listenerOf(step.action);
        if (listener != null) listener.onUndo(step.data);
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_redos);
            return;
        }
        Step step = redoStack.pop();
        undoStack.push(step);
        ChangeListener listener = listenerOf(step.action);
        if (listener != null) listener.onRedo(step.data);
    }

    private ChangeListener listenerOf(int action) {
        switch (action) {
            case SHARD:
                return shardListener;
            case POINT:
                return pointListener;
            case ERASER:
                return eraserListener;
            default:
                return valueListener;
        }
    }

    /**
     * Empties the history and drops the listeners; the eraser texture id is forgotten with the
     * GL context of the screen that owned it.
     */
    public void releaseAll() {
        undoStack.clear();
        redoStack.clear();
        valueListener = shardListener = pointListener = eraserListener = null;
        eraserTexture = -1;
    }

    private static class Step {
        final int action;
        final DispersionStep data;

        Step(int action, DispersionStep data) {
            this.action = action;
            this.data = data;
        }
    }

    public interface ChangeListener {
        void onUndo(DispersionStep step);

        void onRedo(DispersionStep step);
    }
}
