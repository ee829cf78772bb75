/*
 * Loads the picture demo setup from the asset file config/pictureDemo.json into three lazily
 * filled caches: demo image lists by category, magic filters and glitch filters. Each getter calls
 * loadLocalConfig when its own cache is null or empty, and that call clears and rebuilds all three
 * caches. Inside loadLocalConfig, magic filters must be read before magic demos, because the demos
 * are sorted by the index of the filter with the same name. getDemoItems turns a numeric toolbox
 * index into a category key and, for indices 9 and 11 only, uses a sub index to pick one demo from
 * that category.
 */
package prilaren.com.pack.helper;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import prilaren.com.pack.bean.PictureDemoFilterItem;
import prilaren.com.pack.bean.PictureDemoItem;
import prilaren.com.pack.bean.feature.Feature;
import prilaren.com.pack.util.AssetUtil;

public class PictureDemoHelper {
    private List<PictureDemoFilterItem> glitchFilterList;
    private List<PictureDemoFilterItem> magicFilterList;
    /**
     * Maps each key of the Toolbox JSON object to its demos, where each demo is the list of images
     * named in that demo's items array.
     */
    private Map<String, List<List<PictureDemoItem>>> demoItemsByCategory;
    public Listener magicListener;
    public Listener glitchListener;
    public IconClickCallback callback;

    /**
     * Created eagerly; the constructor is private, so this field is the only instance.
     */
    public static PictureDemoHelper instance = new PictureDemoHelper();

    private PictureDemoHelper(){ }

    /**
     * Returns the configured index field of the filter whose name matches, not its list position.
     * It returns -1 when the name is empty, the list is null or empty, or no name matches; only
     * the no-match case logs. The demo comparator below relies on this.
     */
    private int getMagicFilterIndex(String name){
        if(!TextUtils.isEmpty(name) && magicFilterList != null && magicFilterList.size() != 0) {
            for (int i = 0; i < magicFilterList.size(); i++) {
                if (magicFilterList.get(i).name.equals(name)) {
                    return magicFilterList.get(i).index;
                }
            }
            LogUtil.log("PictureDemoHelper", "getMagicFilterIndexWithName: 不存在这样的滤镜name,请修改配置保持name一致" + name);
            return -1;
        }
        return -1;
    }

    /**
     * Wraps each filename in feature.demoItems as a PictureDemoItem, keeping their order. A null
     * feature, a null list or an empty list gives a new empty list.
     */
    public List<PictureDemoItem> toPictureDemoItems(Feature feature){
        if(feature != null && feature.demoItems != null && !feature.demoItems.isEmpty()) {
            List<PictureDemoItem> itemList = new ArrayList<>(2);
            for (int i = 0; i < feature.demoItems.size(); i++) {
                String filename = feature.demoItems.get(i);
                PictureDemoItem item = new PictureDemoItem(filename);
                itemList.add(item);
            }
            return itemList;
        }
        return new ArrayList<>();
    }

    /**
     * Returns the cached list itself rather than a copy, so a later loadLocalConfig clears and
     * refills what the caller holds. If loading fails, the list can come back empty or partly
     * filled.
     */
    public List<PictureDemoFilterItem> getGlitchFilters() {
        if(glitchFilterList == null || glitchFilterList.isEmpty()) {
            loadLocalConfig();
        }
        return glitchFilterList;
    }

    public List<PictureDemoFilterItem> getMagicFilters() {
        if(magicFilterList == null || magicFilterList.isEmpty()) {
            loadLocalConfig();
        }
        return magicFilterList;
    }

    /**
     * Returns the cached list itself, or a new empty list when the lookup fails for any reason.
     */
    public List<PictureDemoItem> getDemoItems(int toolboxIndex, int subIndex) {
        if(demoItemsByCategory == null || demoItemsByCategory.isEmpty()) {
            loadLocalConfig();
        }

        // Position in this array is the toolbox index; for example, index 3 gives "Control Adjust"
        // and index 11 gives "Glitch Filters".
        String[] categories = new String[]{
                "0占位符-不使用", "Artistic Filters", "Auto Eraser", "Control Adjust", "Emoji Stickers", "Magic Brushes", "Shape Crop","Cutout",
                "Aging Filters","Magic Filters","10-占位符-不使用","Glitch Filters","Double Exposure"
        };
        String featureName;
        try {
            // Toolbox 9 with sub index -1 means no filter is chosen, so the lookup is skipped.
            if (toolboxIndex ==  9 && subIndex == -1){
                return new ArrayList<>();
            }
            featureName = categories[toolboxIndex];
            // For example, (11, 3) gives demo 3 of "Glitch Filters", while (3, 5) gives demo 0 of
            // "Control Adjust" and ignores the 5.
            int index = usesSubIndex(toolboxIndex) ? subIndex : 0 ;
            return demoItemsByCategory.get(featureName).get(index);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * True only for 9 and 11, the two categories holding one demo per filter.
     */
    public static boolean usesSubIndex(int index){
        return index == 9 || index == 11;
    }

    /**
     * Treats getLocalPath as a file system path; the result is true exactly when that file exists
     * now.
     */
    public boolean existsLocally(PictureDemoItem item) {
        String releativePath = item.getLocalPath();
        File localDemoFile = new File(releativePath);
        if(localDemoFile.exists()) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Synchronized on the singleton, so two loads cannot interleave their clear and refill steps.
     */
    public synchronized void loadLocalConfig() {
        try {
            // The lists are created on the first call and cleared on later calls, so a reload
            // replaces the earlier entries instead of appending to them.
            if(demoItemsByCategory == null) {
                demoItemsByCategory = new HashMap<>();
            }
            if(magicFilterList == null) {
                magicFilterList = new ArrayList<>();
                glitchFilterList = new ArrayList<>();
            }
            demoItemsByCategory.clear();
            magicFilterList.clear();
            glitchFilterList.clear();

            String configFile = "config/pictureDemo.json";
            InputStream in = AssetUtil.ConfigFiles.openInputStream(configFile);
            String content = FileUtils.readString(in);
            in.close();

            JSONObject pictureDemoConfig = JSON.parseObject(content);
            JSONObject toolboxConfig = pictureDemoConfig.getJSONObject("Toolbox");

            // Every category is handled in the loop below except "Magic Filters", whose demos are
            // reordered further down. "Glitch Filters" passes through the loop, so it gets both
            // demo lists and a filter list.
            Set<String> categoryKeys = toolboxConfig.keySet(); // 获得toolbox下所有的key，即类别名称

            for(String key : categoryKeys) {
                if(key.equals("Magic Filters")) {
                    continue;
                }
                JSONObject item = toolboxConfig.getJSONObject(key);
                JSONArray demo = item.getJSONArray("demo"); //多条demo
                List<List<PictureDemoItem>> demoItems = new ArrayList<>();
                for(int i = 0; i < demo.size(); i++) {
                    JSONArray items = demo.getJSONObject(i).getJSONArray("items"); // 一个demo里的图片资源--pictureDemo.json配置
                    List<PictureDemoItem> resourceList = new ArrayList<>();
                    for(int j = 0; j < items.size(); j++) {
                        String filename = items.getString(j);
                        PictureDemoItem demoItem = new PictureDemoItem(filename);
                        resourceList.add(demoItem);
                    }
                    demoItems.add(resourceList);
                }
                // A key that appears again overwrites the demos stored earlier.
                demoItemsByCategory.put(key,demoItems);
            }

            //magic filter
            JSONObject magic = toolboxConfig.getJSONObject("Magic Filters");
            JSONArray filters = magic.getJSONArray("filters");
            for (int i = 0; i < filters.size(); i++) {
                JSONObject item = filters.getJSONObject(i);
                PictureDemoFilterItem demoItem = new PictureDemoFilterItem(item);
                magicFilterList.add(demoItem);
            }
            // Puts the filters in ascending order of index. Collections.sort is stable, so filters
            // with equal indexes keep their file order.
            Collections.sort(magicFilterList, new Comparator<PictureDemoFilterItem>() {
                @Override
                public int compare(PictureDemoFilterItem o1, PictureDemoFilterItem o2) {
                    if (o1.index < o2.index) {
                        return -1;
                    } else if (o1.index > o2.index) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // Glitch filters keep their file order; unlike magic filters, they are not sorted.
            JSONArray filters2 = toolboxConfig.getJSONObject("Glitch Filters").getJSONArray("filters");
            for (int i = 0; i < filters2.size(); i++) {
                JSONObject item = filters2.getJSONObject(i);
                PictureDemoFilterItem demoItem = new PictureDemoFilterItem(item);
                glitchFilterList.add(demoItem);
            }

            //magic demo
            JSONArray demo = toolboxConfig.getJSONObject("Magic Filters").getJSONArray("demo");
            // The demos are copied into a List so that Collections.sort can reorder them.
            List<JSONObject> jsonObjects = new ArrayList<>(20);
            for(int i = 0; i < demo.size(); i++) {
                JSONObject object = demo.getJSONObject(i);
                jsonObjects.add(object);
            }

            // Sorts demos by the index of the filter with the same name. For example, if filter A
            // has index 1 and B has 4, demos listed B then A come out A then B. A demo whose name
            // matches no filter gets -1 and moves ahead of every matched one. This step depends on
            // magicFilterList being filled above.
            Collections.sort(jsonObjects, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    String filterName1 = o1.getString("name");
                    String filterName2 = o2.getString("name");
                    int index1 = getMagicFilterIndex(filterName1);
                    int index2 = getMagicFilterIndex(filterName2);
                    LogUtil.log("PictureDemoHelper", "compare: " + index1 + "," + index2);
                    if (index1 < index2) {
                        return -1;
                    } else if (index1 > index2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            List<List<PictureDemoItem>> magicDemoItems = new ArrayList<>();
            for(int i = 0; i < jsonObjects.size(); i++) {
                JSONArray items = jsonObjects.get(i).getJSONArray("items");
                List<PictureDemoItem> resourceList = new ArrayList<>();
                for(int j = 0; j < items.size(); j++) {
                    String filename = items.getString(j);
                    PictureDemoItem demoItem = new PictureDemoItem(filename);
                    resourceList.add(demoItem);
                }
                magicDemoItems.add(resourceList);
            }
            demoItemsByCategory.put("Magic Filters", magicDemoItems);

        }catch (Exception e) {
            Log.e("PictureDemoHelper","loadLocalConfig: "+e.getMessage());
        }
    }

    public interface Listener {
        void onComplete();
    }
    public interface IconClickCallback {
        void onCanvasClick();
        void onFreePhotosClick();
    }

}
