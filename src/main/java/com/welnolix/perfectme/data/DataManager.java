/*
 * Acts as a lazily created singleton that holds the sticker catalog and app settings. init stores
 * the context and then load parses the body and tattoo asset JSON into a flat categoryList and
 * stickers list. Each category is created with its index in categoryList, and its stickers record
 * that index as type and index * 1000 + position as id. Settings, trial start times and a random
 * code per pack are kept in the "perfectMeData" SharedPreferences. Apart from getRandUserCode,
 * which uses the application context, init must run first.
 */
package com.welnolix.perfectme.data;

import android.content.Context;
import android.content.SharedPreferences;

import prilaren.com.pack.util.AssetUtil2;
import prilaren.com.pack.util.RandomUtil;
import prilaren.com.pack.util.FeatureFlags;

import com.cerdillac.phototoom.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.MyApplication;

public class DataManager {
    private Context context;

    public static final String SP_KEY = "perfectMeData";
    public static final String BASE_IMAGE_URL = "baseImageUrl";

    /**
     * Created on the first getInstance call, and the same instance is returned after that.
     */
    private static DataManager dataManagerInst;
    private int[] jsonPath = {};
    /**
     * load uses entries 0 and 1 as the shopCategory of the categories it parses.
     */
    private String[] type = {"body", "tattoo", "filter", "sticker", "backdrop", "ai"};
    public static boolean sendCdnAnalyzer=false;
    //贴纸
    public ArrayList<BodyCategory> categoryList = new ArrayList<>();
    public ArrayList<BodySticker> stickers = new ArrayList<BodySticker>();
    public ArrayList templateList = null;
    public ArrayList postersList = null;

    /**
     * Maps a category name to whether a trial start time has been stored for it.
     */
    public Map<String, Boolean> trialStatus = new HashMap<>();
    public boolean isCanRate = false;

    public int likeRate = 0;

    public static DataManager getInstance() {
        if (dataManagerInst == null) {
            dataManagerInst = new DataManager();
        }
        return dataManagerInst;
    }

    public enum Mode {
        MODE_SIZE,
        MODE_WIDTH,
        MODE_HEIGHT
    }

    public void init(Context context){
        this.context = context;
        load();
    }

    /**
     * Returns the typeId of the category at the sticker's type index.
     */
    public static int getStickerMode(BodySticker sticker) {
        return getInstance().categoryList.get(sticker.type).typeId;
    }

    public static BodyCategory getStickerPack(BodySticker sticker) {
        return getInstance().categoryList.get(sticker.type);
    }

    /**
     * 获取指定类型贴纸的数量
     */
    public static int getCategeryCount(int categery){
        int count = 0;
        ArrayList<BodySticker> bodyStickers = getInstance().stickers;
        for (BodySticker sticker : bodyStickers) {
            if (sticker.type == categery){
                count++;
            }

        }
        return count;
    }

    /**
     * Creates an empty list on first access, so callers never get null.
     */
    public ArrayList getTemplateList() {
        if (templateList == null) {
            templateList = new ArrayList<>();
        }
        return templateList;
    }

    private int versionCode;

    public ArrayList getPosterList() {
        if (postersList == null) {
            postersList = new ArrayList<>();
        }
        return postersList;
    }

    public boolean hasOpenGift=false;

    public boolean hasRated;
    // 是否去除水印
    public boolean waterMaskOn;
    public boolean waterMaskRemove;

    public String storeUrl = "https://play.google.com/store/apps/details?id=com.example.app";
    public String shareUrl = "https://cdn.example/perfectme/index.html";

    /**
     * apply writes to disk asynchronously, while the in-memory flag changes at once.
     */
    public void setRated(){
        hasRated = true;
        SharedPreferences sp = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("has_rated", true);
        editor.apply();
    }

    public void isShowRate(){
        // isCanRate is true only when versionCode is greater than the value from FeatureFlags.
        if (versionCode > FeatureFlags.getVersionCode()) {
            isCanRate = true;
        } else {
            isCanRate = false;
        }
    }

    /**
     * Body is parsed before tattoo, so body categories take the lower indices in categoryList.
     */
    public void load() {
        String path = "config/BodyStore.json";
        parseJson(AssetUtil2.readStringFromAsset(context, path), type[0]);
        path = "config/TattooStore.json";
        parseJson(AssetUtil2.readStringFromAsset(context, path), type[1]);
    }


    // 读取配置文件
    private void loadType(int typeId) {
        String path = context.getString(jsonPath[typeId]);
        parseJson(AssetUtil2.readStringFromAsset(context, path), type[typeId]);
    }

    /**
     * 导入貼图的分栏列表
     *
     * @param shopCategory 分类 - 可能是body tattoo等
     */
    private void parseJson(String jsonStr, String shopCategory) {
        try {
            JSONArray jsonArr = new JSONArray(jsonStr);

            // If any category already has this shopCategory, the whole file is skipped, so calling
            // load again adds no duplicates.
            for (int i = 0; i < categoryList.size(); i++) {
                if (categoryList.get(i).shopCategory.equals(shopCategory)) return;
            }

            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jo = jsonArr.getJSONObject(i); // 一个json块
                // The size before the add is the index the new category will have.
                int typeId = categoryList.size();

                String name = jo.getString("type"); // 分栏name
                // Only a PRO value of 1 gives true, and a missing key throws JSONException.
                boolean pro = jo.getInt("PRO") == 1 ? true : false; //是否付费
                String tailColors = jo.getString("category");
                // Only the presence of the key matters here, and its value is ignored.
                boolean group = jo.has("blendMode");
                String unlockId = "";
                if (jo.has("unlockId"))
                    unlockId = jo.getString("unlockId");

                BodyCategory bc = new BodyCategory(typeId, name, pro, tailColors);
                bc.shopCategory = shopCategory;
                categoryList.add(bc);

                //贴纸的jsonArray
                JSONArray jo_resource = jo.getJSONArray("resource");

                //夹入贴纸数组
                parseChildJson(jo_resource, typeId, group, unlockId);

            }
        } catch (JSONException e) {
            // Parsing stops at the first bad entry, and the categories and stickers added before
            // it stay in the lists.
            e.printStackTrace();
        }
    }

    //json导入贴纸json
    private void parseChildJson(JSONArray json, int typeId, boolean group, String unlockId) throws JSONException {
        // Sticker ids come from the category index and the position. For example, category 3,
        // entry 4 gives id 3004.
        for (int i = 0; i < json.length(); i++) {
            JSONObject sjo = json.getJSONObject(i); // 单项贴纸的json

            String categoryTag = sjo.getString("categoryTag");
            String imageName = sjo.getString("imageName");
            String thumbnail = sjo.getString("thumbnail");
            if (sjo.has("mask")) {
                String mask = sjo.getString("mask");
            }
            if (sjo.has("color")) {
                String color = sjo.getString("color");
            }
            // A sticker without a "pro" key is treated as free.
            boolean pro = false;
            if (sjo.has("pro")) {
                pro = sjo.getBoolean("pro");
            }
            //建立贴纸数据对象
            BodySticker ss = new BodySticker(typeId, typeId * 1000 + i, unlockId, categoryTag, imageName, thumbnail, pro);
            //添加进对应的数组
            stickers.add(ss);
        }
    }

    /**
     * Returns the first sticker that matches both id and type after a linear scan, or null if none
     * matches.
     */
    public BodySticker getSticker(int sticker, int mode) {
        BodySticker result = null;
        ArrayList<BodySticker> stickerList = stickers;
        for (BodySticker s : stickerList) {
            if (s.id == sticker && s.type == mode) {
                result = s;
                break;
            }
        }
        return result;
    }

    // 根据名字获取分支识别id
    public static int getIdFromTypeName(String name) {
        // Matching is exact and case-sensitive, and any unknown name gives 0.
        int id = 0;//当前分支标识
        if (name.equals("Abs") || name.equals("马甲线")) {
            id = 2;
        } else if (name.equals("Face")) {
            id = 3;
        } else if (name.equals("Beard")) {
            id = 4;
        } else if (name.equals("Tattoo") || name.equals("纹身")) {
            id = 5;
        } else if (name.equals("Filter") || name.equals("滤镜")) {
            id = 11;
        } else if (name.equals("sticker") || name.equals("贴纸")) {
            id = 12;
        } else if (name.equals("dress_up") || name.equals("装扮")) {
            id = 13;
        } else if (name.equals("ai")){
            id = 21;
        }
        return id;
    }


    /**
     * Missing keys default to water mask on, not removed, and not rated.
     */
    public void loadSetting() {
        SharedPreferences sp = context.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE);

        waterMaskOn = sp.getBoolean("water_mask_on", true);
        waterMaskRemove = sp.getBoolean("water_mask_remove", false);


        hasRated = sp.getBoolean("has_rated", false);

    }

    /**
     * Marks water_mask_remove as true whatever the argument is.
     */
    public void saveSetting(boolean waterMaskOn) {
        this.waterMaskOn = waterMaskOn;

        SharedPreferences.Editor editor = context.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE).edit();
        editor.putBoolean("water_mask_on", waterMaskOn);
        editor.putBoolean("water_mask_remove", true);
        waterMaskRemove = true;
        editor.apply();
    }

    /**
     * Must run after load so that the categories exist. A stored start time of 0, which is also
     * the default, counts as no trial.
     */
    public void loadTrialStatus() {
        long now = System.currentTimeMillis();
        SharedPreferences sp = context.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE);

        for (BodyCategory category : categoryList) {
            long start = sp.getLong(category.name + "_trial", 0);
            trialStatus.put(category.name, start != 0);
        }
    }

    /**
     * Stores the current time, but loadTrialStatus reads back only whether it is non-zero.
     */
    public void saveTrialStatus(String name) {
        trialStatus.put(name, true);
        SharedPreferences.Editor editor = context.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE).edit();
        editor.putLong(name + "_trial", System.currentTimeMillis());
        editor.apply();
    }

    // 目前支持付费的国家
    public List<String> payCountry = Arrays.asList("US", "DE", "GB", "ES", "RU", "AU", "CA", "IT");

    // 贴纸国际化名字
    public String getInternationalType(String typeName) {
        // Names without a translation are returned unchanged.
        String result = "";
        switch (typeName) {
            case "Abs":
                result = context.getString(R.string.abs);
                break;
            case "Tattoo":
                result = context.getString(R.string.tattoo);
                break;
            case "Filter":
                result = context.getString(R.string.filters);
                break;
            default:
                result = typeName;
                break;
        }
        return result;
    }

    /**
     * Uses -1 as the marker for a missing code. The first call picks a random code and stores it
     * under the pack name, so later calls return the same value.
     */
    public static int getRandUserCode(String packName) {
        SharedPreferences sp = MyApplication.appContext.getSharedPreferences(DataManager.SP_KEY, Context.MODE_PRIVATE);
        int randCode = sp.getInt("randUserCode" + packName, -1);
        if (randCode == -1) {
            randCode = RandomUtil.randomInt(1, 100);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("randUserCode" + packName, randCode);
            editor.apply();
        }
        return randCode;
    }

}
