/*
 * Keeps the shared state of a mask-based cutout editor: the source bitmap and an alpha-derived
 * mask, the GL texture and framebuffer handles, and bounded undo and redo stacks of MaskStep
 * records. Each applyErase, applyRestore or applyAutoCutout call pushes a step, evicts the oldest
 * once the limit is reached and discards redo history. Undo and redo move a step between the
 * stacks and hand it to the listener registered for its kind, which does the actual GL work.
 * History depth comes from a device memory reading taken once in the constructor, and release
 * frees every recorded framebuffer and texture.
 */
package prilaren.com.pack.helper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import com.cerdillac.phototoom.R;

import java.util.Stack;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.label.model.MaskStep;
import prilaren.com.pack.label.model.MaskEraseStep;
import prilaren.com.pack.label.model.MaskAutoCutoutStep;
import prilaren.com.pack.label.model.MaskRestoreStep;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.ToastUtil;

public class CutoutEraserHelper {
    /**
     * Created eagerly when the class loads, so the constructor's memory probe runs once per
     * process.
     */
    public static CutoutEraserHelper instance = new CutoutEraserHelper();

    public Bitmap originBitmap;
    public Bitmap maskBitmap;
    /**
     * GL texture ids in this class use -1 to mean none; release resets these to -1, and the
     * step-freeing code skips -1 indexes.
     */
    public int originTextureId = -1;
    public int maskTextureId = -1;
    public int resultTextureId = -1;
    public FrameBuffer maskBuffer = null;
    public int backupTextureId = -1;

    /**
     * The most recent step is on top; index 0 of the underlying Vector is the oldest step, which
     * is the one evicted when the limit is hit.
     */
    public Stack<MaskStep> undoStack = new Stack<>();
    public Stack<MaskStep> redoStack = new Stack<>();

    /**
     * These defaults are replaced in the constructor: every memory branch assigns maxHistorySize
     * and scaleFactor, and memTotal is set to the probed value at the end.
     */
    public int maxHistorySize = 10;
    public long memTotal = 2048;

    public float scaleFactor = 1.2f;

    private CutoutEraserHelper() {
        // The MemTotal figure picks both the history depth and scaleFactor; for example, a reading
        // of 3000 falls in the below-4296 band and gives 5 steps with scale 2.
        long mem = FileUtils.getMemInfoMb(MyApplication.appContext, "MemTotal");
        if (mem <= 0) {
            // A reading of zero or below gets the same depth as the smallest band.
            maxHistorySize = 4;
            scaleFactor = 2;
        } else if (mem < 2248) {
            maxHistorySize = 4;
            scaleFactor = 1.5f;
        } else if (mem < 4296) {
            maxHistorySize = 5;
            scaleFactor = 2;
        } else if (mem < 6344) {
            maxHistorySize = 6;
            scaleFactor = 2;
        } else {
            maxHistorySize = 8;
            scaleFactor = 2;
        }

        // Models on the DeviceModels list get at most 4 history steps whatever their memory; any
        // exception here leaves the memory-based values in place.
        try {
            String model = Build.MODEL;
            for (int i = 0; i < DeviceModels.models.length; i++) {
                if (DeviceModels.models[i].equals(model)) {
                    maxHistorySize = 4;
                    break;
                }
            }
        } catch (Exception ignored) {

        }

        // Stored even when the probe failed, so memTotal can be zero or negative.
        memTotal = mem;
    }

    /**
     * 根据原图的透明度生成黑白遮罩
     */
    public void setSourceBitmap(Bitmap bitmap) {
        // A null bitmap leaves originBitmap and maskBitmap untouched.
        if (bitmap == null) {
            return;
        }

        Log.e("CutoutEraserHelper", "init1: " + bitmap.getWidth() + ", " + bitmap.getHeight());
        // The caller's bitmap is kept by reference, not copied.
        originBitmap = bitmap;
        int width = originBitmap.getWidth();
        int height = originBitmap.getHeight();
        int[] pixels = new int[width * height];
        originBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Only fully transparent pixels stay transparent, and any alpha above zero becomes opaque
        // black, so a half-transparent red pixel 0x80ff0000 ends up as 0xff000000.
        for (int h = 0; h < height; h++) {
            for (int w = 0; w < width; w++) {
                int index = h * width + w;
                if (Color.alpha(pixels[index]) == 0) {
                    pixels[index] = 0;
                } else {
                    pixels[index] = 0xff000000;
                }
            }
        }

        maskBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        maskBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        Log.e("CutoutEraserHelper", "init2: " + maskBitmap.getWidth() + ", " + maskBitmap.getHeight());
    }

    /**
     * The GLES20 deletions act on the calling thread's current GL context. Both stacks are
     * drained, and each step's from and to framebuffers and textures are freed, skipping null
     * framebuffers and -1 indexes.
     */
    public void release() {
        Log.e("橡皮擦", "release: ");
        while (!redoStack.isEmpty()) {
            MaskStep step = redoStack.pop();
            if (step.from != null) {
                step.from.release();
                step.from = null;
            }
            if (step.fromIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{step.fromIndex}, 0);
            }
            if (step.to != null) {
                step.to.release();
                step.to = null;
            }
            if (step.toIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{step.toIndex}, 0);
            }
        }
        while (!undoStack.isEmpty()) {
            MaskStep step = undoStack.pop();
            if (step.from != null) {
                step.from.release();
                step.from = null;
            }
            if (step.fromIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{step.fromIndex}, 0);
            }
            if (step.to != null) {
                step.to.release();
                step.to = null;
            }
            if (step.toIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{step.toIndex}, 0);
            }
        }

        // The mask bitmap is recycled and cleared; originBitmap is not recycled here.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        maskBitmap = null;
        originTextureId = -1;
        maskTextureId = -1;
        backupTextureId = -1;
    }

    /**
     * Called when a new step is recorded; for each discarded redo step, only the from framebuffer
     * and the from texture are freed.
     */
    private void releaseRedoStack() {
        while (!redoStack.isEmpty()) {
            MaskStep step = redoStack.pop();
            if (step.from != null) {
                step.from.release();
            }
            if (step.fromIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{step.fromIndex}, 0);
            }
        }
    }

    /**
     * Used on the oldest undo step when it is evicted: it deletes the step's to texture unless
     * that id equals originTextureId, then releases its to framebuffer; the from side is not
     * touched here.
     */
    private void releaseAction(MaskStep action) {
        if (action == null) {
            return;
        }
        if (action.toIndex != originTextureId) {
            GLES20.glDeleteTextures(1, new int[]{action.toIndex}, 0);
        }
        if (action.to != null) {
            action.to.release();
            action.to = null;
        }
    }

    /**
     * Callers pass the framebuffers and texture ids from before and after the edit; the history
     * later frees them on eviction, on redo discard or in release.
     */
    public void applyAutoCutout(FrameBuffer fromFb, FrameBuffer toFb, int fromIndex, int toIndex) {
        Log.e("CutoutEraserHelper", "doAuto: " + fromIndex + ", " + toIndex);
        // With maxHistorySize 5 and five steps stored, the oldest is removed and freed first, so
        // the stack stays at 5 after the push.
        if (undoStack.size() >= maxHistorySize) {
            MaskStep step = undoStack.get(0);
            undoStack.remove(step);
            releaseAction(step);
        }

        MaskStep step = new MaskAutoCutoutStep(fromFb, toFb, fromIndex, toIndex);
        undoStack.add(step);
        // A new edit makes the redo history unreachable, so it is dropped after the push.
        releaseRedoStack();
        Log.e("CutoutEraserHelper", "doAuto: " + "undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * Same eviction, push and redo discard as applyAutoCutout, recording a MaskRestoreStep.
     */
    public void applyRestore(FrameBuffer fromFb, FrameBuffer toFb, int fromIndex, int toIndex) {
        Log.e("CutoutEraserHelper", "doRestore: " + fromIndex + ", " + toIndex);
        if (undoStack.size() >= maxHistorySize) {
            MaskStep step = undoStack.get(0);
            undoStack.remove(step);
            releaseAction(step);
        }

        MaskStep step = new MaskRestoreStep(fromFb, toFb, fromIndex, toIndex);
        undoStack.add(step);
        releaseRedoStack();
        Log.e("CutoutEraserHelper", "doRestore: " + "undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * Same sequence again, recording a MaskEraseStep.
     */
    public void applyErase(FrameBuffer fromFb, FrameBuffer toFb, int fromIndex, int toIndex) {
        Log.e("CutoutEraserHelper", "doErase: " + fromIndex + ", " + toIndex);
        if (undoStack.size() >= maxHistorySize) {
            MaskStep step = undoStack.get(0);
            undoStack.remove(step);
            releaseAction(step);
        }

        MaskStep step = new MaskEraseStep(fromFb, toFb, fromIndex, toIndex);
        undoStack.add(step);
        releaseRedoStack();
        Log.e("CutoutEraserHelper", "doErase: " + "undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * Joins two string resources as "<action>: <target>" for the toast text.
     */
    private String buildActionLabel(int action, int target) {
        return MyApplication.appContext.getString(action) + ": " + MyApplication.appContext.getString(target);
    }

    /**
     * With an empty stack, only a toast is shown.
     */
    public void undo() {
        if (undoStack.isEmpty()) {
            ToastUtil.showResource(R.string.No_more_undos);
            return;
        }

        // The step moves to redo before its listener runs; the listener for its kind must be set,
        // or the call throws NullPointerException.
        MaskStep step = undoStack.pop();
        redoStack.push(step);
        // Kinds 1 to 4 map to erase, restore, reverse and auto; any other kind still moves between
        // the stacks but gets no callback or toast.
        switch (step.kind) {
            case 1:
                eraseListener.undo(step);
                ToastUtil.showText(buildActionLabel(R.string.Undo, R.string.Erase));
                break;
            case 2:
                restoreListener.undo(step);
                ToastUtil.showText(buildActionLabel(R.string.Undo, R.string.Restore));
                break;
            case 3:
                reverseListener.undo(step);
                ToastUtil.showText(buildActionLabel(R.string.Undo, R.string.Reverse));
                break;
            // Auto steps are reverted through eraseListener; there is no separate auto listener.
            case 4:
                eraseListener.undo(step);
                ToastUtil.showText(buildActionLabel(R.string.Undo, R.string.Auto));
                break;
            default:
                break;
        }
        Log.e("CutoutEraserHelper", "undo: " + "undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * Mirrors undo: it pops from redo, pushes onto undo, then dispatches by kind with the same
     * mapping.
     */
    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.showResource(R.string.No_more_redos);
            return;
        }

        MaskStep step = redoStack.pop();
        undoStack.push(step);
        switch (step.kind) {
            case 1:
                eraseListener.redo(step);
                ToastUtil.showText(buildActionLabel(R.string.Redo, R.string.Erase));
                break;
            case 2:
                restoreListener.redo(step);
                ToastUtil.showText(buildActionLabel(R.string.Redo, R.string.Restore));
                break;
            case 3:
                reverseListener.redo(step);
                ToastUtil.showText(buildActionLabel(R.string.Redo, R.string.Reverse));
                break;
            case 4:
                eraseListener.redo(step);
                ToastUtil.showText(buildActionLabel(R.string.Redo, R.string.Auto));
                break;
            default:
                break;
        }
        Log.e("CutoutEraserHelper", "redo: " + "undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * Each receives the MaskStep to apply or revert on the GL side.
     */
    public CutoutActionListener eraseListener;
    public CutoutActionListener restoreListener;
    public CutoutActionListener reverseListener;

    /**
     * undo gets a step just moved off the undo stack, and redo gets one just moved back onto it.
     */
    public interface CutoutActionListener {
        void undo(MaskStep action);
        void redo(MaskStep action);
    }
}
