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
public class HistoryManager {
    public static HistoryManager instance = new HistoryManager();

    public int editTexture = -1;
    public int sourceTexture = -1;

    public HistoryListener primaryListener;
    public HistoryListener secondaryListener;
    public HistoryListener tertiaryListener;
    public HistoryListener quaternaryListener;

    private final Stack<SplashStep> undoStack = new Stack<>();
    private final Stack<SplashStep> redoStack = new Stack<>();

    private HistoryManager() {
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

    private void push(SplashStep label) {
        undoStack.push(label);
        redoStack.clear();
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_undos);
            return;
        }
        SplashStep label = undoStack.pop();
        redoStack.push(label);
        HistoryListener listener = listenerOf(label.kind);
        if (listener != null) listener.onUndo(label);
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_redos);
            return;
        }
        SplashStep label = redoStack.pop();
        undoStack.push(label);
        HistoryListener listener = listenerOf(label.kind);
        if (listener != null) listener.onRedo(label);
    }

    private HistoryListener listenerOf(int kind) {
        switch (kind) {
            case 1:
                return primaryListener;
            case 2:
                return secondaryListener;
            case 3:
                return tertiaryListener;
            default:
                return quaternaryListener;
        }
    }

    public void release() {
        init();
        primaryListener = secondaryListener = tertiaryListener = quaternaryListener = null;
        editTexture = -1;
        sourceTexture = -1;
    }

    public interface HistoryListener {
        void onUndo(SplashStep label);

        void onRedo(SplashStep label);
    }
}
