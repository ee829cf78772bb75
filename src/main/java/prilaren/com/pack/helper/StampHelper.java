/*
 * Keeps the undo and redo history of the stamp tool as StampStep entries that own OpenGL textures
 * and FrameBuffers, together with the source and mask bitmaps and the shared current textures.
 * Adding a clone or patch step caps the undo stack by evicting the oldest entry and discards the
 * redo stack. Undo and redo move one entry between the stacks and hand it to cloneListener or
 * maskListener by its kind. Texture deletions call GLES20, so these methods must run on a thread
 * whose GL context is current. The history limit is set once from device memory when the singleton
 * is built.
 */
package prilaren.com.pack.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import com.cerdillac.phototoom.R;

import java.util.Stack;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.connector.model.StampStep;
import prilaren.com.pack.feature.edit.stamp.StampPatchStep;
import prilaren.com.pack.connector.model.CloneStampStep;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.ToastUtil;

public class StampHelper {
    /**
     * Replaced in the constructor by the measured total memory in MB, which may be zero or
     * negative when it could not be read.
     */
    public long memTotal = 2048L;
    public float memoryScale = 1.2F;

    /**
     * Frees only the end-side resources of an entry dropped from the bottom of the undo history.
     * endIndex is kept when it is the mask texture. endLevel is kept when it is the source or
     * patch texture, and redoSecondaryLayer is kept when endLevel is the patch texture, because
     * the helper fields still use them.
     */
    private void freeEntry(StampStep stampStep) {
        if (stampStep == null) {
            return;
        }

        if (stampStep.endIndex != maskTexture) {
            GLES20.glDeleteTextures(1, new int[]{stampStep.endIndex}, 0);
        }
        if (stampStep.endLevel != sourceTexture && stampStep.endLevel != patchTexture) {
            GLES20.glDeleteTextures(1, new int[]{stampStep.endLevel}, 0);
        }
        if (stampStep.redoPrimaryLayer != null) {
            stampStep.redoPrimaryLayer.release();
            stampStep.redoPrimaryLayer = null;
        }
        if (stampStep.redoSecondaryLayer != null && stampStep.endLevel != patchTexture) {
            stampStep.redoSecondaryLayer.release();
            stampStep.redoSecondaryLayer = null;
        }
    }

    /**
     * Only start-side textures and undo buffers are freed here; startLevel and undoSecondaryLayer
     * are kept when startLevel is the patch texture. End-side resources of these entries are not
     * released by this method.
     */
    private void freeRedoStack() {
        // 释放redo资源
        while (!redoStack.isEmpty()) {
            StampStep stampStep = redoStack.pop();
            if (stampStep.startIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{stampStep.startIndex}, 0);
            }
            if (stampStep.startLevel != -1 && stampStep.startLevel != patchTexture) {
                GLES20.glDeleteTextures(1, new int[]{stampStep.startLevel}, 0);
            }
            if (stampStep.undoPrimaryLayer != null) {
                stampStep.undoPrimaryLayer.release();
            }
            if (stampStep.undoSecondaryLayer != null && stampStep.startLevel != patchTexture) {
                stampStep.undoSecondaryLayer.release();
            }
        }
    }

//    bitmap
    public Bitmap sourceBitmap;
    public Bitmap maskBitmap;

//    textures
    public int sourceTexture = -1;
    public int patchTexture = -1;
    public int maskTexture = -1;
    public int compositeTexture = -1;
    public int brushTexture = -1;
    public int previousBrushTexture = -1;
    public int previousCompositeTexture = -1;

    public FrameBuffer previousPrimaryLayer = null;
    public FrameBuffer previousSecondaryLayer = null;

    /**
     * The oldest entry is at index 0 and the newest is on top; the add methods keep its size at
     * most maxUndoSteps.
     */
    public Stack<StampStep> undoStack = new Stack<>();
    public Stack<StampStep> redoStack = new Stack<>();

    public int maxUndoSteps = 10;

    // 这个应该是单例吧
    private StampHelper() {
        // 设备的总内存
        long mtm = FileUtils.getMemInfoMb(MyApplication.context, "MemTotal");
        // Example: 3000 MB fails the first two tests and passes mtm < 4296, giving 10 steps and
        // scale 1.5. A failed reading (≤0) falls to 6 steps with scale 2.
        if (mtm <= 0) {
            maxUndoSteps = 6;
            memoryScale = 2f;
        } else if (mtm < 2248L) {
            maxUndoSteps = 6;
            memoryScale = 1.5f;
        } else if (mtm < 4296L) {
            maxUndoSteps = 10;
            memoryScale = 1.5f;
        } else if (mtm < 6344L) {
            maxUndoSteps = 15;
            memoryScale = 2f;
        } else {
            maxUndoSteps = 20;
            memoryScale = 2f;
        }

        // 列表中的机型限制撤销步数
        try{
            // A device model listed in DeviceModels.models overrides the memory tier with 4 steps;
            // any exception during the check leaves the memory-based value in place.
            String curModel = Build.MODEL;
            for (int i = 0; i < DeviceModels.models.length; i++) {
                if(DeviceModels.models[i].equals(curModel)){
                    maxUndoSteps = 4;
                    break;
                }
            }
        } catch(Exception e) {
        }

        memTotal = mtm;
    }

    /**
     * Built during class initialization, which reads MyApplication.context, so the class must not
     * be loaded before that context is set.
     */
    public static StampHelper instance = new StampHelper();

    /**
     * A null bitmap is ignored and leaves the previous bitmaps in place; otherwise a mask of the
     * same size is created that starts fully transparent.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        this.sourceBitmap = bitmap;
        this.maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.maskBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.TRANSPARENT);
        Rect dst = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        canvas.drawRect(dst, paint);
        canvas.save();
    }

    public void addCloneStamp(FrameBuffer src_level2, FrameBuffer res_level2, FrameBuffer src_level4,
                              FrameBuffer res_level4, int src, int res, int src_level, int res_level) {
        Log.e("StampHelper", "doCloneStamp: "+src+", "+res);
        // Eviction runs before the add. With maxUndoSteps 10 and 10 entries, the oldest is
        // removed, the new step brings the count back to 10, and freeEntry releases the removed
        // entry's end-side resources.
        if (undoStack.size() >= maxUndoSteps) {
            StampStep stampStep = undoStack.get(0);
            undoStack.remove(stampStep);
            freeEntry(stampStep);
        }
        CloneStampStep stampStep = new CloneStampStep(src_level2, res_level2, src_level4, res_level4,
                src, res, src_level, res_level);
        undoStack.add(stampStep);

        // A new step invalidates the redo history, so that history is freed after the add.
        freeRedoStack();

        Log.e("StampHelper", "doCloneStamp: undos="+undoStack.size()+",redos ="+redoStack.size());
    }

    /**
     * Same as addCloneStamp, but it records a StampPatchStep entry.
     */
    public void addStampPatch(FrameBuffer src_level2, FrameBuffer res_level2, FrameBuffer src_level4,
                              FrameBuffer res_level4, int src, int res, int src_level, int res_level) {
        Log.e("StampHelper", "doCloneStamp: "+src+", "+res);
        if (undoStack.size() >= maxUndoSteps) {
            StampStep stampStep = undoStack.get(0);
            undoStack.remove(stampStep);
            freeEntry(stampStep);
        }
        StampPatchStep stampStep = new StampPatchStep(src_level2, res_level2, src_level4, res_level4,
                src, res, src_level, res_level);
        undoStack.add(stampStep);

        freeRedoStack();

        Log.e("StampHelper", "doCloneStamp: undos="+undoStack.size()+",redos ="+redoStack.size());
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_undos);
            return;
        }

        // The entry moves to redoStack before the listener runs, so listeners see the stacks
        // already updated. Kind 1 goes to cloneListener and kind 2 to maskListener, and that
        // listener must be set. Any other kind still moves between the stacks but triggers no
        // callback or toast.
        StampStep stampStep = undoStack.pop();
        redoStack.push(stampStep);

        switch (stampStep.kind) {
            case 1:
                cloneListener.onUndo(stampStep);
                ToastUtil.showRes(R.string.Undo);
                break;
            case 2:
                maskListener.onUndo(stampStep);
                ToastUtil.showRes(R.string.Undo);
                break;
        }

        Log.e("StampHelper", "undo: undos="+undoStack.size()+",redos ="+redoStack.size());
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_redos);
            return;
        }

        // Mirror of undo: the entry returns to undoStack first, then the listener for its kind
        // reapplies it.
        StampStep stampStep = redoStack.pop();
        undoStack.push(stampStep);

        switch (stampStep.kind) {
            case 1:
                cloneListener.onRedo(stampStep);
                ToastUtil.showRes(R.string.Redo);
                break;
            case 2:
                maskListener.onRedo(stampStep);
                ToastUtil.showRes(R.string.Redo);
                break;
        }

        Log.e("StampHelper", "redo: undos="+undoStack.size()+",redos ="+redoStack.size());
    }

    /**
     * Frees every texture and buffer of both stacks, recycles both bitmaps, deletes the source,
     * mask, previous composite and previous brush textures, and resets those four to -1.
     * patchTexture, compositeTexture, brushTexture, the FrameBuffer fields and the listeners are
     * left as they are.
     */
    public void release() {
        Log.e("橡皮擦", "release: ");
        // Unlike freeEntry and freeRedoStack, these loops free both the start and end resources of
        // every entry, with no check against the shared textures.
        while (!redoStack.isEmpty()){
            StampStep stampStep = redoStack.pop();
            if(stampStep.undoPrimaryLayer != null) {
                stampStep.undoPrimaryLayer.release();
                stampStep.undoPrimaryLayer = null;
            }
            if(stampStep.startIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{stampStep.startIndex}, 0);
            }
            if(stampStep.redoPrimaryLayer != null) {
                stampStep.redoPrimaryLayer.release();
                stampStep.redoPrimaryLayer = null;
            }
            if(stampStep.endIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{stampStep.endIndex}, 0);
            }
            if(stampStep.undoSecondaryLayer != null) {
                stampStep.undoSecondaryLayer.release();
                stampStep.undoSecondaryLayer = null;
            }
            if(stampStep.startLevel != -1) {
                GLES20.glDeleteTextures(1, new int[]{stampStep.startLevel}, 0);
            }
            if(stampStep.redoSecondaryLayer != null) {
                stampStep.redoSecondaryLayer.release();
                stampStep.redoSecondaryLayer = null;
            }
            if(stampStep.endLevel != -1) {
                GLES20.glDeleteTextures(1, new int[]{stampStep.endLevel}, 0);
            }
        }

        while (!undoStack.isEmpty()){
            StampStep stampStep = undoStack.pop();
            if(stampStep.undoPrimaryLayer != null) {
                stampStep.undoPrimaryLayer.release();
                stampStep.undoPrimaryLayer = null;
            }
            if(stampStep.startIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{stampStep.startIndex}, 0);
            }
            if(stampStep.redoPrimaryLayer != null) {
                stampStep.redoPrimaryLayer.release();
                stampStep.redoPrimaryLayer = null;
            }
            if(stampStep.endIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{stampStep.endIndex}, 0);
            }
            if(stampStep.undoSecondaryLayer != null) {
                stampStep.undoSecondaryLayer.release();
                stampStep.undoSecondaryLayer = null;
            }
            if(stampStep.startLevel != -1) {
                GLES20.glDeleteTextures(1, new int[]{stampStep.startLevel}, 0);
            }
            if(stampStep.redoSecondaryLayer != null) {
                stampStep.redoSecondaryLayer.release();
                stampStep.redoSecondaryLayer = null;
            }
            if(stampStep.endLevel != -1) {
                GLES20.glDeleteTextures(1, new int[]{stampStep.endLevel}, 0);
            }
        }

        if(sourceBitmap != null && !sourceBitmap.isRecycled()){
            sourceBitmap.recycle();
        }
        if(maskBitmap != null && !maskBitmap.isRecycled()){
            maskBitmap.recycle();
        }
        sourceBitmap = null;
        maskBitmap = null;

        GLES20.glDeleteTextures(1, new int[]{sourceTexture}, 0);
        GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
        GLES20.glDeleteTextures(1, new int[]{previousCompositeTexture}, 0);
        GLES20.glDeleteTextures(1, new int[]{previousBrushTexture}, 0);

        sourceTexture = -1;
        maskTexture = -1;
        previousCompositeTexture = -1;
        previousBrushTexture = -1;
    }

    /**
     * Each must be assigned before undo or redo meets a step of its kind: 2 for maskListener, 1
     * for cloneListener.
     */
    public StampUndoListener maskListener;
    public StampUndoListener cloneListener;

    public interface StampUndoListener {
        void onUndo(StampStep stampStep);
        void onRedo(StampStep stampStep);
    }
}
