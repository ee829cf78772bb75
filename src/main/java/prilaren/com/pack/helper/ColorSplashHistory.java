/*
 * Holds one shared pair of undo and redo stacks for splash steps. Each record call pushes a new
 * step and empties the redo stack, so a fresh edit drops anything that could have been redone.
 * undo and redo move the top step to the other stack before calling the listener for its kind, so
 * the stacks change even when that listener is null. release empties both stacks and clears the
 * listeners and textures.
 */
package prilaren.com.pack.helper;

import com.cerdillac.phototoom.R;

import java.util.Stack;

import prilaren.com.pack.label.model.SplashSmartStrokeStep;
import prilaren.com.pack.label.model.SplashApplyStep;
import prilaren.com.pack.label.model.SplashStrokeStep;
import prilaren.com.pack.label.model.SplashSaveStep;
import prilaren.com.pack.label.model.SplashStep;
import prilaren.com.pack.util.ToastUtil;

/**
 * Mask history of the colour-splash screen. Each step is the mask file before (oldPath) and after
 * (newPath) a stroke (kind 1), smart stroke (2), save (3) or apply (4), handed back to the listener
 * of its kind. Not the editor's undo.HistoryManager.
 */
public class ColorSplashHistory {
    public static ColorSplashHistory instance = new ColorSplashHistory();

    /**
     * Texture ids use -1 as the unset value, which release restores.
     */
    public int editTexture = -1;
    public int sourceTexture = -1;

    public HistoryListener strokeListener;
    public HistoryListener smartStrokeListener;
    public HistoryListener saveListener;
    public HistoryListener applyListener;

    private final Stack<SplashStep> undoStack = new Stack<>();
    private final Stack<SplashStep> redoStack = new Stack<>();

    private ColorSplashHistory() {
    }

    public void init() {
        undoStack.clear();
        redoStack.clear();
    }

    public void recordStroke(String oldPath, String newPath) {
        push(new SplashStrokeStep(oldPath, newPath));
    }

    public void recordSmartStroke(String oldPath, String newPath) {
        push(new SplashSmartStrokeStep(oldPath, newPath));
    }

    public void recordSave(String oldPath, String newPath) {
        push(new SplashSaveStep(oldPath, newPath));
    }

    public void recordApply(String oldPath, String newPath) {
        push(new SplashApplyStep(oldPath, newPath));
    }

    private void push(SplashStep step) {
        undoStack.push(step);
        redoStack.clear();
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_undos);
            return;
        }
        // The step changes stacks before its listener runs, so a listener that throws still leaves
        // the history moved.
        SplashStep step = undoStack.pop();
        redoStack.push(step);
        HistoryListener listener = listenerOf(step.kind);
        if (listener != null) listener.onUndo(step);
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_redos);
            return;
        }
        SplashStep step = redoStack.pop();
        undoStack.push(step);
        HistoryListener listener = listenerOf(step.kind);
        if (listener != null) listener.onRedo(step);
    }

    /**
     * Kinds 1 to 3 pick their own listener; any other kind, including 4, falls to applyListener.
     */
    private HistoryListener listenerOf(int kind) {
        switch (kind) {
            case 1:
                return strokeListener;
            case 2:
                return smartStrokeListener;
            case 3:
                return saveListener;
            default:
                return applyListener;
        }
    }

    /**
     * Reuses init for the stacks, so the same singleton can be set up again for the next session.
     */
    public void release() {
        init();
        strokeListener = smartStrokeListener = saveListener = applyListener = null;
        editTexture = -1;
        sourceTexture = -1;
    }

    public interface HistoryListener {
        void onUndo(SplashStep step);

        void onRedo(SplashStep step);
    }
}
