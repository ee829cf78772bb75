/*
 * Keeps the undo and redo history of mask erase, restore and reverse strokes in a singleton,
 * together with the source and mask bitmaps and the GL texture ids of the editing session. init
 * stores the source bitmap and creates an all-black mask. doErase and restoreStroke push a record,
 * dropping the oldest once maxUndoSteps is reached, and free the redo branch. undo and redo move
 * records between the stacks and send each one by kind to one of three ActionHandler callbacks.
 * The undo depth and bitmap scale are chosen once, at construction, from total device memory.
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
import prilaren.com.pack.label.model.MaskStep;
import prilaren.com.pack.label.model.MaskEraseStep;
import prilaren.com.pack.label.model.MaskRestoreStep;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;

/**
 * 盖图擦除功能助手
 * <p>
 * 实现 重做 撤销功能
 */
public class StampEraserHelper {

    /**
     * The picture passed to init. release recycles it and sets the field to null.
     */
    public Bitmap sourceBitmap;
    /**
     * A mask of the session size, painted fully opaque black by init.
     */
    public Bitmap maskBitmap;


    /**
     * Memory tiers in MB: unknown (0 or less) gives 6 steps and scale 2.0; under 2248 gives 6 and
     * 1.5; under 4296 gives 8 and 1.5; under 6344 gives 10 and 1.8; anything larger gives 12 and
     * 2.0. For example, 3000 MB falls in the 8-step, 1.5 tier.
     */
    private StampEraserHelper() {
        long memTotal = FileUtils.getMemInfoMb(MyApplication.appContext, "MemTotal");
        if (memTotal <= 0) {
            maxUndoSteps = 6;
            bitmapScale = 2.0f;
        } else if (memTotal < 1024 * 2 + 200) {
            maxUndoSteps = 6;
            bitmapScale = 1.5f;
        } else if (memTotal < 1024 * 4 + 200) {
            maxUndoSteps = 8;
            bitmapScale = 1.5f;
        } else if (memTotal < 1024 * 6 + 200) {
            maxUndoSteps = 10;
            bitmapScale = 1.8f;
        } else {
            maxUndoSteps = 12;
            bitmapScale = 2.0f;
        }
        // A device whose Build.MODEL matches an entry in DeviceModels.models is capped at 4 undo
        // steps whatever its memory. If this check throws, the tier values stay.
        try {
            String curr_model = Build.MODEL;
            for (int i = 0; i < DeviceModels.models.length; i++) {
                if (DeviceModels.models[i].equals(curr_model)) {
                    maxUndoSteps = 4;
                    break;
                }
            }
        } catch (Exception e) {
        }

        // Stores the raw reading, so a failed read leaves 0 or a negative value here instead of
        // the 2048 default.
        memTotalMb = memTotal;

    }



    /**
     * Total device memory in MB as the constructor read it; 2048 is only the value before the
     * singleton is built.
     */
    public static long memTotalMb = 1024 * 2;
    // 计算得出 这个值在大内存设备上 会适当放大
    public static float bitmapScale = 1.2f;


    /**
     * Callbacks chosen by MaskStep.kind in undo and redo: erase for kind 1, restore for kind 2,
     * reverse for kind 3. The callback for any popped kind must be set.
     */
    public StampEraserHelper.ActionHandler restoreListener;
    public StampEraserHelper.ActionHandler eraseListener;
    public StampEraserHelper.ActionHandler reverseListener;

    /**
     * Upper bound on undoStack size, enforced by doErase and restoreStroke. The constructor
     * overwrites the 10.
     */
    public static int maxUndoSteps = 10;

    // created after the static defaults so the constructor's values are kept
    public static StampEraserHelper instance = new StampEraserHelper();

    /**
     * Session size in pixels as given to init; the mask bitmap has the same size.
     */
    public int width;
    public int height;

    /**
     * -1 means no texture. sourceTexture is shared and survives trimming of old undo records.
     */
    public int sourceTexture = -1;
    /**
     * -1 means no texture. release deletes the result texture and resets it to -1.
     */
    public int resultTexture = -1;
    public int previousTexture = -1;
    public FrameBuffer previousBuffer = null;
    public int maskTexture = -1;


    /**
     * Index 0 is the oldest record and is the one dropped when the stack is full; the top is the
     * newest.
     */
    public Stack<MaskStep> undoStack = new Stack<>();
    public Stack<MaskStep> redoStack = new Stack<>();


    /**
     * A null bitmap returns early and leaves the previous session state as it was. Otherwise a w
     * by h mask is created and painted black; w and h must be positive or Bitmap.createBitmap
     * throws.
     */
    public void init(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return;
        }
        this.sourceBitmap = bitmap;
        width = w;
        height = h;
        maskBitmap=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(maskBitmap);
        Paint paint=new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.BLACK);
        canvas.drawRect(new Rect(0,0,w,h),paint);
        canvas.save();
    }

    /**
     * The record moves to undoStack before its handler runs. A kind other than 1, 2 or 3 is moved
     * with no callback and no toast.
     */
    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.show(R.string.No_more_redos);
            return;
        }
        MaskStep pop = redoStack.pop();
        undoStack.push(pop);
        switch (pop.kind) {
            case 1:
                eraseListener.apply(pop);
                ToastUtil.showMessage(formatTitle(R.string.Redo, R.string.Erase));
                break;
            case 2:
                restoreListener.apply(pop);
                ToastUtil.showMessage(formatTitle(R.string.Redo, R.string.Restore));
                break;
            case 3:
                reverseListener.apply(pop);
                ToastUtil.showMessage(formatTitle(R.string.Redo, R.string.Reverse));
                break;

        }
        Log.e("StampEraserHelper", "redo: undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * Mirrors redo: the record goes to redoStack first, then its handler's revert rolls it back.
     */
    public void undo() {
        if (undoStack.isEmpty()) {
            ToastUtil.show(R.string.No_more_undos);
            return;
        }
        MaskStep pop = undoStack.pop();
        redoStack.push(pop);
//                回滚操作
        switch (pop.kind) {
            case 1:
                eraseListener.revert(pop);
                ToastUtil.showMessage(formatTitle(R.string.Undo, R.string.Erase));
                break;
            case 2:
                restoreListener.revert(pop);
                ToastUtil.showMessage(formatTitle(R.string.Undo, R.string.Restore));
                break;
            case 3:
                reverseListener.revert(pop);
                ToastUtil.showMessage(formatTitle(R.string.Undo, R.string.Reverse));
                break;
        }
        Log.e("StampEraserHelper", "undo: undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    private String formatTitle(int resId1, int resId2) {
        return MyApplication.appContext.getString(resId1) + ": " + MyApplication.appContext.getString(resId2);
    }

    /**
     * Issues GLES20 calls, so it must run on a thread with the GL context current. Frees buffers
     * and textures of every record in both stacks, recycles both bitmaps and deletes sourceTexture and
     * resultTexture.
     */
    public void release() {
        Log.e("橡皮擦", "release: ");
        // 2 清除所有的重做
        while (!redoStack.isEmpty()) {
            // A record may own a from and a to frame buffer and texture, and all four are freed
            // here; -1 means no texture.
            MaskStep pop = redoStack.pop();
            if (pop.from != null) {
                pop.from.release();
                pop.from = null;
            }
            if (pop.fromIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{pop.fromIndex}, 0);
            }
            if (pop.to != null) {
                pop.to.release();
                pop.to = null;
            }
            if (pop.toIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{pop.toIndex}, 0);
            }
        }


        // 1 清除所有的撤销
        while (!undoStack.isEmpty()) {
            MaskStep pop = undoStack.pop();
            if (pop.from != null) {
                pop.from.release();
                pop.from = null;
            }
            if (pop.fromIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{pop.fromIndex}, 0);
            }
            if (pop.to != null) {
                pop.to.release();
                pop.to = null;
            }
            if (pop.toIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{pop.toIndex}, 0);
            }
        }

        // Each bitmap is recycled only if it is still live, so a second call to release does not
        // recycle it again.
        if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            this.sourceBitmap.recycle();
            this.sourceBitmap = null;
        }
        if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
            this.maskBitmap.recycle();
            this.maskBitmap = null;
        }
        OpenGlUtils.deleteTextures(new int[]{sourceTexture, resultTexture});


        // Resets the ids to -1 so the next session starts with no textures recorded.
        sourceTexture = -1;
        resultTexture = -1;
        maskTexture = -1;
    }

    /**
     * Frees the to texture and to buffer of a record that is dropped from the bottom of the stack.
     * The to texture is kept when it is the shared sourceTexture.
     */
    private void releaseAction(MaskStep action) {
        if (action == null) {
            return;
        }
        if( action.toIndex != sourceTexture) {
            //   不要释放掉 始终存在的纹理
            GLES20.glDeleteTextures(1, new int[]{action.toIndex}, 0);
        }
        if (action.to != null) {
            action.to.release();
            action.to = null;
        }
    }

    /**
     * Drops the redo branch after a new stroke. For each record it frees the from buffer and the
     * from texture.
     */
    private void releaseRedoStack() {
        while (!redoStack.isEmpty()) {
            MaskStep pop = redoStack.pop();
            if (pop.from != null) {
                pop.from.release();
            }
            if (pop.fromIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{pop.fromIndex}, 0);
            }
        }
    }


    /**
     * Pushes with a bound. At maxUndoSteps the oldest record is removed first, so with a limit of
     * 8 and 8 records the stack is still 8 after the push. The redo branch is then freed, since a
     * new stroke makes it unreachable.
     */
    public void doErase(FrameBuffer from, FrameBuffer to, int fromIndex, int toIndex) {
        Log.e("StampEraserHelper", "doErase: " + fromIndex + ", " + toIndex);
        // 4 清理undo的头部
        if (undoStack.size() >= StampEraserHelper.maxUndoSteps) {
            MaskStep first = undoStack.get(0);
            // Stack is a Vector, so remove(Object) drops the first element equal to the bottom
            // record just read.
            undoStack.remove(first);
            releaseAction(first);
        }
        // 3 生成新的记录
        MaskEraseStep step = new MaskEraseStep(from, to, fromIndex, toIndex);
        // 新增
        undoStack.add(step);
        releaseRedoStack();
        // 5 清除所有的重做
        Log.e("StampEraserHelper", "doErase: undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * Same bounded push as doErase, but it records a MaskRestoreStep.
     */
    public void restoreStroke(FrameBuffer from, FrameBuffer to, int fromIndex, int toIndex) {
        Log.e("StampEraserHelper", "doRestore: " + fromIndex + ", " + toIndex);
        // 4 清理undo的头部
        if (undoStack.size() >= StampEraserHelper.maxUndoSteps) {
            MaskStep first = undoStack.get(0);
            undoStack.remove(first);
            releaseAction(first);
        }
        // 3 生成新的记录
        MaskRestoreStep step = new MaskRestoreStep(from, to, fromIndex, toIndex);
        // 新增
        undoStack.add(step);
        releaseRedoStack();
        // 5 清除所有的重做
        Log.e("StampEraserHelper", "doRestore: undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }


    /**
     * Implemented by the editor: apply replays a record on redo, and revert rolls it back on undo.
     */
    public interface ActionHandler {
        void apply(MaskStep step);

        void revert(MaskStep step);
    }
}
