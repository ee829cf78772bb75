/*
 * Keeps the collage screen's edit history as two stacks of operation records behind one static
 * instance. Screen code calls an add method after each edit. Undo and redo move the newest record
 * from one stack to the other, then give it to the registered listener, which applies it. The
 * stacks hold plain Object, so dispatch picks the listener method with an instanceof chain.
 */
package prilaren.com.pack.operate.collage;

import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.collage.CollageBackground;
import prilaren.com.pack.bean.collage.CollageFrame;
import prilaren.com.pack.bean.collage.CollageLayer;
import prilaren.com.pack.bean.collage.CollageLayout;
import prilaren.com.pack.util.ToastUtil;

/**
 * Undo/redo history of the collage screen. Each add* records one operation and ends the redo
 * branch; undo and redo hand the operation to operateListener with isUndo true or false.
 */
public class CollageOperateManager {
    /**
     * Created eagerly, and the private constructor makes this the only instance, so all callers
     * share one history.
     */
    public static CollageOperateManager instance = new CollageOperateManager();

    /**
     * When this is null, undo and redo still move records between the stacks, but nothing is
     * applied.
     */
    public OperateListener operateListener;

    /**
     * The top of undoStack is the latest recorded or redone edit; the top of redoStack is the
     * latest undone one.
     */
    private final Stack<Object> undoStack = new Stack<>();
    private final Stack<Object> redoStack = new Stack<>();

    private CollageOperateManager() {
    }

    /**
     * Package-private helper that the operate classes use to copy layouts with a null check.
     */
    static CollageLayout copy(CollageLayout layout) {
        return layout == null ? null : new CollageLayout(layout);
    }

    /**
     * Clearing redo ensures a redo applies only onto the state its record was made against, after
     * a fresh edit.
     */
    private void add(Object operate) {
        undoStack.push(operate);
        redoStack.clear();
    }

    public void addImagesOperate(ArrayList<String> imagePaths, ArrayList<Integer> indices, CollageLayout oldLayout,
                                 CollageLayout newLayout) {
        add(new AddImagesOperate(imagePaths, indices, oldLayout, newLayout));
    }

    public void addImagePathOperate(CollageLayer layer, String oldPath, String newPath) {
        // Only the layer id is stored, so layer must not be null; the listener has to find the
        // layer by id later.
        add(new ImagePathOperate(layer.id, oldPath, newPath));
    }

    public void addLayoutOperate(CollageLayer layer, String imagePath, CollageLayout oldLayout, CollageLayout newLayout) {
        add(new LayoutOperate(layer.id, imagePath, oldLayout, newLayout));
    }

    public void addFlipRotateOperate(CollageLayer layer, FlipRotateOperate.TransformState oldState,
                                     FlipRotateOperate.TransformState newState) {
        add(new FlipRotateOperate(layer.id, oldState, newState));
    }

    public void addBackgroundOperate(CollageBackground oldBackground, CollageBackground newBackground) {
        add(new BackgroundOperate(oldBackground, newBackground));
    }

    public void addFrameOperate(CollageFrame oldFrame, CollageFrame newFrame) {
        add(new FrameOperate(oldFrame, newFrame));
    }

    public void addCanvasSizeOperate(CanvasSize oldSize, CanvasSize newSize) {
        add(new CanvasSizeOperate(oldSize, newSize));
    }

    public void addLayoutReplaceOperate(CollageLayout oldLayout, CollageLayout newLayout) {
        add(new LayoutReplaceOperate(oldLayout, newLayout));
    }

    public void addResizeOperate(CollageLayer layer, List<LayerListOperate.LayerInfo> oldStates,
                                 List<LayerListOperate.LayerInfo> newStates) {
        // The lists are stored as passed and are not copied; getLayerInfos builds a new list for
        // each snapshot.
        add(new LayerListOperate(oldStates, newStates));
    }

    public void addMatrixOperate(CollageLayer layer, Matrix oldMatrix, Matrix newMatrix) {
        add(new MatrixOperate(layer.id, oldMatrix, newMatrix));
    }

    public void addSwapOperate(CollageLayer first, CollageLayer second, Matrix firstMatrix, Matrix secondMatrix) {
        // LayerSwapOperate copies both matrices, so the caller can keep changing its own matrices
        // afterwards.
        add(new LayerSwapOperate(first.id, second.id, firstMatrix, secondMatrix));
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    /**
     * With undo [A, B] and redo empty: B is popped, redo becomes [B], and the listener gets B with
     * isUndo true.
     */
    public void undo() {
        // If the stack is empty, a toast is shown and neither stack changes.
        if (undoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_undos);
            return;
        }
        Object operate = undoStack.pop();
        redoStack.push(operate);
        dispatch(operate, true);
    }

    /**
     * This mirrors undo, so an undo followed by a redo returns both stacks to how they were.
     */
    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_redos);
            return;
        }
        Object operate = redoStack.pop();
        undoStack.push(operate);
        dispatch(operate, false);
    }

    private void dispatch(Object o, boolean isUndo) {
        // Reading the field once means the null check and the call use the same listener.
        OperateListener l = operateListener;
        if (l == null) return;
        // No shown record class extends another, so the order of the checks does not change which
        // branch runs.
        if (o instanceof LayerListOperate) l.onLayerListOperate((LayerListOperate) o, isUndo);
        else if (o instanceof MatrixOperate) l.onMatrixOperate((MatrixOperate) o, isUndo);
        else if (o instanceof LayerSwapOperate) l.onLayerSwapOperate((LayerSwapOperate) o, isUndo);
        else if (o instanceof LayoutOperate) l.onLayoutOperate((LayoutOperate) o, isUndo);
        else if (o instanceof AddImagesOperate) l.onAddImagesOperate((AddImagesOperate) o, isUndo);
        else if (o instanceof LayoutReplaceOperate) l.onLayoutReplaceOperate((LayoutReplaceOperate) o, isUndo);
        else if (o instanceof FrameOperate) l.onFrameOperate((FrameOperate) o, isUndo);
        else if (o instanceof FlipRotateOperate) l.onFlipRotateOperate((FlipRotateOperate) o, isUndo);
        else if (o instanceof BackgroundOperate) l.onBackgroundOperate((BackgroundOperate) o, isUndo);
        else if (o instanceof CanvasSizeOperate) l.onCanvasSizeOperate((CanvasSizeOperate) o, isUndo);
        else if (o instanceof ImagePathOperate) l.onImagePathOperate((ImagePathOperate) o, isUndo);
    }

    /**
     * isUndo is true on undo and false on redo; the record holds both old and new state for the
     * implementer to choose from.
     */
    public interface OperateListener {
        void onLayerListOperate(@NonNull LayerListOperate o, boolean isUndo);

        void onMatrixOperate(@NonNull MatrixOperate o, boolean isUndo);

        void onLayerSwapOperate(@NonNull LayerSwapOperate o, boolean isUndo);

        void onLayoutOperate(@NonNull LayoutOperate o, boolean isUndo);

        void onAddImagesOperate(@NonNull AddImagesOperate o, boolean isUndo);

        void onLayoutReplaceOperate(@NonNull LayoutReplaceOperate o, boolean isUndo);

        void onFrameOperate(@NonNull FrameOperate o, boolean isUndo);

        void onFlipRotateOperate(@NonNull FlipRotateOperate o, boolean isUndo);

        void onBackgroundOperate(@NonNull BackgroundOperate o, boolean isUndo);

        void onCanvasSizeOperate(@NonNull CanvasSizeOperate o, boolean isUndo);

        void onImagePathOperate(@NonNull ImagePathOperate o, boolean isUndo);
    }
}
