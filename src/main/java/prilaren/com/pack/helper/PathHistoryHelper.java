/*
 * Records point paths as PointsData entries on an undo stack and replays them through three
 * listeners. addPath wraps a point list in a PointsPath and drops any redo history. Undo and redo
 * move the newest entry between the stacks, dispatch on its type to the cutout, auto or eraser
 * listener, and show a toast. No resources are freed here; clearHistory just empties both stacks.
 */
package prilaren.com.pack.helper;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.cerdillac.phototoom.R;

import java.util.List;
import java.util.Stack;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.points.model.PointsData;
import prilaren.com.pack.points.model.PointsPath;
import prilaren.com.pack.util.ToastUtil;

public class PathHistoryHelper {
    private static PathHistoryHelper instance = new PathHistoryHelper();

    public Bitmap originBitmap;
    public Bitmap resultBitmap;

    public Stack<PointsData> undoStack = new Stack<>();
    public Stack<PointsData> redoStack = new Stack<>();

    /**
     * Returns the eagerly created instance, recreating it only if the field is null.
     */
    public static PathHistoryHelper getInstance() {
        if (instance == null) {
            instance = new PathHistoryHelper();
        }

        return instance;
    }

    public void clearHistory() {
        undoStack.clear();
        redoStack.clear();
    }

    public void addPath(List<Point> points) {
        PointsData pointsData = new PointsPath(points);
        undoStack.add(pointsData);
        // A new path invalidates redone entries, so the redo stack is emptied.
        redoStack.clear();
    }

    private String getActionLabel(int action, int target) {
        return MyApplication.appContext.getString(action) + ": " + MyApplication.appContext.getString(target);
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            ToastUtil.showResource(R.string.No_more_undos);
            return;
        }

        // The entry moves to redo before the listener is called. Type 1 goes to cutoutListener, 2
        // to autoListener and 3 to eraserListener; other types get no callback or toast, and an
        // unset listener for a used type throws NullPointerException.
        PointsData data = undoStack.pop();
        redoStack.push(data);
        switch (data.type) {
            case 1:
                cutoutListener.undo(data);
                ToastUtil.showText(getActionLabel(R.string.Undo, R.string.Cutout));
                break;
            case 2:
                autoListener.undo(data);
                ToastUtil.showText(getActionLabel(R.string.Undo, R.string.Auto));
                break;
            case 3:
                eraserListener.undo(data);
                ToastUtil.showText(getActionLabel(R.string.Undo, R.string.Eraser));
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors undo, taking the newest redo entry back onto the undo stack.
     */
    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.showResource(R.string.No_more_redos);
            return;
        }

        PointsData data = redoStack.pop();
        undoStack.push(data);
        switch (data.type) {
            case 1:
                cutoutListener.redo(data);
                ToastUtil.showText(getActionLabel(R.string.Redo, R.string.Cutout));
                break;
            case 2:
                autoListener.redo(data);
                ToastUtil.showText(getActionLabel(R.string.Redo, R.string.Auto));
                break;
            case 3:
                eraserListener.redo(data);
                ToastUtil.showText(getActionLabel(R.string.Redo, R.string.Eraser));
                break;
            default:
                break;
        }
    }

    public PathActionListener cutoutListener;
    public PathActionListener autoListener;
    public PathActionListener eraserListener;

    /**
     * Each call gets the PointsData just moved between the stacks.
     */
    public interface PathActionListener {
        void undo(PointsData data);
        void redo(PointsData data);
    }
}
