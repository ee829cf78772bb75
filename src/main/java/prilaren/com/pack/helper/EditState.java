package prilaren.com.pack.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cerdillac.phototoom.R;

import java.io.File;
import java.util.Stack;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.label.model.MaskStep;
import prilaren.com.pack.label.model.MaskEraseStep;
import prilaren.com.pack.label.model.MaskRestoreStep;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.util.ToastUtil;

/**
 * Shared state of the re-mask screen: the base and edit bitmaps, their textures and the brush /
 * restore history. Undo of a step hands the listener the entry whose "to" side (to, toIndex)
 * holds the state before the step; redo uses the "from" side.
 */
public class EditState {
    public static EditState instance = new EditState();

    public Bitmap baseBitmap;
    public Bitmap editBitmap;

    public int maskTexture = -1;
    public int editTexture = -1;
    public int currentTexture = -1;
    public int previousTexture = -1;
    public FrameBuffer previousBuffer;

    public float zoomScale = EraserHelper.INSTANCE.memoryScale;

    public Stack<MaskStep> undoStack = new Stack<>();
    public Stack<MaskStep> redoStack = new Stack<>();

    /** Called for brush steps (kind 1). */
    public HistoryListener brushListener;
    /** Called for restore steps (kind 2). */
    public HistoryListener restoreListener;

    private EditState() {
    }

    /**
     * Starts a fresh history. base is the tinted canvas; the edit mask is read from maskPath when
     * that file exists, else it starts as a transparent bitmap of base's size. Nulls only reset.
     */
    public void setup(Bitmap base, String maskPath) {
        undoStack.clear();
        redoStack.clear();
        previousBuffer = null;
        currentTexture = previousTexture = maskTexture = editTexture = -1;
        baseBitmap = base;
        editBitmap = null;
        if (base == null) {
            return;
        }
        if (maskPath != null && new File(maskPath).exists()) {
            Bitmap decoded = BitmapFactory.decodeFile(maskPath);
            if (decoded != null) {
                editBitmap = Bitmap.createScaledBitmap(decoded, base.getWidth(), base.getHeight(), true);
            }
        }
        if (editBitmap == null) {
            editBitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    public void pushBrushStep(FrameBuffer from, FrameBuffer to, int fromIndex, int toIndex) {
        push(new MaskEraseStep(from, to, fromIndex, toIndex));
    }

    public void pushRestoreStep(FrameBuffer from, FrameBuffer to, int fromIndex, int toIndex) {
        push(new MaskRestoreStep(from, to, fromIndex, toIndex));
    }

    private void push(MaskStep step) {
        undoStack.push(step);
        for (MaskStep old : redoStack) {
            if (old.from != null && old.from != step.from && old.from != step.to) old.from.release();
            if (old.to != null && old.to != step.from && old.to != step.to) old.to.release();
        }
        redoStack.clear();
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_undos);
            return;
        }
        MaskStep step = undoStack.pop();
        redoStack.push(step);
        HistoryListener listener = step.kind == 1 ? brushListener : restoreListener;
        if (listener != null) listener.onUndo(step);
        ToastUtil.show(label(R.string.Undo, step.kind == 1 ? R.string.Erase : R.string.Restore));
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_redos);
            return;
        }
        MaskStep step = redoStack.pop();
        undoStack.push(step);
        HistoryListener listener = step.kind == 1 ? brushListener : restoreListener;
        if (listener != null) listener.onRedo(step);
        ToastUtil.show(label(R.string.Redo, step.kind == 1 ? R.string.Erase : R.string.Restore));
    }

    private String label(int action, int name) {
        return MyApplication.appContext.getString(action) + ": " + MyApplication.appContext.getString(name);
    }

    /**
     * Frees the frame buffers held by the history and recycles both bitmaps. Run it where the GL
     * context is current for the buffers to be freed on the GPU.
     */
    public void release() {
        for (Stack<MaskStep> stack : new Stack[]{undoStack, redoStack}) {
            for (MaskStep step : stack) {
                if (step.from != null) step.from.release();
                if (step.to != null) step.to.release();
            }
            stack.clear();
        }
        if (baseBitmap != null && !baseBitmap.isRecycled()) baseBitmap.recycle();
        if (editBitmap != null && !editBitmap.isRecycled()) editBitmap.recycle();
        baseBitmap = editBitmap = null;
        previousBuffer = null;
        currentTexture = previousTexture = maskTexture = editTexture = -1;
    }

    public interface HistoryListener {
        void onUndo(MaskStep step);

        void onRedo(MaskStep step);
    }
}
