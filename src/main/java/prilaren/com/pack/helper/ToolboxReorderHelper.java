/*
 * Builds the toolbox list from the bundled config/toolbox_reorder.json asset and applies the
 * user's saved order and open or closed state from the "sp_toolbox_reorder" preferences.
 * loadLocalConfig parses the asset into ToolboxItem objects and attaches name string resources by
 * tag; loadOrder then overlays saved order and closeState and sorts. saveOrder writes both back as
 * two JSON objects keyed by tag. getItems and loadAsync trigger loading, and getVisibleItems
 * filters out closed items; the class also maps tags to fixed Chinese names and picks a test
 * variant name.
 */
package prilaren.com.pack.helper;

import android.content.res.Resources;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cerdillac.phototoom.R;
import com.prilaren.utils.FileUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.ToolboxItem;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.PrefsManager;

public class ToolboxReorderHelper {

    public static ToolboxReorderHelper instance = new ToolboxReorderHelper();

    private ToolboxReorderHelper() {

    }

    private List<ToolboxItem> toolboxItems;

    /**
     * Tags 1 to 17 index the array at tag - 1, so tag 3 gives the third name. Tags 0, 100 and 101
     * have fixed names, a tag above 17 falls back to the "not entered from toolbox" name, and a
     * negative tag throws inside the try and gets the same fallback.
     */
    public static String getToolboxName(int tag) {
        if (tag == 0) {
            return "不是Toolbox进入的";
        }
        if (tag == 100) {
            return "商店";
        }
        if (tag == 101) {
            return "Collage拼图";
        }
        try {
            String[] toolboxName = new String[]{
                    "艺术滤镜", "擦除背景", "控制调节", "贴纸表情", "魔术笔刷", "形状裁剪", "剪刀抠图", "变老滤镜", "普通滤镜", "高级教程", "故障风滤镜", "双重曝光", "文字", "泼色", "天空", "背景", "边框"
            };
            if (tag > toolboxName.length) {
                return "不是Toolbox进入的";
            }
            return toolboxName[tag - 1];
        } catch (Exception e) {
            return "不是Toolbox进入的";
        }

    }

    /**
     * Sets each item's showNameId from its tag; it walks toolboxItems, so it must run after the
     * items are loaded.
     */
    private void bindNameResIds() {
        Map<Integer, Integer> barNameResIds = new HashMap<>();
        barNameResIds.put(7, R.string.Auto_Cutout);
        barNameResIds.put(2, R.string.Auto_Eraser);
        barNameResIds.put(1, R.string.Artistic_Filter);
        barNameResIds.put(101, R.string.Photo_Collage);
        barNameResIds.put(11, R.string.Glitch_Filter_Upper);
        barNameResIds.put(9, R.string.Magic_Filters);
        barNameResIds.put(12, R.string.DOUBLE_EXPOSURE);
        barNameResIds.put(3, R.string.Control_Adjust);
        barNameResIds.put(5, R.string.Magic_Brushes);
        barNameResIds.put(6, R.string.Shape_Crop);
        barNameResIds.put(100, R.string.Asset_Store);
        barNameResIds.put(13, R.string.Toolbox_Text);
        barNameResIds.put(14, R.string.Toolbox_Recolor);
        barNameResIds.put(15, R.string.Toolbox_Sky);
        barNameResIds.put(16, R.string.Toolbox_Background);
        barNameResIds.put(17, R.string.Toolbox_Frame);
        for (int i = 0; i < toolboxItems.size(); i++) {
            toolboxItems.get(i).showNameId = barNameResIds.get(toolboxItems.get(i).tag);
        }

    }


    /**
     * Saved data is two JSON objects keyed by the tag as a string, one holding order and one
     * holding closeState, for example {"7":0,"2":1}.
     */
    private void loadOrder() {
        String strOrder = PrefsManager.getInstance().getPrefs("sp_toolbox_reorder").getString("order", null);
        String strCloseState = PrefsManager.getInstance().getPrefs("sp_toolbox_reorder").getString("closeState", null);
        if (strOrder == null || strCloseState == null) {
            // 尚无保存的顺序时，按条件保存默认顺序后重新读取
            if (AppHelper.instance.getMode() == AppHelper.MODE_FRESH) {
                // In fresh mode, the config's own order is saved and then read back by the
                // recursive call; otherwise the config values stand in config order.
                saveOrder();
                loadOrder();
            }
            return;
        }

        JSONObject orderObj = JSON.parseObject(strOrder);
        JSONObject closeStateObj = JSON.parseObject(strCloseState);
        // A stored string that parses to null leaves the config values and config order in place.
        if (orderObj == null || closeStateObj == null) {
            return;
        }


        for (int i = 0; i < toolboxItems.size(); i++) {
            String key =  toolboxItems.get(i).tag + "";
            // An item is updated only if both objects have its tag, so an item without saved
            // entries keeps its config order and closeState.
            if (orderObj.containsKey(key) && closeStateObj.containsKey(key)) {
                toolboxItems.get(i).order = orderObj.getIntValue(key);
                toolboxItems.get(i).closeState = closeStateObj.getIntValue(key);
            }
        }
        // Sorts ascending by order; Collections.sort is stable, so items with equal order keep
        // their config sequence.
        Collections.sort(toolboxItems, new Comparator<ToolboxItem>() {
            @Override
            public int compare(ToolboxItem o1, ToolboxItem o2) {
                if (o1.order > o2.order) {
                    return 1;
                } else if (o1.order < o2.order) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }


    private String versionName;

    /**
     * ab测试的版本变体名称
     */
    public String getVersionName() {
        // Computed once from the test version and cached; versions 1 to 4 give variants B to E,
        // and anything else gives A.
        if (versionName == null) {
            switch (StatusManager.getInstance().getToolboxTestVersion114()) {
                case 1:
                    versionName = "工具箱B版";
                    break;
                case 2:
                    versionName = "工具箱C版";
                    break;
                case 3:
                    versionName = "工具箱D版";
                    break;
                case 4:
                    versionName = "工具箱E版";
                    break;
                default:

                    versionName = "工具箱A版";
            }
        }
        return versionName;
    }

    /**
     * Synchronized with loadLocalConfig, so a caller here waits for a background load in progress.
     */
    public synchronized List<ToolboxItem> getItems() {
        if (toolboxItems == null || toolboxItems.size() == 0) {
            loadLocalConfig();
        }
        return toolboxItems;
    }

    public List<ToolboxItem> getVisibleItems() {
        List<ToolboxItem> res = new ArrayList<>();
        // The loop condition calls getItems on each pass, which loads the list if needed;
        // closeState 0 means shown.
        for (int i = 0; i < getItems().size(); i++) {
            if (toolboxItems.get(i).closeState == 0)
                res.add(toolboxItems.get(i));
        }

        return res;
    }

    public void loadBackground(ToolboxItem item, ImageView backgroundImg) {
        Resources res = backgroundImg.getResources();
        // The config stores drawable names; getIdentifier resolves them in the app's own package
        // and returns 0 when no drawable has that name.
        int resID = res.getIdentifier(item.background, "drawable", backgroundImg.getContext().getPackageName());
        backgroundImg.setImageResource(resID);
    }

    public void loadIcon(ToolboxItem item, ImageView iconImg) {
        Resources res = iconImg.getResources();
        int resId = res.getIdentifier(item.icon, "drawable", iconImg.getContext().getPackageName());
        iconImg.setImageResource(resId);
    }

    /**
     * Does nothing before items are loaded, so nothing is written from an empty list.
     */
    public void saveOrder() {
        if (toolboxItems == null || toolboxItems.size() == 0) {
            return;
        }
        JSONObject orderObj = new JSONObject();
        JSONObject closeStateObj = new JSONObject();
        for (int i = 0; i < toolboxItems.size(); i++) {
            orderObj.put(toolboxItems.get(i).tag + "", toolboxItems.get(i).order);
            closeStateObj.put(toolboxItems.get(i).tag + "",
                    toolboxItems.get(i).closeState);
        }

        PrefsManager.getInstance().getPrefs("sp_toolbox_reorder").putString("order", orderObj.toJSONString());
        PrefsManager.getInstance().getPrefs("sp_toolbox_reorder").putString("closeState", closeStateObj.toJSONString());
    }

    /**
     * The callback runs on the thread ThreadUtil.execute uses, after loading; it is not posted to
     * the main thread.
     */
    public void loadAsync(Runnable callback) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                loadLocalConfig();
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * Set after any load attempt, including a failed one.
     */
    private volatile boolean loaded = false;

    public synchronized void loadLocalConfig() {
        // Skips reloading only when a previous attempt produced items; if a failed attempt left
        // the list empty, the next call tries again even though loaded is true.
        if (loaded && toolboxItems != null && toolboxItems.size() > 0) {
            return;
        }
        try {
            if (toolboxItems == null) {
                toolboxItems = new ArrayList<>();
            }
            // The existing list object is reused and cleared, so references obtained from getItems
            // see the new contents.
            toolboxItems.clear();
            InputStream is = AssetUtil.ConfigFiles.openStream("config/toolbox_reorder.json");
            String configString = FileUtils.readString(is);
            is.close();

            JSONArray configArr = JSON.parseArray(configString);
            for (int i = 0; i < configArr.size(); i++) {
                JSONObject config = configArr.getJSONObject(i);
                ToolboxItem item = config.toJavaObject(ToolboxItem.class);
                toolboxItems.add(item);
            }
            // Names must be bound before loadOrder runs, because both its saveOrder path and its
            // sort work on the filled list.
            bindNameResIds();
            loadOrder();
        } catch (Exception e) {
            Log.e("ToolboxReorderHelper", "loadLocalConfig: " + e.getMessage());
        }
        loaded = true;
    }
}
