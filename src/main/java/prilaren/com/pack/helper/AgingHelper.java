/*
 * Supports the aging (wrinkle) edit as a singleton. It loads the item catalogue from a bundled
 * JSON config, finds each item's texture in assets or at a file path, parses its vertex list and
 * shows previews with Glide. Each edit is recorded as an AgingAction on an undo stack. undo and
 * redo move actions between the two stacks and hand each one to the registered listener.
 * prepareFaces turns each face's landmarks into 65 normalized points, which collectFacePoints
 * later joins into one array. reset clears the history and the face data.
 */
package prilaren.com.pack.helper;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cerdillac.phototoom.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.bean.face.AgingItem;
import prilaren.com.pack.bean.face.FaceInfoBean;
import prilaren.com.pack.undo.record.aging.AgingAction;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.ToastUtil;

/**
 * 皱纹处理助手
 */
public class AgingHelper {

    /**
     * Catalogue parsed from the config file. loadItems clears and refills this same list rather
     * than replacing it.
     */
    private List<AgingItem> items;

    private static AgingHelper instance = new AgingHelper();

    /**
     * The static field is already set when the class loads, so this branch only runs if it was
     * cleared. Its constructor reads the catalogue from assets again.
     */
    public static AgingHelper getInstance() {
        if (instance == null) {
            instance = new AgingHelper();
        }
        return instance;
    }


    private AgingHelper() {
        loadItems();
    }

    /**
     * Receives each action as undo or redo pops it, before the action moves to the other stack.
     */
    public UndoRedoListener listener;
    /**
     * Newest action is on top. recordAction pushes here, undo pops from here and redo pushes back.
     */
    public Stack<AgingAction> undoStack = new Stack<>();
    public Stack<AgingAction> redoStack = new Stack<>();

    public DoneCallback callback;

    /**
     * The list last passed to prepareFaces, held by reference. reset clears it in place, which
     * also empties the caller's list.
     */
    public List<FaceInfoBean> faceInfoList;
    /**
     * One bean per face in faceInfoList. Each holds 130 floats: 65 x,y pairs divided by the
     * picture size.
     */
    public List<FaceInfoBean> faceBeans;

    /**
     * Stores the old and new item with their scale and intensity, so the listener can replay the
     * action either way. Clearing redoStack means any new edit discards the undone branch.
     */
    public void recordAction(AgingItem before, AgingItem after,float beforeScale,float beforeIntensity,float afterScale,float afterIntensity) {
        AgingAction action = new AgingAction(before, after, beforeScale, beforeIntensity, afterScale, afterIntensity);
        undoStack.add(action);
        redoStack.clear();
    }

    /**
     * Reloads only when items is null. Otherwise it returns the live list, so callers see later
     * refills.
     */
    public List<AgingItem> getItems() {
        if (items == null) {
            loadItems();
        }
        return items;
    }


    /**
     * Picks the decoder from resolveSourceType. Type 1 decodes the bundled texture asset, type 2
     * decodes the file at getImagePath with 800 and 1080 as the size arguments, and any other type
     * returns null.
     */
    public Bitmap loadBitmap(AgingItem item) {
        int type = resolveSourceType(item);
        if (type == 1) {
            return BitmapUtil.decodeAsset("aging/texture/" + item.texture);
        } else if (type == 2) {
            return BitmapUtil.decodeFile(item.getImagePath(), 800, 1080);
        } else {
            return null;
        }
    }

    /**
     * Reads the asset named by item.vertices as a JSON array of objects with x and y fields and
     * keeps their order. If closing the stream fails, the error is only printed and parsing goes
     * on with the text already read.
     */
    public PointF[] loadVertices(AgingItem item) {
        InputStream inputStream = AssetUtil.ConfigFiles.openAsset("aging/vertices/" + item.vertices);
        String vtString = FileUtils.readStreamToString(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // For example, a file holding [{"x":0.1,"y":0.2}] gives an array of one PointF(0.1, 0.2).
        JSONArray jsonArray1 = JSON.parseArray(vtString);
        PointF[] result = new PointF[jsonArray1.size()];
        for (int i2 = 0; i2 < jsonArray1.size(); ++i2) {
            JSONObject jsonObject = jsonArray1.getJSONObject(i2);
            PointF point = new PointF();
            point.x = jsonObject.getFloat("x");
            point.y = jsonObject.getFloat("y");
            result[i2] = point;
        }
        return result;
    }

    /**
     * 1 为内置纹理
     * 2 为sd卡路径
     */
    public int resolveSourceType(AgingItem item) {
        // An item whose name equals the localized Normal string is always type 1, without checking
        // assets or files.
        if (item.name.equals(MyApplication.appContext.getString(R.string.Normal))) {
            return 1;
        }
        // Probes the asset. If it opens, it is closed at once and type 1 is returned; if it is
        // missing, the exception is swallowed and the file check runs next.
        try {
            InputStream inputStream = AssetUtil.ConfigFiles.openAsset("aging/texture/" + item.texture);
            if (inputStream != null) {
                inputStream.close();
                return 1;
            }
        } catch (Exception e) {
        }

        // Only reached when no asset opened. An existing file at getImagePath gives type 2.
        File file = new File(item.getImagePath());
        if (file.exists()) {
            return 2;
        }

        // Neither source was found, so loadBitmap returns null for this item.
        return 0;
    }

    /**
     * Synchronized so two reloads cannot interleave their clear and add calls on the shared list.
     * Any failure, such as a missing file or bad JSON, is swallowed and leaves only the items
     * added before it, possibly none.
     */
    public synchronized void loadItems() {
        try {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.clear();
            InputStream inStream = AssetUtil.ConfigFiles.openAsset("config/cfg_aging_categories.json");
            String jsonStr = com.prilaren.utils.FileUtils.readString(inStream);
            inStream.close();

            JSONArray jsonArray = JSON.parseArray(jsonStr);
            // Only the first category object is read. Its items array supplies every AgingItem,
            // each mapped from JSON by fastjson.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            JSONArray jsonArray1 = jsonObject.getJSONArray("items");

            for (int i = 0; i < jsonArray1.size(); i++) {
                jsonObject = jsonArray1.getJSONObject(i);
                AgingItem agingItem = jsonObject.toJavaObject(AgingItem.class);
                items.add(agingItem);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Glide loads the preview from the app's assets through the android_asset file URL and ties
     * the request to the view.
     */
    public void loadPreview(AgingItem item, ImageView imageView) {
        Glide.with(imageView)
                .load("file:///android_asset/aging/preview/" + item.preview)
                .into(imageView);
    }

    /**
     * Joins two string resources, for example Undo and Aging, as "first: second" for the toast
     * text.
     */
    private String formatTitle(int format, int content) {
        return MyApplication.appContext.getString(format) + ": " + MyApplication.appContext.getString(content);
    }

    public interface UndoRedoListener {
        void onUndo(AgingAction action);

        void onRedo(AgingAction action);
    }

    public interface DoneCallback {
        void onDone();
    }

    /**
     * No null check on listener, so it must be set before undo or redo is called.
     */
    public void undo() {
        // With an empty history this only shows a toast; the stacks and the listener are not
        // touched.
        if (undoStack.isEmpty()) {
            ToastUtil.show(R.string.No_more_undos);
            return;
        }
        AgingAction pop = undoStack.pop();
        // The listener reverts the edit before the action is pushed to redoStack. If the listener
        // throws, the action is in neither stack.
        listener.onUndo(pop);
        redoStack.push(pop);
        ToastUtil.showMessage(formatTitle(R.string.Undo, R.string.Aging));
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            ToastUtil.show(R.string.No_more_redos);
            return;
        }
        AgingAction pop = redoStack.pop();
        // The same order as undo: the listener reapplies the action first, then it goes back onto
        // undoStack.
        listener.onRedo(pop);
        undoStack.push(pop);
        ToastUtil.showMessage(formatTitle(R.string.Redo, R.string.Aging));
    }

    /**
     * Clears the history and face lists in place. The item catalogue and the listener are kept.
     */
    public void reset() {
        if (redoStack != null) {
            redoStack.clear();
        }
        if (undoStack != null) {
            undoStack.clear();
        }
        if (faceInfoList != null) {
            faceInfoList.clear();
        }
        if (faceBeans != null) {
            faceBeans.clear();
        }
    }

    /**
     * Counts the floats in all faceBeans and halves that to get the number of points. It then
     * copies each bean's getClonePointList in face order. For example, two faces of 130 floats
     * give size 260 and an array of 130 points. prepareFaces must have run first, or faceBeans is
     * null.
     */
    public PointF[] collectFacePoints() {
        int size = 0;
        for (int i = 0; i < faceBeans.size(); i++) {
            FaceInfoBean faceInfoBean = faceBeans.get(i);
            size += faceInfoBean.getFaceInfos().length;
        }
        //构造点
        PointF[] joinPoints = new PointF[size / 2];
        int index = 0;
        for (int i = 0; i < faceBeans.size(); i++) {
            FaceInfoBean faceBean = faceBeans.get(i);
            PointF[] points = faceBean.getClonePointList();
            for (int j = 0; j < points.length; j++) {
                joinPoints[index] = points[j];
                index++;
            }
        }
        return joinPoints;
    }

    /**
     * Only the second and third arguments are used: the result is their midpoint, and the first
     * and fourth are ignored.
     */
    private PointF midpointFromQuad(PointF quadA, PointF quadB, PointF quadC, PointF quadD) {
        return midpoint(quadB, quadC);
    }

    /**
     * Averages each coordinate; for example (10,20) and (30,40) give (20,30).
     */
    private PointF midpoint(PointF startPoint, PointF endPoint) {
        return new PointF((startPoint.x + endPoint.x) / 2, (startPoint.y + endPoint.y) / 2);
    }


    /**
     * For each face, picks 65 landmarks in a fixed order, some as midpoints of two neighbours, and
     * divides them by picWidth and picHeight so they lie in 0..1 image space. The highest source
     * index read is 71, so each face must supply at least 72 points. faceBeans is rebuilt from
     * scratch on every call.
     */
    public void prepareFaces(List<FaceInfoBean> faceInfoList, int picWidth, int picHeight) {
        this.faceInfoList = faceInfoList;
        faceBeans = new ArrayList<>(faceInfoList.size());
        for (int i = 0; i < faceInfoList.size(); i++) {
            FaceInfoBean faceInfoBean = faceInfoList.get(i);
            PointF[] points = faceInfoBean.getClonePointList();
            // The order of the picks below is the vertex order of the output. Inserting or moving
            // one shifts the index of every later vertex.
            PointF[] outPoints = new PointF[65];
            int pindex = 0;
            outPoints[pindex] = points[22];
            ++pindex;
            outPoints[pindex] = points[23];
            ++pindex;
            outPoints[pindex] = points[25];
            ++pindex;
            outPoints[pindex] = points[26];
            ++pindex;
            outPoints[pindex] = points[39];
            ++pindex;
            outPoints[pindex] = points[40];
            ++pindex;
            outPoints[pindex] = points[42];
            ++pindex;
            outPoints[pindex] = points[43];
            ++pindex;
            outPoints[pindex] = points[13];
            ++pindex;
            outPoints[pindex] = points[14];
            ++pindex;
            outPoints[pindex] = points[15];
            ++pindex;
            outPoints[pindex] = points[16];
            ++pindex;
            outPoints[pindex] = points[17];
            ++pindex;
            outPoints[pindex] = points[18];
            ++pindex;
            outPoints[pindex] = points[19];
            ++pindex;
            outPoints[pindex] = points[20];
            ++pindex;
            outPoints[pindex] = points[30];
            ++pindex;
            outPoints[pindex] = points[31];
            ++pindex;
            outPoints[pindex] = points[32];
            ++pindex;
            outPoints[pindex] = points[33];
            ++pindex;
            outPoints[pindex] = points[34];
            ++pindex;
            outPoints[pindex] = points[35];
            ++pindex;
            outPoints[pindex] = points[36];
            ++pindex;
            outPoints[pindex] = points[37];
            ++pindex;
            outPoints[pindex] = points[59];
            ++pindex;
            // Some vertices are made up as midpoints: this one between 59 and 60, and the next
            // between 60 and 61.
            outPoints[pindex] = midpoint(points[59], points[60]);
            ++pindex;
            outPoints[pindex] = points[60];
            ++pindex;
            outPoints[pindex] = midpoint(points[60], points[61]);
            ++pindex;
            outPoints[pindex] = points[61];
            ++pindex;
            outPoints[pindex] = points[62];
            ++pindex;
            outPoints[pindex] = points[63];
            ++pindex;
            outPoints[pindex] = points[64];
            ++pindex;
            outPoints[pindex] = points[65];
            ++pindex;
            outPoints[pindex] = points[58];
            ++pindex;
            outPoints[pindex] = points[66];
            ++pindex;
            outPoints[pindex] = points[67];
            ++pindex;
            outPoints[pindex] = points[68];
            ++pindex;
            outPoints[pindex] = points[69];
            ++pindex;
            outPoints[pindex] = points[70];
            ++pindex;
            outPoints[pindex] = points[71];
            ++pindex;
            outPoints[pindex] = points[0];
            ++pindex;
            outPoints[pindex] = points[1];
            ++pindex;
            outPoints[pindex] = points[3];
            ++pindex;
            outPoints[pindex] = points[4];
            ++pindex;
            outPoints[pindex] = points[5];
            ++pindex;
            outPoints[pindex] = points[6];
            ++pindex;
            outPoints[pindex] = points[7];
            ++pindex;
            outPoints[pindex] = points[8];
            ++pindex;
            outPoints[pindex] = points[9];
            ++pindex;
            outPoints[pindex] = points[11];
            ++pindex;
            outPoints[pindex] = points[12];
            ++pindex;
            outPoints[pindex] = points[47];
            ++pindex;
            outPoints[pindex] = points[49];
            ++pindex;
            outPoints[pindex] = points[50];
            ++pindex;
            outPoints[pindex] = points[51];
            ++pindex;
            outPoints[pindex] = midpoint(points[51], points[52]);
            ++pindex;
            outPoints[pindex] = points[52];
            ++pindex;
            outPoints[pindex] = points[53];
            ++pindex;
            outPoints[pindex] = points[54];
            ++pindex;
            outPoints[pindex] = points[56];
            ++pindex;
            outPoints[pindex] = midpoint(points[47], points[56]);
            ++pindex;
            // Through midpointFromQuad this is just the midpoint of points 48 and 55.
            outPoints[pindex] = midpointFromQuad(points[47], points[48], points[55], points[56]);
            ++pindex;
            outPoints[pindex] = points[57];
            ++pindex;
            outPoints[pindex] = points[21];
            ++pindex;
            outPoints[pindex] = points[38];
            ++pindex;

            // Two floats per vertex, x then y, for 130 entries.
            float[] joinVertices = new float[65 * 2];
            for (int j = 0; j < outPoints.length; j++) {
                int pos = j * 2;
                // For example, a point at (400, 540) on an 800 by 1080 picture becomes (0.5, 0.5).
                // A zero width or height gives infinity or NaN.
                joinVertices[pos] = outPoints[j].x / picWidth;
                joinVertices[pos + 1] = outPoints[j].y / picHeight;
            }
            // A new bean that carries only these normalized floats, set through setFaceInfos.
            FaceInfoBean faceBean = new FaceInfoBean();
            faceBean.setFaceInfos(joinVertices);
            faceBeans.add(faceBean);
        }
    }
}
