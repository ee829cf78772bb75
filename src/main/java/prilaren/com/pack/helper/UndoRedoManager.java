/*
 * Keeps the history of blur and erase edits on two stacks of steps. Each record method builds one
 * kind of step, pushes it on the undo stack and empties the redo stack, so a new edit discards
 * whatever could have been redone. undo and redo move the top step to the other stack, pass it to
 * the listener registered for that step's type code, and show a toast naming the action. It also
 * holds three GL texture ids, where -1 means none, that releaseTextures deletes.
 */
package prilaren.com.pack.helper;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.cerdillac.phototoom.R;

import java.util.Stack;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.shape.model.PlainBlurStep;
import prilaren.com.pack.shape.model.ShapeBlurStep;
import prilaren.com.pack.shape.model.record.SmartBlurStep;
import prilaren.com.pack.shape.model.RadiusBlurStep;
import prilaren.com.pack.shape.model.NoBlurStep;
import prilaren.com.pack.shape.model.BlurHistoryStep;
import prilaren.com.pack.shape.model.ShapeTransform;
import prilaren.com.pack.shape.model.EraseStep;
import prilaren.com.pack.util.ToastUtil;

/**
 * 记录编辑操作步骤，用于撤销和重做
 */
public class UndoRedoManager {
    /**
     * Shared instance; the constructor is public, so callers that use a separate instance get a
     * separate history.
     */
    public static UndoRedoManager instance = new UndoRedoManager();
    public Stack<BlurHistoryStep> undoStack;
    public Stack<BlurHistoryStep> redoStack;
    public UndoRedoManager() {
        undoStack = new Stack<>();
        redoStack = new Stack<>();
    }

    /**
     * -1 marks an empty slot; releaseTextures deletes only ids that differ from -1 and then resets
     * them.
     */
    public int sourceTexture = -1;
    public int maskTexture = -1;
    public int blurTexture = -1;

    public void recordPlainBlurOperation(int mode, int oldIntensity, int newIntensity, int oldFade, int newFade, int oldSmooth, int newSmooth) {
        BlurHistoryStep data = new PlainBlurStep(mode, oldIntensity, newIntensity, oldFade, newFade, oldSmooth, newSmooth);
        undoStack.add(data);
        // Clearing redo here means that after undoing two steps and then recording a new edit,
        // those two steps can no longer be redone.
        redoStack.clear();
    }

    public void recordEraseOperation(String oldEraserPath, String newEraserPath){
        BlurHistoryStep data = new EraseStep(oldEraserPath, newEraserPath);
        undoStack.add(data);
        redoStack.clear();
    }

    public void recordNoBlurOperation(int mode, int oldIntensity, int newIntensity, int oldFade, int newFade,
                                 int oldSmooth, int newSmooth) {
        BlurHistoryStep data = new NoBlurStep(mode, oldIntensity, newIntensity, oldFade, newFade, oldSmooth, newSmooth);
        undoStack.add(data);
        redoStack.clear();
    }

    public void recordRadiusBlurOperation(int mode, int oldIntensity, int newIntensity, int oldFade,
                                    int newFade, int oldSmooth, int newSmooth, PointF oldCenter, PointF newCenter) {
        BlurHistoryStep data = new RadiusBlurStep(mode, oldIntensity, newIntensity, oldFade, newFade, oldSmooth, newSmooth, oldCenter, newCenter);
        undoStack.add(data);
        redoStack.clear();
    }

    public void recordShapeBlurOperation(int mode, int oldIntensity, int newIntensity, int oldFade, int newFade, int oldSmooth,
                                 int newSmooth, int oldShapeType, int newShapeType,boolean oldReverse, boolean newReverse,
                                 ShapeTransform oldTransform,ShapeTransform newTransform) {
        BlurHistoryStep data = new ShapeBlurStep(mode, oldIntensity, newIntensity, oldFade, newFade, oldSmooth, newSmooth,
                oldShapeType, newShapeType, oldReverse, newReverse, oldTransform,
                newTransform);
        undoStack.add(data);
        redoStack.clear();
    }

    public void recordSmartBlurOperation(int mode, int oldIntensity, int newIntensity, int oldFade, int newFade, int oldSmooth,
                                 int newSmooth) {
        BlurHistoryStep data = new SmartBlurStep(mode, oldIntensity, newIntensity, oldFade, newFade, oldSmooth, newSmooth);
        undoStack.add(data);
        redoStack.clear();
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            ToastUtil.showShort(R.string.No_more_undos);
            return;
        }

        // The step moves to the redo stack before its listener runs. Type codes choose the
        // listener: 5 erase, 4 shape, 3 smart, 0 no-blur, 2 radial and 1 plain, and 0 and 1 both
        // show the Blur label. Any other code still moves the step but applies nothing and shows
        // no toast.
        BlurHistoryStep undoData = undoStack.pop();
        redoStack.push(undoData);
        switch (undoData.type) {
            case 5:
                eraseListener.applyUndo(undoData);
                ToastUtil.showToast(getActionLabel(R.string.Undo, R.string.Erase));
                break;
            case 4:
                shapeBlurListener.applyUndo(undoData);
                ToastUtil.showToast(getActionLabel(R.string.Undo, R.string.Shape_Blur));
                break;
            case 3:
                smartBlurListener.applyUndo(undoData);
                ToastUtil.showToast(getActionLabel(R.string.Undo, R.string.Smart_Blur));
                break;
            case 0:
                noBlurListener.applyUndo(undoData);
                ToastUtil.showToast(getActionLabel(R.string.Undo, R.string.Blur));
                break;
            case 2:
                radialBlurListener.applyUndo(undoData);
                ToastUtil.showToast(getActionLabel(R.string.Undo, R.string.Radius_Blur));
                break;
            case 1:
                plainBlurListener.applyUndo(undoData);
                ToastUtil.showToast(getActionLabel(R.string.Undo, R.string.Blur));
                break;
        }

    }

    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.showShort(R.string.No_more_redos);
            return;
        }

        // Mirrors undo: the step returns to the undo stack and the same type code picks the
        // listener, which now gets applyRedo.
        BlurHistoryStep redoData = redoStack.pop();
        undoStack.push(redoData);
        switch (redoData.type) {
            case 5:
                eraseListener.applyRedo(redoData);
                ToastUtil.showToast(getActionLabel(R.string.Redo, R.string.Erase));
                break;
            case 4:
                shapeBlurListener.applyRedo(redoData);
                ToastUtil.showToast(getActionLabel(R.string.Redo, R.string.Shape_Blur));
                break;
            case 3:
                smartBlurListener.applyRedo(redoData);
                ToastUtil.showToast(getActionLabel(R.string.Redo, R.string.Smart_Blur));
                break;
            case 0:
                noBlurListener.applyRedo(redoData);
                ToastUtil.showToast(getActionLabel(R.string.Redo, R.string.Blur));
                break;
            case 2:
                radialBlurListener.applyRedo(redoData);
                ToastUtil.showToast(getActionLabel(R.string.Redo, R.string.Radius_Blur));
                break;
            case 1:
                plainBlurListener.applyRedo(redoData);
                ToastUtil.showToast(getActionLabel(R.string.Redo, R.string.Blur));
                break;
        }
    }

    private String getActionLabel(int undoRes, int actionRes) {
        // Joins the two localized strings with ": ", putting the Undo or Redo word first and the
        // tool name after it.
        return MyApplication.appContext.getString(undoRes) + ": " + MyApplication.appContext.getString(actionRes);
    }

    /**
     * Each listener must be set before undo or redo reaches a step of its type, since dispatch
     * calls it directly.
     */
    public UndoRedoListener eraseListener;
    public UndoRedoListener shapeBlurListener;
    public UndoRedoListener smartBlurListener;
    public UndoRedoListener noBlurListener;
    public UndoRedoListener radialBlurListener;
    public UndoRedoListener plainBlurListener;

    /**
     * Empties both stacks.
     */
    public void clear() {
        // Only the history is emptied; listeners and texture ids stay as they are.
        undoStack.clear();
        redoStack.clear();
    }

    /**
     * Each id is reset to -1 after deletion, so a second call deletes nothing. The GL calls need
     * the GL context that owns these textures to be current on the calling thread.
     */
    public void releaseTextures() {
        if (maskTexture != -1){
            GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
            maskTexture = -1;
        }
        if (blurTexture != -1){
            GLES20.glDeleteTextures(1, new int[]{blurTexture}, 0);
            blurTexture = -1;
        }
        if (sourceTexture != -1){
            GLES20.glDeleteTextures(1, new int[]{sourceTexture}, 0);
            sourceTexture = -1;
        }
    }

    /**
     * applyUndo receives the step being undone and applyRedo the step being reapplied, and the
     * listener chooses the old or new values it holds.
     */
    public interface UndoRedoListener {
        void applyRedo(BlurHistoryStep data);

        void applyUndo(BlurHistoryStep data);
    }
}
