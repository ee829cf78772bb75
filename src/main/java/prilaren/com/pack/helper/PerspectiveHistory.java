package prilaren.com.pack.helper;

import android.graphics.Bitmap;

import com.cerdillac.phototoom.R;

import java.util.Stack;

import prilaren.com.pack.quad.model.PerspectiveStep;
import prilaren.com.pack.util.ToastUtil;

/**
 * History of the perspective screen. A tab change is a kind 0 PerspectiveStep (newTab, oldTab), a
 * vertex drag a kind 1 one (newQuad = after, oldQuad = before). The instance
 * is reused after release().
 */
public class PerspectiveHistory {
    public static PerspectiveHistory history = new PerspectiveHistory();

    public Bitmap baseBitmap;

    public ActionListener tabListener;
    public ActionListener vertexListener;

    private final Stack<PerspectiveStep> undoStack = new Stack<>();
    private final Stack<PerspectiveStep> redoStack = new Stack<>();

    private PerspectiveHistory() {
    }

    public void notifyTabChanged(int oldTab, int newTab) {
        push(new PerspectiveStep(newTab, oldTab));
    }

    public void recordVertexChange(float[] before, float[] after) {
        push(new PerspectiveStep(after, before));
    }

    private void push(PerspectiveStep transform) {
        undoStack.push(transform);
        redoStack.clear();
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_undos);
            return;
        }
        PerspectiveStep transform = undoStack.pop();
        redoStack.push(transform);
        ActionListener listener = transform.kind == 0 ? tabListener : vertexListener;
        if (listener != null) listener.onUndo(transform);
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_redos);
            return;
        }
        PerspectiveStep transform = redoStack.pop();
        undoStack.push(transform);
        ActionListener listener = transform.kind == 0 ? tabListener : vertexListener;
        if (listener != null) listener.onRedo(transform);
    }

    /**
     * Empties the history for the next use; baseBitmap belongs to the screen, which recycles it.
     */
    public void release() {
        undoStack.clear();
        redoStack.clear();
        baseBitmap = null;
        tabListener = vertexListener = null;
    }

    public interface ActionListener {
        void onUndo(PerspectiveStep step);

        void onRedo(PerspectiveStep step);
    }
}
