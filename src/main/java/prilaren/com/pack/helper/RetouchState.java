/*
 * Keeps, as one shared instance, the GL texture ids, frame buffers and bitmaps that the retouch
 * screen's two surfaces share, together with a linear undo/redo history of RetouchStep records.
 * Each record method builds a step of one kind and pushes it. Pushing drops every redo step and
 * frees the buffers and masks that nothing else still refers to. undo and redo move one step
 * between the stacks and then pass it to the listener chosen by its kind. setup starts a session
 * by calling release, which frees everything the history holds.
 */
package prilaren.com.pack.helper;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cerdillac.phototoom.R;

import java.util.Stack;

import prilaren.com.pack.bitmap.model.RetouchStep;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.util.ToastUtil;

/**
 * Shared state of the retouch screen's two surfaces and its history. Each step is a
 * RetouchStep: undoTexture/redoTexture = mask texture before/after, undoBuffer/redoBuffer =
 * their frame buffers, undoImageTexture/redoImageTexture = image texture before/after,
 * undoMask/redoMask = removal mask before/after, goVisibility/hasResult = Go button visibility
 * and "had a result" at record time. kind picks the listener: 1 primary stroke, 2 secondary
 * stroke, 3 replaced image, 4 quick result, 5 removal result, 6 flattened restore strokes
 * (primary listener, with image textures).
 */
public class RetouchState {
    public static RetouchState instance = new RetouchState();

    /**
     * Texture ids start at -1, meaning none, and release sets every one back to -1.
     */
    public int primaryTexture = -1;
    public int secondaryTexture = -1;
    public int primaryOutputTexture = -1;
    public int secondaryOutputTexture = -1;
    public int primarySnapshotTexture = -1;
    public int secondarySnapshotTexture = -1;
    public int maskTexture = -1;
    public int removalMaskTexture = -1;

    /**
     * Nothing here releases these buffers. inUse keeps them from being freed along with a dropped
     * redo step, and release only forgets them.
     */
    public FrameBuffer primarySnapshotBuffer;
    public FrameBuffer secondarySnapshotBuffer;

    public Bitmap primaryBitmap;
    public Bitmap secondaryBitmap;
    public Bitmap baseMaskBitmap;
    public Bitmap removalMaskBitmap;

    /**
     * Read from EraserHelper once, when this instance is created, so later changes to memoryScale
     * are not seen.
     */
    public float fboScale = EraserHelper.INSTANCE.memoryScale;

    /**
     * listenerOf picks one of these per step kind. When it is null, undo and redo still move the
     * step, but nothing is restored.
     */
    public RetouchStateListener primaryStrokeListener;
    public RetouchStateListener secondaryStrokeListener;
    public RetouchStateListener removalHistoryListener;
    public RetouchStateListener quickHistoryListener;

    /**
     * A step sits on exactly one stack at a time. undo and redo only move it, so its buffers and
     * masks stay with the history until push or release frees them.
     */
    private final Stack<RetouchStep> undoStack = new Stack<>();
    private final Stack<RetouchStep> redoStack = new Stack<>();

    private RetouchState() {
    }

    /**
     * Starts over with the picture and the overlay drawn by the removal surface; both masks start
     * black at the picture's size. Nulls only reset.
     */
    public void setup(Bitmap original, Bitmap overlay) {
        // release runs first, so the last session's history, masks and ids are gone before the new
        // pictures are stored. With a null original, both masks stay null.
        release();
        primaryBitmap = original;
        secondaryBitmap = overlay;
        if (original != null) {
            // Example: a 1080x1920 original gives two 1080x1920 ARGB_8888 masks filled black. copy
            // makes the removal mask a separate mutable bitmap, so recycling or drawing into one
            // never touches the other.
            baseMaskBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
            baseMaskBitmap.eraseColor(Color.BLACK);
            removalMaskBitmap = baseMaskBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    public void pushPrimaryStroke(FrameBuffer undoBuffer, FrameBuffer redoBuffer, int undoTexture, int redoTexture) {
        push(new RetouchStep(1, undoBuffer, redoBuffer, undoTexture, redoTexture));
    }

    public void pushSecondaryStroke(FrameBuffer undoBuffer, FrameBuffer redoBuffer, int undoTexture, int redoTexture,
                                    int goVisibility, boolean hasResult) {
        push(new RetouchStep(2, undoBuffer, redoBuffer, undoTexture, redoTexture, goVisibility, hasResult));
    }

    public void replaceTexture(int undoImageTexture, int redoImageTexture) {
        push(new RetouchStep(3, undoImageTexture, redoImageTexture));
    }

    public void pushQuickResult(int undoImageTexture, int redoImageTexture) {
        push(new RetouchStep(4, undoImageTexture, redoImageTexture));
    }

    public void pushRemovalResult(Bitmap undoMask, Bitmap redoMask, int undoImageTexture, int redoImageTexture,
                                  FrameBuffer undoBuffer, FrameBuffer redoBuffer, int undoTexture, int redoTexture) {
        push(new RetouchStep(5, undoMask, redoMask, undoImageTexture, redoImageTexture, undoBuffer, redoBuffer,
                undoTexture, redoTexture));
    }

    public void pushQuickStroke(int undoImageTexture, int redoImageTexture, FrameBuffer undoBuffer, FrameBuffer redoBuffer,
                                int undoTexture, int redoTexture) {
        push(new RetouchStep(6, undoImageTexture, redoImageTexture, undoBuffer, redoBuffer, undoTexture, redoTexture));
    }

    private void push(RetouchStep spec) {
        undoStack.push(spec);
        // A new step makes the redo branch unreachable. Example: after recording A, B, C and
        // undoing twice, undo holds [A] and redo holds [C, B] with B on top; pushing D pops B,
        // then C.
        while (!redoStack.isEmpty()) {
            RetouchStep old = redoStack.pop();
            // Only the after-side buffer is released, and only when it is a different object from
            // the before side. A buffer that D or a redo step not yet popped still refers to
            // survives this pass.
            if (old.redoBuffer != null && old.redoBuffer != old.undoBuffer && !inUse(old.redoBuffer)) old.redoBuffer.release();
            if (old.undoMask != null && !old.undoMask.isRecycled() && !inUse(old.undoMask)) old.undoMask.recycle();
            if (old.redoMask != null && !old.redoMask.isRecycled() && !inUse(old.redoMask)) old.redoMask.recycle();
        }
    }

    /**
     * Compares by identity. Returns true when o is a current snapshot buffer or base mask, or when
     * any step on either stack refers to it on either side. The cost grows with the length of the
     * history.
     */
    private boolean inUse(Object o) {
        if (o == primarySnapshotBuffer || o == secondarySnapshotBuffer || o == baseMaskBitmap || o == removalMaskBitmap) {
            return true;
        }
        for (Stack<RetouchStep> stack : new Stack[]{undoStack, redoStack}) {
            for (RetouchStep s : stack) {
                if (s.undoBuffer == o || s.redoBuffer == o || s.undoMask == o || s.redoMask == o) return true;
            }
        }
        return false;
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_undos);
            return;
        }
        // The step moves before the listener runs, so the listener sees the stacks already
        // updated.
        RetouchStep spec = undoStack.pop();
        redoStack.push(spec);
        RetouchStateListener listener = listenerOf(spec.kind);
        if (listener != null) listener.onUndo(spec);
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_redos);
            return;
        }
        RetouchStep spec = redoStack.pop();
        undoStack.push(spec);
        RetouchStateListener listener = listenerOf(spec.kind);
        if (listener != null) listener.onRedo(spec);
    }

    /**
     * Kinds 3, 4 and any other value go to the quick listener; kind 6 shares the primary listener
     * with kind 1.
     */
    private RetouchStateListener listenerOf(int kind) {
        switch (kind) {
            case 1:
            case 6:
                return primaryStrokeListener;
            case 2:
                return secondaryStrokeListener;
            case 5:
                return removalHistoryListener;
            default:
                return quickHistoryListener;
        }
    }

    /**
     * Frees the history's frame buffers and mask copies and both base masks. The picture belongs
     * to the screen, which recycles it.
     */
    public void release() {
        // Unlike push, this frees both sides of every step without calling inUse, and recycles
        // each mask that is not recycled yet; each stack is cleared after its pass.
        for (Stack<RetouchStep> stack : new Stack[]{undoStack, redoStack}) {
            for (RetouchStep spec : stack) {
                if (spec.undoBuffer != null) spec.undoBuffer.release();
                if (spec.redoBuffer != null) spec.redoBuffer.release();
                if (spec.undoMask != null && !spec.undoMask.isRecycled()) spec.undoMask.recycle();
                if (spec.redoMask != null && !spec.redoMask.isRecycled()) spec.redoMask.recycle();
            }
            stack.clear();
        }
        if (baseMaskBitmap != null && !baseMaskBitmap.isRecycled()) baseMaskBitmap.recycle();
        if (removalMaskBitmap != null && !removalMaskBitmap.isRecycled()) removalMaskBitmap.recycle();
        // The picture and overlay are only dropped, not recycled. The snapshot buffers are
        // forgotten without release, and the texture ids go back to -1 with no GL call here.
        baseMaskBitmap = removalMaskBitmap = primaryBitmap = secondaryBitmap = null;
        primarySnapshotBuffer = secondarySnapshotBuffer = null;
        primaryTexture = secondaryTexture = primaryOutputTexture = secondaryOutputTexture = -1;
        primarySnapshotTexture = secondarySnapshotTexture = maskTexture = removalMaskTexture = -1;
    }

    public interface RetouchStateListener {
        void onUndo(RetouchStep spec);

        void onRedo(RetouchStep spec);
    }
}
