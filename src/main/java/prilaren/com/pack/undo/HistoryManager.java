/*
 * Keeps a project's edit history as three stacks of operation objects and replays them through a
 * HistoryApplier callback. Each record method builds an operation for a layer, pushes it on the
 * undo stack and the applied stack, and empties the redo stack. undo and redo move operations
 * between the undo and redo stacks and hand the applier something to carry out. For image-type
 * operations that is the operation itself. For state-type operations it is the newest earlier
 * operation of the same type on the same layer. commit ends the current batch of applied
 * operations, either thinning it to the newest operation per layer and type or discarding it and
 * restoring the earlier states. Layer indexes come from the project given to setProject, and
 * applier must be set before undo, redo or commit run.
 */
package prilaren.com.pack.undo;

import android.util.LongSparseArray;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.bean.OperateImageBean;
import prilaren.com.pack.bean.OperatePositionBean;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.layers.TextLayer;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.view.StickerView;

public class HistoryManager {
    /**
     * Single shared instance; with the private constructor below, all callers share the same three
     * stacks, project and applier.
     */
    public static HistoryManager INSTANCE = new HistoryManager();

    /**
     * Operations that can be undone, newest on top. findAction scans it from the top to find the
     * state a layer had before the operation being undone or discarded.
     */
    private Stack<UndoOperate> undoStack = new Stack<>();
    /**
     * Operations undone with redo enabled, newest on top. Every record method empties it, so redo
     * only replays a chain of undos that no new edit has interrupted.
     */
    private Stack<UndoOperate> redoStack = new Stack<>();


    /**
     * Read only by indexOfLayer, to turn a layer into its position in project.layers.
     */
    private Project project;

    // 应用到图层上的历史记录
    private final Stack<UndoOperate> appliedStack = new Stack<>();

    /**
     * Performs every change that undo, redo and commit decide on. It is called without a null
     * check, so it must be assigned before any of them runs.
     */
    public HistoryApplier applier;

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private HistoryManager() {
    }

    /**
     * Switching the project drops all history, since recorded operations hold layer ids and
     * indexes taken from the previous project's layer list.
     */
    public void setProject(Project project) {
        this.project = project;

        clear();
    }

    /**
     * Returns null and records nothing when the view or its layer is null. The returned operation
     * is the same object now on the undo and applied stacks, so callers can keep it and later pass
     * it to undoTo.
     */
    public UndoOperate recordOpacity(StickerView stickerView) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer layer = stickerView.getLayer();

        OpacityOperate opacityOperate = new OpacityOperate(layer);

        // A new edit makes any pending redo chain meaningless, so the redo stack is emptied right
        // after the push.
        undoStack.add(opacityOperate);
        redoStack.clear();

        // Also tracked as applied, so that commit and undo(true) treat it as part of the current
        // batch.
        appliedStack.add(opacityOperate);

        return opacityOperate;
    }

    /**
     * Undo of a rotation restores the previous rotation on the layer; when there is none,
     * resolveAction falls back to the rotation held by the newest position operation.
     */
    public UndoOperate recordRotate(StickerView stickerView) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer layer = stickerView.getLayer();

        FlipRotateOperate operate = new FlipRotateOperate(layer);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * State-type record: undo applies the newest earlier adjust operation on the same layer id, or
     * a new one built from the layer id alone.
     */
    public UndoOperate recordAdjust(StickerView stickerView) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer layer = stickerView.getLayer();

        AdjustOperate operate = new AdjustOperate(layer);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Undo of a watercolor step applies the previous watercolor operation on the layer. Unlike
     * adjust, it leaves that operation's enabled flag as it is.
     */
    public UndoOperate recordWatercolor(StickerView stickerView) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer layer = stickerView.getLayer();

        WatercolorAction operate = new WatercolorAction(layer);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Undo and commit both resolve a glitch by layer id and type, so two glitch steps on one layer
     * restore each other in order.
     */
    public UndoOperate recordGlitch(StickerView stickerView) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer layer = stickerView.getLayer();

        GlitchAction operate = new GlitchAction(layer);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Same shape as recordWatercolor; undo and commit look up the previous double-exposure
     * operation on the layer.
     */
    public UndoOperate recordDoubleExposure(StickerView stickerView) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer layer = stickerView.getLayer();

        DoubleExposureAction operate = new DoubleExposureAction(layer);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Treated as type 6 in the switches; undo restores the newest earlier type-6 operation with
     * the same layer id.
     */
    public UndoOperate recordFilter(StickerView stickerView) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer layer = stickerView.getLayer();

        FilterAction operate = new FilterAction(layer);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * The filter is stored with the layer. Undo of this type passes the previous filter-layer
     * operation, or null when the layer has none, straight to the applier.
     */
    public UndoOperate recordFilterLayer(StickerView stickerView, Filter filter) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer layer = stickerView.getLayer();

        FilterLayerAction operate = new FilterLayerAction(layer, filter);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Image-type record. The given layer and the view's layer are stored separately with the
     * before and after image beans, and undo and redo pass this very operation to the applier,
     * only flipping enabled.
     */
    public UndoOperate recordBlur(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                  OperateImageBean targetBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        // The constructor takes the given layer first and the view's layer second.
        BlurOperate operate = new BlurOperate(layer, targetLayer, sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Same shape as recordBlur. Undo hands this operation, with enabled false, to applyDispersion.
     */
    public UndoOperate recordDispersion(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                        OperateImageBean targetBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        DispersionAction operate = new DispersionAction(layer, targetLayer, sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Same shape as recordBlur; nothing is resolved from earlier history on undo.
     */
    public UndoOperate recordColorSplash(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                         OperateImageBean targetBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        ColorSplashOperate operate = new ColorSplashOperate(layer, targetLayer, sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Both lists must be non-null, but empty lists are still recorded. Undo calls applySwap with
     * true and redo calls it with false.
     */
    public UndoOperate recordSwap(List<Layer> sourceLayer, List<Layer> targetLayer) {
        if (sourceLayer == null || targetLayer == null)
            return null;

        SwapAction operate = new SwapAction(sourceLayer, targetLayer);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }


    /**
     * Image-type record like recordBlur; redo and undo both call applyRetouch with this object.
     */
    public UndoOperate recordRetouch(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                     OperateImageBean targetBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        RetouchOperate operate = new RetouchOperate(layer, targetLayer, sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Art is the image-type record whose undo and redo also rewrite label, previewLayer and
     * artStyle from its target fields before applying.
     */
    public UndoOperate recordArt(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                 OperateImageBean targetBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        ArtStyleOperate operate = new ArtStyleOperate(layer, targetLayer, sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Same shape as recordBlur; the fill operation is replayed as recorded.
     */
    public UndoOperate recordFill(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                  OperateImageBean targetBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        FillAction operate = new FillAction(layer, targetLayer, sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Same shape as recordBlur for the stamp tool.
     */
    public UndoOperate recordStamp(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                   OperateImageBean targetBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        StampOperate operate = new StampOperate(layer, targetLayer, sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Same shape as recordBlur; undo sends this object to applyReshape after the toast.
     */
    public UndoOperate recordReshape(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                     OperateImageBean targetBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        ReshapeOperate operate = new ReshapeOperate(layer, targetLayer, sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Same shape as recordBlur for shadows.
     */
    public UndoOperate recordShadow(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                    OperateImageBean targetBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        ShadowOperate operate = new ShadowOperate(layer, targetLayer, sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Same shape as recordBlur for cutouts.
     */
    public UndoOperate recordCutout(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                    OperateImageBean targetBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        CutoutAction operate = new CutoutAction(layer, targetLayer, sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Same shape as recordBlur for outlines.
     */
    public UndoOperate recordOutline(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                     OperateImageBean targetBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        OutlineOperate operate = new OutlineOperate(layer, targetLayer, sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Records a merge with each source layer's index and the target's index, all read from the
     * current project. Example: project layer ids [4, 7, 9] and sources [layer 7, null, layer 9]
     * give indexes [1, 2], and a target with id 4 gives index 0.
     */
    public UndoOperate recordMergeLayers(List<Layer> sourceLayers, Layer targetLayer) {
        if (targetLayer == null || sourceLayers == null)
            return null;

        List<Integer> indexes = new ArrayList<>();
        for (Layer layer : sourceLayers) {
            if (layer == null)
                continue;

            // Null entries are skipped, so indexes can be shorter than sourceLayers. A layer
            // missing from the project gives 0, the same as the first layer.
            indexes.add(indexOfLayer(layer));
        }

        LayerListOperate operate = new LayerListOperate(sourceLayers, indexes, targetLayer,
                indexOfLayer(targetLayer));

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * State-type record; undo and a discarding commit restore the newest earlier blend on the same
     * layer.
     */
    public UndoOperate recordBlend(StickerView stickerView) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer layer = stickerView.getLayer();

        BlendOperate operate = new BlendOperate(layer);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Image-type record like recordBlur that also stores type on the operation.
     */
    public UndoOperate recordNeon(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                  OperateImageBean targetBean, int type) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        NeonOperate operate = new NeonOperate(layer, targetLayer, sourceBean, targetBean, type);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * State-type record; undo resolves the previous sky operation for the layer and leaves its
     * enabled flag unchanged.
     */
    public UndoOperate recordSky(StickerView stickerView) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer layer = stickerView.getLayer();

        SkyFilterOperate operate = new SkyFilterOperate(layer);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Same shape as recordBlur for aging.
     */
    public UndoOperate recordAging(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                   OperateImageBean targetBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        AgingOperate operate = new AgingOperate(layer, targetLayer, sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Same shape as recordBlur for feathering.
     */
    public UndoOperate recordFeather(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                     OperateImageBean targetBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        FeatherAction operate = new FeatherAction(layer, targetLayer, sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Keeps both position beans. Undo applies the newest earlier position operation on the layer.
     * If none exists, it builds one from this operation's layer and positionBean. Rotation undo
     * can also read the rotation kept here.
     */
    public UndoOperate recordPosition(StickerView stickerView, OperatePositionBean previousBean,
                                      OperatePositionBean currentBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer layer = stickerView.getLayer();

        PositionOperate operate = new PositionOperate(layer, previousBean, currentBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * The text layer argument and the view's layer are stored separately. Undo and redo switch
     * between them through sourceLayer and targetLayer and set label, caption and subtitle from
     * the stored paths.
     */
    public UndoOperate recordTextChange(StickerView stickerView, TextLayer layer, String previousPath,
                                        String currentPath, String previousSubTitlePath, String currentSubTitlePath) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        TextOperate operate = new TextOperate(layer, targetLayer, previousPath, currentPath, previousSubTitlePath,
                currentSubTitlePath);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Same shape as recordBlur; crop is replayed from its stored beans.
     */
    public UndoOperate recordCrop(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                  OperateImageBean targetBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        CropAction operate = new CropAction(layer, targetLayer, sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Same shape as recordBlur for perspective changes.
     */
    public UndoOperate recordPerspective(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                         OperateImageBean targetBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        PerspectiveOperate operate = new PerspectiveOperate(layer, targetLayer, sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Only the previous size is passed and no layer. Undo finds the size to restore through
     * resolveAction, using this operation's layerId and type.
     */
    public UndoOperate recordCanvasSize(CanvasSize previousCanvasSize) {
        if (previousCanvasSize == null)
            return null;

        CanvasSizeOperate operate = new CanvasSizeOperate(previousCanvasSize);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Same shape as recordBlur for the eraser.
     */
    public UndoOperate recordEraser(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                    OperateImageBean targetBean) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer targetLayer = stickerView.getLayer();

        EraserOperate operate = new EraserOperate(layer, targetLayer, sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * The stored index comes from project.layers. If the layer is not yet in that list, the index
     * recorded is 0.
     */
    public UndoOperate recordAddLayer(Layer layer) {
        if (layer == null)
            return null;

        LayerIndexOperate operate = new LayerIndexOperate(layer, indexOfLayer(layer));

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * View variant of recordAddLayer, with the same null rules for the view and its layer.
     */
    public UndoOperate recordAddLayerView(StickerView stickerView) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer layer = stickerView.getLayer();

        return recordAddLayer(layer);
    }

    /**
     * The index must be read while the layer is still in project.layers; after removal
     * indexOfLayer would return 0.
     */
    public UndoOperate recordDeleteLayer(StickerView stickerView) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        Layer layer = stickerView.getLayer();

        DeleteLayerAction operate = new DeleteLayerAction(layer, indexOfLayer(layer));

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * There is no null check here, so stickerView must be non-null because its layer is read
     * directly. The view's layer and the given layer become the two sides that undo and redo show.
     */
    public UndoOperate recordLayerMove(StickerView stickerView, Layer layer, OperateImageBean sourceBean,
                                       OperateImageBean targetBean) {
        LayerPairOperate operate = new LayerPairOperate(layer, stickerView.getLayer(), sourceBean, targetBean);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * Shortcut for recordLayerChangeAt with postApply false.
     */
    public UndoOperate recordLayerChange(Layer sourceLayer, Layer targetLayer, OperateImageBean src,
                                         OperateImageBean dst) {
        return recordLayerChangeAt(sourceLayer, targetLayer, src, dst, false);
    }

    public UndoOperate recordLayerChangeAt(Layer sourceLayer, Layer targetLayer, OperateImageBean src,
                                           OperateImageBean dst, boolean postApply) {
        // Only sourceLayer is checked; targetLayer may be null and is stored as given.
        if (sourceLayer == null)
            return null;

        // The constructor receives targetLayer before sourceLayer.
        LayerChangeOperate operate = new LayerChangeOperate(targetLayer, sourceLayer, src, dst, postApply);

        undoStack.add(operate);
        redoStack.clear();

        appliedStack.add(operate);

        return operate;
    }

    /**
     * View variant with postApply false.
     */
    public UndoOperate recordLayerChangeView(StickerView stickerView, Layer targetLayer, OperateImageBean src,
                                             OperateImageBean dst) {
        return recordLayerChangeViewAt(stickerView, targetLayer, src, dst, false);
    }

    /**
     * Uses the view's layer as the source layer; returns null when the view or its layer is null.
     */
    public UndoOperate recordLayerChangeViewAt(StickerView stickerView, Layer targetLayer, OperateImageBean src,
                                               OperateImageBean dst, boolean postApply) {
        if (stickerView == null || stickerView.getLayer() == null)
            return null;

        return recordLayerChangeAt(stickerView.getLayer(), targetLayer, src, dst, postApply);
    }

    /**
     * Empties all history; setProject calls this.
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
        appliedStack.clear();
    }

    /**
     * Keeps the undo stack but ends the current batch. Afterwards undo(true) reports no more undos
     * and commit has nothing to process until something new is recorded or redone.
     */
    public void clearRedoAndApplied() {
        redoStack.clear();
        appliedStack.clear();
    }

    /**
     * Rewrites every stored operation that refers to oldId so that findAction, commit grouping and
     * applier calls keep matching the layer under its new id. An operation on both undoStack and
     * appliedStack is one object, so the later pass finds it already changed.
     */
    public void remapLayerId(long oldId, long newId) {
        replaceLayerId(undoStack, oldId, newId);
        replaceLayerId(redoStack, oldId, newId);
        replaceLayerId(appliedStack, oldId, newId);
    }

    /**
     * Accepts any list, and Stack qualifies. The loop only changes entries in place, so its
     * direction does not affect the result.
     */
    public void replaceLayerId(List<UndoOperate> stack, long oldId, long newId) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            UndoOperate op = stack.get(i);
            if (op.layerId == oldId) {
                op.layerId = newId;
            }
        }
    }

    /**
     * Shows a toast, allows undoing layer adds and deletes, and keeps the operation for redo. With
     * applyLayer true it refuses once the current batch is used up.
     */
    public UndoOperate undo(boolean applyLayer) {
        return undoInternal(applyLayer, true, true, true);
    }

    public UndoOperate redo() {
        // An empty redo stack only shows a toast, and no stack changes.
        if (redoStack.isEmpty()) {
            ToastUtil.showToast(R.string.No_more_redos);
            return null;
        }

        // The redone operation goes back on the undo stack and into the current batch, so
        // undo(true) and commit see it again.
        UndoOperate operate = redoStack.pop();

        // 同时保存到undo
        undoStack.push(operate);
        appliedStack.add(operate);

        // Marks the operation active again; undo sets it to false.
        operate.enabled = true;

        // Dispatch by type code. Each case casts to the class recorded for that code, so a code
        // must always belong to that class. A code with no case only moves the operation between
        // stacks.
        switch (operate.type) {
            case 9:
                LayerIndexOperate addOperate = (LayerIndexOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Add_A_Layers));

                // Redo of an add hands over the recorded operation with its stored index, while
                // undo builds a fresh one from the layer id alone.
                applier.applyAddLayer(addOperate);
                break;
            case 10:
                // Redo of a delete hands the applier a fresh operation built from the layer id
                // alone, while undo hands over the recorded one with its index.
                DeleteLayerAction deleteOperate = new DeleteLayerAction(operate.layerId);

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Delete_A_Layers));

                applier.applyDeleteLayer(deleteOperate);
                break;
            case 2:
                BlendOperate blendOperate = (BlendOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Blend) + " " + blendOperate.blend.name);

                applier.applyBlend(blendOperate);
                break;
            case 6:
                FilterAction filterOperate = (FilterAction) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Filter) + " " + filterOperate.filter.tag);

                applier.applyFilter(filterOperate);
                break;
            case 28:
                FilterLayerAction filterLayerOperate = (FilterLayerAction) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Filter));

                applier.applyFilterLayer(filterLayerOperate);
                break;
            case 26:
                SkyFilterOperate skyOperate = (SkyFilterOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Sky) + " " + skyOperate.skyFilter.title);

                applier.applySky(skyOperate);
                break;
            case 7:
                GlitchAction glitchOperate = (GlitchAction) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Glitch) + " " + glitchOperate.glitch.title);

                applier.applyGlitch(glitchOperate);
                break;
            case 29:
                DoubleExposureAction deOperate = (DoubleExposureAction) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Double_Exposure) + " " + deOperate.effect.getLocalizedName());

                applier.applyDoubleExposure(deOperate);
                break;
            case 18:
                WatercolorAction watercolorOperate = (WatercolorAction) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Watercolor)+ " " + watercolorOperate.effect.name);

                applier.applyWatercolor(watercolorOperate);
                break;
            case 8:
                AdjustOperate adjustOperate = (AdjustOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Adjust));

                applier.applyAdjust(adjustOperate);
                break;
            case 5:
                OpacityOperate opacityOperate = (OpacityOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Opacity));

                applier.applyOpacity(opacityOperate);
                break;
            case 3:
                FlipRotateOperate rotateOperate = (FlipRotateOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Rotate));

                applier.applyRotate(rotateOperate);
                break;
            case 30:
                BlurOperate blurOperate = (BlurOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Blur));

                applier.applyBlur(blurOperate);
                break;
            case 31:
                DispersionAction dispersionOperate = (DispersionAction) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Dispersion));

                applier.applyDispersion(dispersionOperate);
                break;
            case 32:
                ColorSplashOperate colorSplashOperate = (ColorSplashOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Color_Splash));

                applier.applyColorSplash(colorSplashOperate);
                break;
            case 36:
                SwapAction swapOperate = (SwapAction) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Swap));

                // false here and true on undo; the flag is the only difference between the two
                // directions for a swap.
                applier.applySwap(swapOperate, false);
                break;
            case 34:
                RetouchOperate retouchOperate = (RetouchOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Retouch));

                applier.applyRetouch(retouchOperate);
                break;
            case 19:
                ArtStyleOperate artOperate = (ArtStyleOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Art) + " " + artOperate.targetArtStyle.displayName);

                // Display fields are pointed at the target side before applying, the same way undo
                // prepares the earlier art operation it restores.
                artOperate.label = artOperate.targetName;
                artOperate.previewLayer = artOperate.targetLayer;
                artOperate.artStyle = artOperate.targetArtStyle;

                applier.applyArt(artOperate);
                break;
            case 22:
                FillAction fillOperate = (FillAction) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Fill));

                applier.applyFill(fillOperate);
                break;
            case 25:
                StampOperate stampOperate = (StampOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Stamp));

                applier.applyStamp(stampOperate);
                break;
            case 15:
                ReshapeOperate reshapeOperate = (ReshapeOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Reshape));

                applier.applyReshape(reshapeOperate);
                break;
            case 21:
                ShadowOperate shadowOperate = (ShadowOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Shadow));

                applier.applyShadow(shadowOperate);
                break;
            case 23:
                CutoutAction cutoutOperate = (CutoutAction) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Cutout));

                applier.applyCutout(cutoutOperate);
                break;
            case 20:
                OutlineOperate outlineOperate = (OutlineOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Outline));

                applier.applyOutline(outlineOperate);
                break;
            case 16:
                LayerListOperate mergeListOperate = (LayerListOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Merge_Layers));

                applier.applyMerge(mergeListOperate);
                break;
            case 38:
                NeonOperate neonOperate = (NeonOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Neon));

                applier.applyNeon(neonOperate);
                break;
            case 27:
                AgingOperate agingOperate = (AgingOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Aging));

                applier.applyAging(agingOperate);
                break;
            case 24:
                FeatherAction featherOperate = (FeatherAction) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Feather));

                applier.applyFeather(featherOperate);
                break;
            case 12:
                PositionOperate positionOperate = (PositionOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Position));

                applier.applyPosition(positionOperate);
                break;
            case 11:
                LayerPairOperate moveOperate = (LayerPairOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Change_Layer));

                // Redo shows the target side; undo sets the same two fields from the source side.
                moveOperate.label = moveOperate.targetName;
                moveOperate.previewLayer = moveOperate.targetLayer;

                applier.applyLayerMove(moveOperate);
                break;
            case 4:
                LayerChangeOperate layerOperate = (LayerChangeOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Change_Layer));

                applier.applyLayerChange(layerOperate);
                break;
            case 13:
                TextOperate textOperate = (TextOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Change_Layer));

                // label and caption both take secondPath and subtitle is cleared. Undo instead
                // uses firstPath, thirdPath and fourthPath with the source layer.
                textOperate.label = textOperate.secondPath;
                textOperate.textLayer = textOperate.targetLayer;
                textOperate.caption = textOperate.secondPath;
                textOperate.subtitle = null;

                applier.applyTextChange(textOperate);
                break;
            case 1:
                CropAction cropOperate = (CropAction) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Crop));

                applier.applyCrop(cropOperate);
                break;
            case 33:
                PerspectiveOperate perspectiveOperate = (PerspectiveOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Perspective));

                applier.applyPerspective(perspectiveOperate);
                break;
            case 17:
                // resolveAction scans the undo stack, which now holds this operation on top, for
                // the newest canvas-size operation with the same layer id.
                UndoOperate canvasOperate = resolveAction(operate);

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Canvas_Size));

                if (canvasOperate == null)
                    canvasOperate = new CanvasSizeOperate();

                canvasOperate.enabled = true;

                applier.applyCanvasSize((CanvasSizeOperate) canvasOperate);
                break;
            case 14:
                EraserOperate eraserOperate = (EraserOperate) operate;

                ToastUtil.showMessage(actionLabel(R.string.Redo, R.string.Eraser));

                applier.applyEraser(eraserOperate);
                break;
        }

        return operate;
    }

    /**
     * Pops the latest operation and reverts it.
     *
     * @param applyLayer       only undo while operations since the last commit remain
     * @param showToast        show a message for the undone operation
     * @param applyLayerChange allow undoing the adding or deleting of a layer
     * @param enbleRedo        keep the operation for redo
     */
    public UndoOperate undoInternal(boolean applyLayer, boolean showToast, boolean applyLayerChange, boolean enbleRedo) {
        // An empty undo stack ends here without touching any stack.
        if (undoStack.isEmpty()) {
            if (showToast) ToastUtil.showToast(R.string.No_more_undos);
            return null;
        }
        // With applyLayer, undo is limited to the current batch. appliedStack is emptied by
        // commit, clear and clearRedoAndApplied, so history from before those calls stays
        // untouched.
        if (applyLayer && appliedStack.isEmpty()) {
            if (showToast) ToastUtil.showToast(R.string.No_more_undos);
            return null;
        }

        UndoOperate operate = undoStack.pop();
        // Adding and deleting layers are only undone when applyLayerChange is set. Otherwise the
        // operation is pushed back unchanged and the call reports no more undos, so repeated calls
        // stop at that operation. Merges are not held back by this check.
        if (!applyLayerChange && (operate instanceof LayerIndexOperate || operate instanceof DeleteLayerAction)){
            undoStack.push(operate);
            if (showToast) ToastUtil.showToast(R.string.No_more_undos);
            return null;
        }


        // Without enbleRedo, the popped operation leaves history for good.
        if (enbleRedo)
            redoStack.push(operate);

        // remove deletes one occurrence; if the operation was already committed out of the batch,
        // this changes nothing.
        appliedStack.remove(operate);

        operate.enabled = false;

        UndoOperate resolved;

        switch (operate.type) {
            case 9:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Add_A_Layers));

                // Undo of an add passes a new operation built from the layer id alone, so the
                // applier gets no stored index.
                LayerIndexOperate addOperate = new LayerIndexOperate(operate.layerId);
                applier.applyAddLayer(addOperate);
                break;
            case 10:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Delete_A_Layers));

                DeleteLayerAction deleteOperate = (DeleteLayerAction) operate;
                applier.applyDeleteLayer(deleteOperate);
                break;
            case 2:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Blend) + " " + ((BlendOperate) operate).blend.name);

                // State-type undo: the popped operation is no longer on the undo stack, so this
                // returns the newest earlier blend on the same layer, which is the state to return
                // to. Example: with stack [blend A on layer 5, blend B on layer 5], undoing B
                // resolves A. With no earlier blend, a new operation from the layer id alone is
                // applied.
                resolved = resolveAction(operate);

                BlendOperate blendOperate = resolved == null ? new BlendOperate(operate.layerId)
                        : (BlendOperate) resolved;
                // This also sets enabled to false on the resolved operation, which still sits on
                // the undo stack.
                blendOperate.enabled = false;

                applier.applyBlend(blendOperate);
                break;
            case 6:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Filter) + " " + ((FilterAction) operate).filter.tag);

                resolved = resolveAction(operate);

                FilterAction filterOperate = resolved == null ? new FilterAction(operate.layerId)
                        : (FilterAction) resolved;
                filterOperate.enabled = false;

                applier.applyFilter(filterOperate);
                break;
            case 28:
                Filter filter = ((FilterLayerAction) operate).filter;
                // The toast is skipped when the recorded filter is null.
                if (showToast && filter != null) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Filter) + " " + filter.tag);

                resolved = resolveAction(operate);

                // There is no fallback here, so applyFilterLayer receives null when the layer has
                // no earlier filter-layer operation.
                FilterLayerAction filterLayerOperate = (FilterLayerAction) resolved;

                applier.applyFilterLayer(filterLayerOperate);
                break;
            case 26:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Sky) + " " + ((SkyFilterOperate) operate).skyFilter.title);

                resolved = resolveAction(operate);

                // Unlike blend and filter, enabled is left as it is on the sky operation passed to
                // the applier; watercolor and double exposure below do the same.
                SkyFilterOperate skyOperate = resolved == null ? new SkyFilterOperate(operate.layerId)
                        : (SkyFilterOperate) resolved;

                applier.applySky(skyOperate);
                break;
            case 7:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Glitch) + " " + ((GlitchAction) operate).glitch.title);

                resolved = resolveAction(operate);

                GlitchAction glitchOperate = resolved == null ? new GlitchAction(operate.layerId)
                        : (GlitchAction) resolved;
                glitchOperate.enabled = false;

                applier.applyGlitch(glitchOperate);
                break;
            case 29:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Double_Exposure) + " " + ((DoubleExposureAction) operate).effect.getLocalizedName());

                resolved = resolveAction(operate);

                DoubleExposureAction deOperate = resolved == null ? new DoubleExposureAction(operate.layerId)
                        : (DoubleExposureAction) resolved;

                applier.applyDoubleExposure(deOperate);
                break;
            case 18:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Watercolor) + " " + ((WatercolorAction) operate).effect.name);

                resolved = resolveAction(operate);

                WatercolorAction watercolorOperate = resolved == null ? new WatercolorAction(operate.layerId)
                        : (WatercolorAction) resolved;

                applier.applyWatercolor(watercolorOperate);
                break;
            case 8:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Adjust));

                resolved = resolveAction(operate);

                AdjustOperate adjustOperate = resolved == null ? new AdjustOperate(operate.layerId)
                        : (AdjustOperate) resolved;
                adjustOperate.enabled = false;

                applier.applyAdjust(adjustOperate);
                break;
            case 3:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Rotate));

                resolved = resolveAction(operate);

                // When no earlier rotation exists, resolveAction may return a new
                // FlipRotateOperate carrying the rotation of the newest position operation on the
                // layer.
                FlipRotateOperate rotateOperate = resolved == null ? new FlipRotateOperate(operate.layerId)
                        : (FlipRotateOperate) resolved;
                rotateOperate.enabled = false;

                applier.applyRotate(rotateOperate);
                break;
            case 5:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Opacity));

                resolved = resolveAction(operate);

                OpacityOperate opacityOperate = resolved == null ? new OpacityOperate(operate.layerId)
                        : (OpacityOperate) resolved;
                opacityOperate.enabled = false;

                applier.applyOpacity(opacityOperate);
                break;
            case 30:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Blur));

                // Image-type undo: the recorded operation itself goes to the applier with enabled
                // now false. It carries both the source and target beans, and redo passes the same
                // object with enabled true.
                BlurOperate blurOperate = (BlurOperate) operate;
                applier.applyBlur(blurOperate);
                break;
            case 31:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Dispersion));

                DispersionAction dispersionOperate = (DispersionAction) operate;

                applier.applyDispersion(dispersionOperate);
                break;
            case 32:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Color_Splash));

                ColorSplashOperate colorSplashOperate = (ColorSplashOperate) operate;

                applier.applyColorSplash(colorSplashOperate);
                break;
            case 36:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Swap));

                SwapAction swapOperate = (SwapAction) operate;

                // true on undo, false on redo.
                applier.applySwap(swapOperate, true);
                break;
            case 34:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Retouch));

                RetouchOperate retouchOperate = (RetouchOperate) operate;
                applier.applyRetouch(retouchOperate);
                break;
            case 19:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Art) + " " + ((ArtStyleOperate) operate).targetArtStyle.displayName);

                resolved = resolveAction(operate);

                ArtStyleOperate artOperate;
                // Only a resolved earlier art step gets its display fields set from its target
                // values; a new operation from the layer id is applied as built.
                if (resolved != null) {
                    artOperate = (ArtStyleOperate) resolved;

                    artOperate.label = artOperate.targetName;
                    artOperate.previewLayer = artOperate.targetLayer;
                    artOperate.artStyle = artOperate.targetArtStyle;
                } else {
                    artOperate = new ArtStyleOperate(operate.layerId);
                }

                applier.applyArt(artOperate);
                break;
            case 22:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Fill));

                FillAction fillOperate = (FillAction) operate;
                applier.applyFill(fillOperate);
                break;
            case 25:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Stamp));

                StampOperate stampOperate = (StampOperate) operate;
                applier.applyStamp(stampOperate);
                break;
            case 15:
                ReshapeOperate reshapeOperate = (ReshapeOperate) operate;

                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Reshape));

                applier.applyReshape(reshapeOperate);
                break;
            case 21:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Shadow));

                ShadowOperate shadowOperate = (ShadowOperate) operate;
                applier.applyShadow(shadowOperate);
                break;
            case 23:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Cutout));

                CutoutAction cutoutOperate = (CutoutAction) operate;
                applier.applyCutout(cutoutOperate);
                break;
            case 20:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Outline));

                OutlineOperate outlineOperate = (OutlineOperate) operate;
                applier.applyOutline(outlineOperate);
                break;
            case 16:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Merge_Layers));

                LayerListOperate mergeListOperate = (LayerListOperate) operate;
                applier.applyMerge(mergeListOperate);
                break;
            case 38:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Neon));

                NeonOperate neonOperate = (NeonOperate) operate;
                applier.applyNeon(neonOperate);
                break;
            case 27:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Aging));

                AgingOperate agingOperate = (AgingOperate) operate;
                applier.applyAging(agingOperate);
                break;
            case 24:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Feather));

                FeatherAction featherOperate = (FeatherAction) operate;
                applier.applyFeather(featherOperate);
                break;
            case 12:
                // The lookup runs before the toast. With no earlier position, the new operation
                // uses this operation's positionBean for both of its beans.
                resolved = resolveAction(operate);

                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Position));

                PositionOperate positionOperate = resolved == null
                        ? new PositionOperate(((PositionOperate) operate).layer,
                        ((PositionOperate) operate).positionBean, ((PositionOperate) operate).positionBean)
                        : (PositionOperate) resolved;
                positionOperate.enabled = false;

                applier.applyPosition(positionOperate);
                break;
            case 11:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Change_Layer));

                LayerPairOperate moveOperate = (LayerPairOperate) operate;
                // Undo shows the source side of the pair; redo switches the same fields to the
                // target side.
                moveOperate.label = moveOperate.sourceName;
                moveOperate.previewLayer = moveOperate.sourceLayer;

                applier.applyLayerMove(moveOperate);
                break;
            case 4:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Change_Layer));

                LayerChangeOperate layerOperate = (LayerChangeOperate) operate;
                applier.applyLayerChange(layerOperate);
                break;
            case 13:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Change_Layer));

                TextOperate textOperate = (TextOperate) operate;

                // Undo restores the source layer with firstPath as label, thirdPath as caption and
                // fourthPath as subtitle.
                textOperate.label = textOperate.firstPath;
                textOperate.textLayer = textOperate.sourceLayer;
                textOperate.subtitle = textOperate.fourthPath;
                textOperate.caption = textOperate.thirdPath;

                applier.applyTextChange(textOperate);
                break;
            case 1:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Crop));

                CropAction cropOperate = (CropAction) operate;
                applier.applyCrop(cropOperate);
                break;
            case 33:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Perspective));

                PerspectiveOperate perspectiveOperate = (PerspectiveOperate) operate;
                applier.applyPerspective(perspectiveOperate);
                break;
            case 17:
                resolved = resolveAction(operate);
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Canvas_Size));

                // With no earlier canvas-size operation, a new operation with no arguments is
                // applied instead.
                if (resolved == null)
                    resolved = new CanvasSizeOperate();
                resolved.enabled = false;

                applier.applyCanvasSize((CanvasSizeOperate) resolved);
                break;
            case 14:
                if (showToast) ToastUtil.showMessage(actionLabel(R.string.Undo, R.string.Eraser));

                EraserOperate eraserOperate = (EraserOperate) operate;
                applier.applyEraser(eraserOperate);
                break;
        }

        // Returns the popped operation, not the resolved one that was applied; undoTo and undoAll
        // compare against this identity.
        return operate;
    }


    /**
     * Finds the operation whose state should be shown after undoing or discarding operate: the
     * newest one on the undo stack with the same layer id and type. For a rotation with no match,
     * it wraps the rotation of the newest position operation on that layer in a new
     * FlipRotateOperate that is on no stack.
     */
    private UndoOperate resolveAction(UndoOperate operate) {
        UndoOperate resolved = findAction(operate.layerId, operate.type);
        // a rotation may also have been recorded by a position operation (type 12)
        if (resolved == null && operate.type == 3) {
            UndoOperate pos = findAction(operate.layerId, 12);
            if (pos != null) {
                resolved = new FlipRotateOperate(operate.layerId);
                ((FlipRotateOperate) resolved).rotation = ((PositionOperate) pos).rotation;
                return resolved;
            }
        }
        return resolved;
    }

    /**
     * Scans from the top so the newest match wins; returns null when no operation matches both the
     * layer id and the type.
     */
    private UndoOperate findAction(long layerId, int operateType) {
        for (int i = undoStack.size() - 1; i >= 0; i--) {
            UndoOperate operate = undoStack.get(i);
            if (operate.layerId != layerId)
                continue;

            if (operate.type == operateType) {
                return operate;
            }
        }

        return null;
    }

    /**
     * Linear search by id in project.layers. Example: ids [5, 8, 3] give 1 for a layer with id 8,
     * while id 9, a null layer or an unset project all give 0.
     */
    private int indexOfLayer(Layer layer) {
        if (layer != null && project != null && project.layers != null) {
            for (int i = 0; i < project.layers.size(); i++) {
                if (project.layers.get(i).id == layer.id) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Each pass calls undoInternal with applyLayerChange true, so every call pops one operation
     * and the loop always ends with an empty undo stack. The flag passed in decides whether those
     * operations go to the redo stack. Returns the oldest operation undone, or null when nothing
     * was on the stack.
     */
    public UndoOperate undoAll(boolean applyLayerChange) {
        UndoOperate operate = null;
        while (!undoStack.empty()) {
            operate = undoInternal(false, false, true, applyLayerChange);
        }

        return operate;
    }

    /**
     * Undoes until given operations are gone, handling entries from last to first. Example: stack
     * [A, B, C, D] and lastOps [B, D]: D is undone first, then C and B, leaving [A] and returning
     * B. Entries no longer on the stack are skipped.
     */
    public UndoOperate undoTo(@NonNull UndoOperate[] lastOps, boolean applyLayerChange) {
        UndoOperate operate = null;
        for (int i = lastOps.length - 1; i >= 0; i--) {
            if (lastOps[i] == null)
                continue;

            // contains compares with equals, while the stop test below compares identity.
            if (undoStack.contains(lastOps[i])) {
                while (!undoStack.empty()) {
                    operate = undoInternal(false, false, true, applyLayerChange);

                    // The loop stops right after the wanted operation itself has been undone, so
                    // it is included; if it never comes up, the whole stack is undone.
                    if (operate == lastOps[i])
                        break;
                }
            }
        }

        return operate;
    }

    /**
     * Joins the action and name resource strings with ": " for the toasts, using the application
     * context held by MyApplication.
     */
    private String actionLabel(int actionRes, int nameRes) {
        return MyApplication.appContext.getString(actionRes) + ": "
                + MyApplication.appContext.getString(nameRes);
    }

    /**
     * Ends the current batch. With applyLayerChange it keeps only the newest applied operation per
     * layer and type in history. Without it, it drops the whole batch from history and reapplies
     * the earlier state for the state types listed in the switch.
     */
    public void commit(boolean applyLayerChange) {
        List<UndoOperate> validList = new ArrayList<>();

        if (appliedStack.size() > 0) {
            // Outer key is the layer id and inner key is the type code.
            LongSparseArray<SparseArray<UndoOperate>> validOperates = new LongSparseArray<>();

            // Walking from the newest end keeps only the most recent applied operation for each
            // layer and type. Example: applied [opacity a on layer 1, blur c on layer 2, opacity b
            // on layer 1] visits b, c, a and keeps b and c, while a is skipped.
            for (int i = appliedStack.size() - 1; i >= 0; i--) {
                UndoOperate operate = appliedStack.get(i);

                SparseArray<UndoOperate> array = validOperates.get(operate.layerId);
                if (array == null) {
                    array = new SparseArray<>();
                    array.append(operate.type, operate);
                    validOperates.append(operate.layerId, array);
                } else {
                    UndoOperate exist = array.get(operate.type);
                    if (exist == null) {
                        array.append(operate.type, operate);
                    }
                }
            }

            // Both sparse arrays keep their keys in ascending order, so validList is ordered by
            // layer id and then type code, not by time.
            for (int i = 0; i < validOperates.size(); i++) {
                SparseArray<UndoOperate> array = validOperates.valueAt(i);
                for (int j = 0; j < array.size(); j++) {
                    validList.add(array.valueAt(j));
                }
            }
        }

        if (applyLayerChange) {
            // After this, appliedStack holds only the superseded operations, and those are then
            // dropped from undo and redo. In the example, a leaves history while b and c stay
            // undoable.
            appliedStack.removeAll(validList);

            undoStack.removeAll(appliedStack);
            redoStack.removeAll(appliedStack);
        } else {
            // Every applied operation leaves history here. The newest operation still on the undo
            // stack for each layer and type is therefore the one from before the batch, and
            // resolveAction below finds it.
            undoStack.removeAll(appliedStack);
            redoStack.removeAll(appliedStack);

            for (int i = 0; i < validList.size(); i++) {
                UndoOperate operate = validList.get(i);
                UndoOperate resolved;

                // Only these state types are reapplied with enabled false. Other operations in
                // validList, such as image-type ones, get no applier call in this branch.
                switch (operate.type) {
                    case 2: // blend
                        resolved = resolveAction(operate);

                        BlendOperate blendOperate = resolved == null
                                ? new BlendOperate(operate.layerId) : (BlendOperate) resolved;
                        blendOperate.enabled = false;

                        applier.applyBlend(blendOperate);
                        break;
                    case 17: // canvas size
                        resolved = resolveAction(operate);

                        if (resolved == null)
                            resolved = new CanvasSizeOperate();
                        resolved.enabled = false;

                        applier.applyCanvasSize((CanvasSizeOperate) resolved);
                        break;
                    case 3: // rotate
                        resolved = resolveAction(operate);

                        FlipRotateOperate rotateOperate = resolved == null
                                ? new FlipRotateOperate(operate.layerId) : (FlipRotateOperate) resolved;
                        rotateOperate.enabled = false;

                        applier.applyRotate(rotateOperate);
                        break;
                    case 8: // adjust
                        resolved = resolveAction(operate);

                        AdjustOperate adjustOperate = resolved == null
                                ? new AdjustOperate(operate.layerId) : (AdjustOperate) resolved;
                        adjustOperate.enabled = false;

                        applier.applyAdjust(adjustOperate);
                        break;
                    case 5: // opacity
                        resolved = resolveAction(operate);

                        OpacityOperate opacityOperate = resolved == null
                                ? new OpacityOperate(operate.layerId) : (OpacityOperate) resolved;
                        opacityOperate.enabled = false;

                        applier.applyOpacity(opacityOperate);
                        break;
                    case 7: // glitch
                        resolved = resolveAction(operate);

                        GlitchAction glitchOperate = resolved == null
                                ? new GlitchAction(operate.layerId) : (GlitchAction) resolved;
                        glitchOperate.enabled = false;

                        applier.applyGlitch(glitchOperate);
                        break;
                    case 6: // filter
                        resolved = resolveAction(operate);

                        FilterAction filterOperate = resolved == null
                                ? new FilterAction(operate.layerId) : (FilterAction) resolved;
                        filterOperate.enabled = false;

                        applier.applyFilter(filterOperate);
                        break;
                    case 28: // filter layer
                        resolved = resolveAction(operate);

                        // There is no fallback, so this may pass null when the layer had no
                        // filter-layer operation before the batch.
                        FilterLayerAction filterLayerOperate = (FilterLayerAction) resolved;

                        applier.applyFilterLayer(filterLayerOperate);
                        break;
                    case 18: // watercolor
                        resolved = resolveAction(operate);

                        WatercolorAction watercolorOperate = resolved == null ? new WatercolorAction(operate.layerId) : (WatercolorAction)resolved;

                        applier.applyWatercolor(watercolorOperate);
                        break;
                    case 29: // double exposure
                        resolved = resolveAction(operate);

                        DoubleExposureAction deOperate = resolved == null ? new DoubleExposureAction(operate.layerId) : (DoubleExposureAction)resolved;

                        applier.applyDoubleExposure(deOperate);
                        break;
                    case 19: // art
                        resolved = resolveAction(operate);

                        ArtStyleOperate artOperate;
                        if (resolved != null) {
                            artOperate = (ArtStyleOperate) resolved;

                            artOperate.label = artOperate.targetName;
                            artOperate.previewLayer = artOperate.targetLayer;
                            artOperate.artStyle = artOperate.targetArtStyle;
                        } else {
                            artOperate = new ArtStyleOperate(operate.layerId);
                        }

                        applier.applyArt(artOperate);
                        break;
                    case 26: // sky
                        resolved = resolveAction(operate);

                        SkyFilterOperate skyOperate = resolved == null ? new SkyFilterOperate(operate.layerId) : (SkyFilterOperate) resolved;

                        applier.applySky(skyOperate);
                        break;
                }
            }
        }

        // Both paths end the batch: redo is no longer possible and the next batch starts empty.
        redoStack.clear();
        appliedStack.clear();
    }

    /**
     * Receives each operation HistoryManager decides to carry out. HistoryManager sets enabled to
     * true before every redo call and to false before most undo calls, and for some types it also
     * sets display fields before the call.
     */
    public interface HistoryApplier {

        /**
         * Receives the recorded operation on redo of an add, and one built from the layer id alone
         * on undo of an add.
         */
        void applyAddLayer(LayerIndexOperate layerOperate);

        /**
         * Receives the recorded operation on undo of a delete, and one built from the layer id
         * alone on redo of a delete.
         */
        void applyDeleteLayer(DeleteLayerAction deleteOperate);

        void applyBlend(BlendOperate undoOperate);

        void applyFilter(FilterAction undoOperate);

        /**
         * May receive null from undo or commit when no earlier filter-layer operation exists for
         * the layer.
         */
        void applyFilterLayer(FilterLayerAction undoOperate);

        void applySky(SkyFilterOperate undoOperate);

        void applyGlitch(GlitchAction undoOperate);

        void applyDoubleExposure(DoubleExposureAction undoOperate);

        void applyWatercolor(WatercolorAction undoOperate);

        void applyAdjust(AdjustOperate undoOperate);

        void applyOpacity(OpacityOperate undoOperate);

        /**
         * May receive a FlipRotateOperate built from a position operation's rotation, as well as
         * recorded ones.
         */
        void applyRotate(FlipRotateOperate undoOperate);

        void applyDispersion(DispersionAction undoOperate);

        void applyColorSplash(ColorSplashOperate undoOperate);

        void applyBlur(BlurOperate undoOperate);

        /**
         * The flag is true when called from undo and false when called from redo.
         */
        void applySwap(SwapAction undoOperate, boolean applyLayerChange);

        void applyRetouch(RetouchOperate undoOperate);

        /**
         * label, previewLayer and artStyle are set from the target fields before a resolved or
         * redone operation arrives here.
         */
        void applyArt(ArtStyleOperate undoOperate);

        void applyFill(FillAction undoOperate);

        void applyStamp(StampOperate undoOperate);

        void applyFeather(FeatherAction undoOperate);

        void applyAging(AgingOperate undoOperate);

        void applyNeon(NeonOperate undoOperate);

        void applyEraser(EraserOperate undoOperate);

        void applyMerge(LayerListOperate undoOperate);

        void applyCrop(CropAction undoOperate);

        void applyReshape(ReshapeOperate reshapeOperate);

        /**
         * label and previewLayer are set to the source side on undo and to the target side on redo
         * before the call.
         */
        void applyLayerMove(LayerPairOperate undoOperate);

        void applyLayerChange(LayerChangeOperate undoOperate);

        /**
         * label, textLayer, caption and subtitle are set before each call; on redo subtitle is
         * null.
         */
        void applyTextChange(TextOperate undoOperate);

        void applyShadow(ShadowOperate undoOperate);

        void applyCutout(CutoutAction undoOperate);

        void applyOutline(OutlineOperate undoOperate);

        /**
         * On undo it may receive a new operation whose two beans are the same positionBean.
         */
        void applyPosition(PositionOperate undoOperate);

        void applyPerspective(PerspectiveOperate undoOperate);

        /**
         * May receive an operation built with no arguments when no earlier canvas-size operation
         * exists.
         */
        void applyCanvasSize(CanvasSizeOperate undoOperate);
    }
}
