/*
 * Keeps the undo and redo history for mask editing as GL textures and framebuffers, along with the
 * source bitmap and its mask, in one shared singleton. Callers record each finished edit with
 * doErase, doRestore or doReverse. These cap the undo stack and empty the redo stack. undo and
 * redo move a step between the two stacks and hand it to the listener registered for its kind,
 * which applies the change. The constructor sizes the history from device memory, and release
 * frees every step, bitmap and texture on the thread that owns the GL context.
 */
package prilaren.com.pack.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import com.cerdillac.phototoom.R;

import java.io.File;
import java.util.Stack;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.label.model.MaskStep;
import prilaren.com.pack.label.model.MaskEraseStep;
import prilaren.com.pack.label.model.MaskReverseStep;
import prilaren.com.pack.label.model.MaskRestoreStep;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.view.StickerView;

public class EraserHelper {
    /**
     * Created eagerly when the class is first touched, so the constructor's memory query reads
     * MyApplication.appContext at that moment.
     */
    public static EraserHelper INSTANCE = new EraserHelper();

    public int maskTexture = -1;
    public int textureId = -1;
    public int cacheTexture = -1;
    public Bitmap originalBitmap;
    public Bitmap maskBitmap;

    public FrameBuffer maskBuffer = null;
    public int pendingTexture = -1;


    public StickerView editView;
    public UndoListener eraseListener;
    public UndoListener reverseListener;
    public UndoListener restoreListener;
    /**
     * The oldest step sits at index 0 and the newest on top; the record methods evict from index 0
     * once the cap is reached.
     */
    public Stack<MaskStep> undoStack = new Stack<>();
    public Stack<MaskStep> redoStack = new Stack<>();


    /**
     * These defaults are overwritten by the constructor; maxUndoSteps caps undoStack, and
     * totalMemory holds the MemTotal reading in MB.
     */
    public int maxUndoSteps = 8;
    public long totalMemory = 2048;
    public float memoryScale = 2;

    private EraserHelper() {
        // A reading of zero or less is treated as unknown and gets the smallest history.
        long totalMem = FileUtils.getMemInfoMb(MyApplication.appContext, "MemTotal");

        // 根据不同内存初始化历史步骤数量和缩放系数
        if (totalMem <= 0) {
            // Each tier sits a little above a gigabyte mark: 3000 MB is below 4296 and gives 4
            // steps with scale 2, while 1800 MB gives 3 steps with scale 1.5.
            maxUndoSteps = 3;
            memoryScale = 2;
        } else if (totalMem < 2248) { // 2g
            maxUndoSteps = 3;
            memoryScale = 1.5f;
        } else if (totalMem < 4296) { // 4g
            maxUndoSteps = 4;
            memoryScale = 2;
        } else if (totalMem < 6344) { // 6g
            maxUndoSteps = 5;
            memoryScale = 2;
        } else {
            maxUndoSteps = 8;
            memoryScale = 2;
        }
        // 个别机型需要特殊处理
        try {
            // A match in DeviceModels.models forces 4 steps whatever tier was chosen, which can
            // raise the count from 3 or lower it from 5 or 8; any exception keeps the tier values.
            String model = Build.MODEL;
            for (int i = 0; i < DeviceModels.models.length; i++) {
                if (DeviceModels.models[i].equals(model)) {
                    maxUndoSteps = 4;
                    break;
                }
            }
        } catch (Exception e) {

        }
        // Stores the raw reading, so the value can be zero or below when MemTotal was not read.
        totalMemory = totalMem;
    }

    /**
     * Builds toast text such as the Undo string, then a colon and a space, then the Erase string.
     */
    private String getActionLabel(int action1, int action2) {
        return MyApplication.appContext.getString(action1) + ": "
                + MyApplication.appContext.getString(action2);
    }

    /**
     * Frees the result side of an evicted oldest step. Its toIndex texture is kept when it equals
     * maskTexture, so the mask texture currently in use stays valid.
     */
    private void releaseEntry(MaskStep step) {
        if (step == null) {
            return;
        }
        if (step.toIndex != maskTexture) {
            GLES20.glDeleteTextures(1, new int[]{step.toIndex}, 0);
        }
        if (step.to != null) {
            step.to.release();
            step.to = null;
        }
    }

    /**
     * Empties the redo stack, freeing each step's from framebuffer and its fromIndex texture; a
     * fromIndex of -1 means the step has no texture to delete.
     */
    private void clearRedoTextures() {
        MaskStep redo;
        while (!redoStack.isEmpty()) {
            redo = redoStack.pop();

            if (redo.from != null) {
                redo.from.release();
            }
            if (redo.fromIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{redo.fromIndex}, 0);
            }
        }
    }

    /**
     * Records a finished erase. When the stack already holds maxUndoSteps entries, the oldest is
     * evicted first: with a cap of 3 and three steps stored, the size stays 3 after the push. A
     * new edit then empties the redo stack, because those steps no longer follow from the current
     * mask.
     */
    public void doErase(FrameBuffer from, FrameBuffer to, int fromIndex, int toIndex) {
        Log.e("EraserHelper", "doErase: " + fromIndex + ", " + toIndex);
        if (undoStack.size() >= maxUndoSteps) {
            MaskStep remove = undoStack.get(0);
            undoStack.remove(remove);
            releaseEntry(remove);
        }

        MaskEraseStep step = new MaskEraseStep(from, to, fromIndex, toIndex);
        undoStack.add(step);

        clearRedoTextures();

        Log.e("EraserHelper", "doErase: undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * Same bookkeeping as doErase, storing a MaskRestoreStep.
     */
    public void doRestore(FrameBuffer from, FrameBuffer to, int fromIndex, int toIndex) {
        Log.e("EraserHelper", "doRestore: " + fromIndex + ", " + toIndex);
        if (undoStack.size() >= maxUndoSteps) {
            MaskStep remove = undoStack.get(0);
            undoStack.remove(remove);

            releaseEntry(remove);
        }

        MaskRestoreStep step = new MaskRestoreStep(from, to, fromIndex, toIndex);
        undoStack.add(step);

        clearRedoTextures();

        Log.e("EraserHelper", "doRestore: undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * Same bookkeeping as doErase, storing a MaskReverseStep.
     */
    public void doReverse(FrameBuffer from, FrameBuffer to, int fromIndex, int toIndex) {
        Log.e("EraserHelper", "doReverse: " + fromIndex + ", " + toIndex);
        if (undoStack.size() >= maxUndoSteps) {
            MaskStep remove = undoStack.get(0);
            undoStack.remove(remove);

            releaseEntry(remove);
        }

        MaskReverseStep step = new MaskReverseStep(from, to, fromIndex, toIndex);
        undoStack.add(step);

        clearRedoTextures();

        Log.e("EraserHelper", "doReverse: undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * A null bitmap returns without changing any state. Otherwise the bitmap is kept, and the
     * layer's saved mask file is decoded if it exists. Any exception while reading it, including
     * one caused by editView not being set, is logged and falls through to a new mask.
     */
    public void init(Bitmap bitmap, long layerId) {

        if(bitmap==null){
            return;
        }
        this.originalBitmap = bitmap;

        // 尝试读取该图层已保存的橡皮擦掩膜图片
        try {
            String eraserPath = editView.getLayer().getEraserHandleImage(layerId);
            File maskFile = new File(eraserPath);
            if (maskFile.exists()) {
                maskBitmap = BitmapFactory.decodeFile(eraserPath);
                Log.e("EraserHelper", "init: 解析橡皮擦文件图片");
            }
        } catch (Exception e) {
            Log.e("EraserHelper", "init: 解析橡皮擦文件出错:" + e.getMessage());
        }

        // 新建一个掩膜
        if (maskBitmap == null || maskBitmap.getWidth() <= 0) {
            Log.e("EraserHelper", "init: 重新创建了橡皮擦");
            // A new mask is an opaque black bitmap the same size as the original; it is also made
            // when decodeFile returned null for the saved file.
            maskBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(maskBitmap);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.BLACK);
            Rect rect = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
            canvas.drawRect(rect, paint);
            canvas.save();
        }
    }

    /**
     * The step moves back onto the undo stack before the listener runs, so the listener sees both
     * stacks already updated. Kinds 1, 2 and 3 go to the erase, restore and reverse listeners; any
     * other kind only moves the step.
     */
    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_redos);
            return;
        }

        MaskStep step = redoStack.pop();
        undoStack.push(step);

        switch (step.kind) {
            case 1:
                eraseListener.redo(step);

                ToastUtil.show(getActionLabel(R.string.Redo, R.string.Erase));
                break;
            case 2:
                restoreListener.redo(step);

                ToastUtil.show(getActionLabel(R.string.Redo, R.string.Restore));
                break;
            case 3:
                reverseListener.redo(step);

                ToastUtil.show(getActionLabel(R.string.Redo, R.string.Reverse));

                break;
        }

        Log.e("EraserHelper", "redo: undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * Frees both sides of every step on both stacks, recycles both bitmaps, and deletes
     * maskTexture and textureId. GLES20 calls act on the context that is current on the calling
     * thread, which is why the log asks for the GL thread. The ids are reset to -1 and the bitmaps
     * to null, so a later init builds a fresh mask.
     */
    public void release() {

        Log.e("橡皮擦", "release: " + Thread.currentThread().getName() + ",在GL线程销毁,否则内存不会被正常回收");


        while (!redoStack.isEmpty()) {

            MaskStep temp = redoStack.pop();

            if (temp.from != null) {
                temp.from.release();
                temp.from = null;
            }
            if (temp.fromIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{temp.fromIndex}, 0);
            }
            if (temp.to != null) {
                temp.to.release();
                temp.to = null;
            }
            if (temp.toIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{temp.toIndex}, 0);
            }
        }
        while (!undoStack.isEmpty()) {
            MaskStep temp = undoStack.pop();
            if (temp.from != null) {
                temp.from.release();
                temp.from = null;
            }
            if (temp.fromIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{temp.fromIndex}, 0);
            }
            if (temp.to != null) {
                temp.to.release();
                temp.to = null;
            }
            if (temp.toIndex != -1) {
                GLES20.glDeleteTextures(1, new int[]{temp.toIndex}, 0);
            }
        }


        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }

        originalBitmap = null;
        maskBitmap = null;


        OpenGlUtils.deleteTextures(new int[]{maskTexture, textureId});
        maskTexture = -1;
        textureId = -1;

        pendingTexture = -1;

    }

    /**
     * Mirror of redo: pops the newest undo step and pushes it onto the redo stack, then the
     * listener for its kind reverts the mask and a toast such as Undo: Erase is shown. An empty
     * stack only shows a toast.
     */
    public void undo() {
        if (undoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_undos);
            return;
        }

        MaskStep step = undoStack.pop();
        redoStack.push(step);

        switch (step.kind) {
            case 1:
                eraseListener.undo(step);

                ToastUtil.show(getActionLabel(R.string.Undo, R.string.Erase));
                break;
            case 2:
                restoreListener.undo(step);

                ToastUtil.show(getActionLabel(R.string.Undo, R.string.Restore));
                break;
            case 3:
                reverseListener.undo(step);

                ToastUtil.show(getActionLabel(R.string.Undo, R.string.Reverse));
                break;
        }

        Log.e("EraserHelper", "undo: undos=" + undoStack.size() + ",redos =" + redoStack.size());
    }

    /**
     * Implemented by the editing code for each kind of step; it receives the step after the step
     * has already moved between the stacks.
     */
    public interface UndoListener {
        void redo(MaskStep step);

        void undo(MaskStep step);
    }

}
