/*
 * Keeps one shared, in-memory sticker catalog and per-user sticker state, and tells the UI where
 * each sticker picture can be loaded from. loadLocalConfig builds the groups from bundled asset
 * JSON first. It then resolves three JSON files in the cache ".config" directory against those
 * groups: custom items, recent history, and user tabs with looked and last-star data. Most getters
 * call loadLocalConfig lazily when their list is empty, so lookups work after a first access.
 * Mutators change the lists in memory and then rewrite the matching file; the user file is
 * rewritten on a ThreadUtil background task. Download methods fetch zips through DownloadManager
 * and unzip them into the ".sticker" cache tree. The status methods use 0 for missing, 1 for
 * bundled in assets and 2 for present in the cache.
 */
package prilaren.com.pack.helper;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.feature.text.StickerItem;
import prilaren.com.pack.feature.text.StickerTagItem;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.AssetUtil2;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;

public class StickerHelper {
    /**
     * Eager singleton; loadLocalConfig itself calls instance.findItemByName, so all state has to
     * live on this one object.
     */
    public static StickerHelper instance = new StickerHelper();

    private StickerHelper() {
    }

    /**
     * Upper bound on recentItems; addRecentItem drops the oldest entries beyond it.
     */
    private final int recentLimit = 30;
    /**
     * Catalog groups in config-file order, without entries whose storeIndex is -1; rebuilt by
     * loadLocalConfig.
     */
    private List<StickerGroup> groups = new ArrayList<>();

    // custom
    public StickerGroup customGroup;
    /**
     * After loading, this is the same list object as customGroup.items, so adding here also shows
     * in the custom group.
     */
    private List<StickerItem> customItems = new ArrayList<>();
    /**
     * Each of these file names is joined to the ".config" cache directory path for both reading
     * and writing.
     */
    private String customFileName = "sticker_custom.json";

    // recent
    private List<StickerItem> recentItems = new ArrayList<>();
    private String historyFileName = "sticker_history.json";

    // user
    private List<StickerGroup> userTabGroups = new ArrayList<>();
    /**
     * The first three tab groups as they were at the last getHomeTabGroups call where the order
     * changed; used to detect that the top order has changed since then.
     */
    private List<StickerGroup> lastStarGroups = new ArrayList<>();
    private String userFileName = "sticker_user.json";

    /**
     * Categories whose new mark has been cleared; created or replaced by loadLocalConfig and saved
     * as "hasLookStickerArr".
     */
    private JSONArray lookedStickers;
    /**
     * Holds the marker 138 once markStoreLooked has run; saved as "hasLookStoreArr".
     */
    private JSONArray lookedStores;
    private List<StickerTagItem> tags = new ArrayList<>();

    /**
     * Recomputed in loadLocalConfig: it stays true only if the store marker is absent and at least
     * one group is still new.
     */
    public boolean showNewMark = true;
    /**
     * Set at the end of loadLocalConfig even when parsing failed part way; readers on other
     * threads see it through volatile.
     */
    public volatile boolean loaded = false;
    private boolean recentRead = false;

    /**
     * Checks the cached download state first, then the bundled "stickers" assets, then the image
     * file on disk. When the file is found, SUCCESS is stored on the item so later calls skip the
     * disk check.
     */
    public int getImageStatus(StickerItem item) {
        if (item.downloadState == DownloadStatus.SUCCESS) {
            return 2;
        } else if (AssetUtil2.assetExists(item.name, "stickers")) {
            return 1;
        } else {
            File file = new File(item.getImagePath());
            if (file.exists()) {
                item.downloadState = DownloadStatus.SUCCESS;
                return 2;
            } else {
                return 0;
            }
        }
    }

    /**
     * Same codes as getImageStatus, but nothing is cached on the item, so every call may touch
     * assets and disk.
     */
    public int getThumbStatus(StickerItem item) {
        if (AssetUtil2.assetExists(item.name, "stickers")) {
            return 1;
        } else {
            File file = new File(item.getThumbPath());
            if (file.exists()) {
                return 2;
            } else {
                return 0;

            }
        }
    }

    /**
     * Tries sources in order: the exact preview name in bundled stickers/thumb, a webp-renamed
     * variant, the local thumb cache, and finally the remote tab thumbnail. Any exception, for
     * example from listing assets or a null preview, is swallowed and the view is left untouched.
     */
    public void loadGroupPreview(StickerGroup group, ImageView imageView) {
        try {
            String[] thumbs = MyApplication.appContext.getAssets().list("stickers/thumb");
            for (int i = 0; i < thumbs.length; i++) {
                if (thumbs[i].equals(group.preview)) {
                    String assetsPath = "file:///android_asset/stickers/thumb/" + group.preview;
                    com.bumptech.glide.Glide.with(imageView).load(assetsPath).into(imageView);
                    return;
                }
            }

            String jpgPreview = group.preview;
            // Example: "cute.jpg" and "cute.png" both become "cute.webp"; a name with neither
            // extension stays unchanged.
            String webpPreview = jpgPreview.replace(".jpg", ".webp").replace(".png", ".webp");
            for (int i = 0; i < thumbs.length; i++) {
                if (thumbs[i].equals(webpPreview)) {
                    String assetsPath = "file:///android_asset/stickers/thumb/" + webpPreview;
                    com.bumptech.glide.Glide.with(imageView).load(assetsPath).into(imageView);
                    return;
                }
            }

            // This is the directory downloadGroupThumb unzips into, so previews appear here once a
            // group's thumbnails are fetched.
            String thumbPath = FileUtils.getCacheDirPath(".sticker/thumb") + group.preview;
            if (new File(thumbPath).exists()) {
                com.bumptech.glide.Glide.with(imageView).load(thumbPath).into(imageView);
                return;
            } else {
                GlideLoader.loadImageView(imageView, group.getTabThumbUrl(true)).into(imageView);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same source order as loadItemThumb (bundled thumb, cached thumb, full image), with a
     * slide-in transition added to each request.
     */
    public void loadItemThumbAnimated(StickerItem item, ImageView imageView) {
        if (AssetUtil2.assetExists(item.name, "stickers/thumb")) {
            com.bumptech.glide.Glide.with(imageView.getContext())
                    .load("file:///android_asset/stickers/thumb/" + item.name)
                    .transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        } else {
            try {
                if (new File(item.getThumbPath()).exists()) {
                    com.bumptech.glide.Glide.with(imageView.getContext())
                            .load(item.getThumbPath())
                            .placeholder(R.drawable.template_icon_loading_2)
                            .transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.slide_in_left))
                            .into(imageView);
                } else {
                    // Without a thumbnail, the full image is decoded into a 100-pixel box so list
                    // cells do not hold full-size bitmaps.
                    com.bumptech.glide.Glide.with(imageView.getContext())
                            .load(item.getImagePath())
                            .override(100)
                            .placeholder(R.drawable.template_icon_loading_2)
                            .transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.slide_in_left))
                            .into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every call in this class passes 1 and 1 for the counts; curProgress is a fraction from 0 to
     * 1.
     */
    public interface DownloadCallback {
        void onFinished(boolean success);

        void onProgress(int totalSize, int finishedCount, float curProgress);
    }

    /**
     * Picks the bundled thumbnail if present, else the cached thumbnail, else the full image
     * downscaled to 100 pixels. Glide errors raised while building the request are printed and
     * ignored.
     */
    public void loadItemThumb(StickerItem item, ImageView imageView) {
        if (AssetUtil2.assetExists(item.name, "stickers/thumb")) {
            com.bumptech.glide.Glide.with(imageView.getContext())
                    .load("file:///android_asset/stickers/thumb/" + item.name)
                    .into(imageView);
        } else {
            try {
                if (new File(item.getThumbPath()).exists()) {
                    com.bumptech.glide.Glide.with(imageView.getContext())
                            .load(item.getThumbPath())
                            .placeholder(R.drawable.template_icon_loading_2)
                            .into(imageView);
                } else {
                    com.bumptech.glide.Glide.with(imageView.getContext())
                            .load(item.getImagePath())
                            .override(100)
                            .placeholder(R.drawable.template_icon_loading_2)
                            .into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized and idempotent: once loaded with a non-empty catalog it returns at once. The
     * catalog must be built first because the custom, history and user sections resolve saved
     * names and categories against it.
     */
    public synchronized void loadLocalConfig() {
        if (loaded && groups != null && groups.size() > 0) return;
        try {
            // A null list is treated as a sign that every list needs recreating, not just groups.
            if (groups == null) {
                groups = new ArrayList<>();
                recentItems = new ArrayList<>();
                userTabGroups = new ArrayList<>();
                lastStarGroups = new ArrayList<>();
                customItems = new ArrayList<>();
                tags = new ArrayList<>();
            }

            // Clearing first keeps a retry after a failed or empty load from duplicating entries.
            tags.clear();
            groups.clear();
            recentItems.clear();
            userTabGroups.clear();
            lastStarGroups.clear();
            customItems.clear();

            InputStream stream = AssetUtil.instance.openStream("config/cfg_sticker_categories.json");
            String jsonString = com.prilaren.utils.FileUtils.readString(stream);
            stream.close();

            JSONArray jsonArray = JSON.parseArray(jsonString);
            for (int i = 0; i < jsonArray.size(); i++) {
                StickerGroup storeGroup = jsonArray.getJSONObject(i).toJavaObject(StickerGroup.class);
                // Only ".jpg" is rewritten, e.g. "a.jpg" to "a.webp"; this runs before the
                // storeIndex filter, so it applies to skipped entries too.
                storeGroup.storePreview = storeGroup.storePreview.replace(".jpg", ".webp");
                // A storeIndex of -1 removes the group completely, so no lookup can find it or its
                // items.
                if (storeGroup.storeIndex == -1) continue;

                groups.add(storeGroup);
                // The state rewrite from 3 to 1 applies only under feature flags 1 and 2; other
                // flags keep the configured state.
                if (FeatureFlags.getFlag() == 1 || FeatureFlags.getFlag() == 2) {
                    if (storeGroup.state == 3) {
                        storeGroup.state = 1;
                    }
                }

                // Back-links each item to its group and category, which item.group and the
                // findGroup and findItem lookups rely on.
                for (int j = 0; j < storeGroup.items.size(); j++) {
                    storeGroup.items.get(j).category = storeGroup.category;
                    storeGroup.items.get(j).group = storeGroup;
                }

                // For the "shadow" group, the first two items move to the end, e.g. [a,b,c,d]
                // becomes [c,d,a,b]. With fewer than two items, get(1) throws before any removal,
                // so the list stays as configured.
                if (storeGroup.category != null && storeGroup.category.equals("shadow")) {
                    try {
                        StickerItem item0 = storeGroup.items.get(0);
                        StickerItem item1 = storeGroup.items.get(1);
                        storeGroup.items.remove(item0);
                        storeGroup.items.remove(item1);
                        storeGroup.items.add(item0);
                        storeGroup.items.add(item1);
                    } catch (Exception e) {

                    }
                }
            }

            // When the custom file yields no JSON object, the custom group stays empty but is
            // still created.
            jsonString = com.prilaren.utils.FileUtils.readFile(FileUtils.getCacheDirPath(".config") + customFileName);
            JSONObject customObj = JSON.parseObject(jsonString);
            // A fresh customGroup on every load; items read below point at it, not at any earlier
            // instance.
            customGroup = new StickerGroup("custom");
            if (customObj != null) {
                JSONArray array = customObj.getJSONArray("custom");
                if (array == null) array = new JSONArray();
                for (int i = 0; i < array.size(); i++) {
                    String imageName = array.getString(i);
                    StickerItem item = new StickerItem(imageName);
                    item.group = customGroup;
                    customItems.add(item);
                }
            }
            customGroup.items = customItems;

            // History names are resolved through findItemByName; names that no longer match any
            // item are dropped and vanish from the file on the next save.
            jsonString = com.prilaren.utils.FileUtils.readFile(FileUtils.getCacheDirPath(".config") + historyFileName);
            JSONArray historyArr = JSON.parseArray(jsonString);
            if (historyArr == null) historyArr = new JSONArray();
            for (int i = 0; i < historyArr.size(); i++) {
                String itemName = historyArr.getString(i);
                StickerItem item = instance.findItemByName(itemName);
                if (item != null) {
                    recentItems.add(item);
                }
            }

            jsonString = com.prilaren.utils.FileUtils.readFile(FileUtils.getCacheDirPath(".config") + userFileName);
            // JSON.parse accepts both stored layouts: an older bare array of {category} objects,
            // or the current object with named keys.
            Object obj = JSON.parse(jsonString);
            if (obj == null) obj = new JSONObject();

            // Reset so a reload does not carry over looked entries from an earlier pass.
            if (lookedStickers == null) lookedStickers = new JSONArray();
            else lookedStickers.clear();
            if (lookedStores == null) lookedStores = new JSONArray();
            else lookedStores.clear();
            // Older layout: only user tabs are restored, by exact category. showNewMark is not
            // recomputed on this path.
            if (obj instanceof JSONArray) {
                // 之前的结构
                JSONArray oldArr = (JSONArray) obj;
                for (int i = 0; i < oldArr.size(); i++) {
                    String category = oldArr.getJSONObject(i).getString("category");
                    StickerGroup group = findGroupByCategory(category);
                    if (group != null) {
                        group.isNewSticker = false;
                        userTabGroups.add(group);
                    }
                }
            } else {
                JSONObject savedData = (JSONObject) obj;
                // lastStars
                JSONArray lastStarArray = savedData.getJSONArray("lastStarArr");
                // Saved categories that no longer match a group are skipped, so lastStarGroups can
                // be shorter than three.
                if (lastStarArray != null) {
                    for (int i = 0; i < lastStarArray.size(); i++) {
                        String category = lastStarArray.getString(i);
                        StickerGroup group = findGroupByCategory(category);
                        if (group == null) continue;
                        lastStarGroups.add(group);
                    }
                }

                // userTab
                JSONArray array = savedData.getJSONArray("userTabSticker");
                // Tabs use fuzzy matching, so a saved "animals_v2" can restore a group now named
                // "animals_v3".
                if (array == null) array = new JSONArray();
                for (int i = 0; i < array.size(); i++) {
                    String category = array.getJSONObject(i).getString("category");
                    StickerGroup group = findGroupByFuzzyCategory(category);
                    if (group != null) {
                        group.isNewSticker = false;
                        userTabGroups.add(group);
                    }
                }

                // lookedStickers
                lookedStickers = savedData.getJSONArray("hasLookStickerArr");
                // The parsed array object itself becomes lookedStickers; later adds mutate it and
                // saveUserConfig writes it back.
                if (lookedStickers == null) lookedStickers = new JSONArray();
                for (int i = 0; i < lookedStickers.size(); i++) {
                    String category = lookedStickers.getString(i);
                    StickerGroup group = findGroupByCategory(category);
                    if (group != null) {
                        group.isNewSticker = false;
                    }
                }

                // lookedStoremarks
                lookedStores = savedData.getJSONArray("hasLookStoreArr");
                if (lookedStores == null) lookedStores = new JSONArray();
                // 138 is stored by markStoreLooked()
                if (lookedStores.contains(138)) {
                    showNewMark = false;
                }

                // Example: if no marker is stored and every group has isNewSticker false, the mark
                // turns off; one new group keeps it on.
                if (showNewMark) {
                    showNewMark = false;
                    for (int i = 0; i < groups.size(); i++) {
                        if (groups.get(i).isNewSticker) {
                            showNewMark = true;
                            break;
                        }
                    }
                }
            }
            // Tags load in their own try, so a broken tag file leaves the rest of the catalog
            // intact.
            try{
                InputStream inputStream2 = AssetUtil.instance.openStream("config/cfg_sticker_tags.json");
                String jsonString2 = com.prilaren.utils.FileUtils.readString(inputStream2);
                inputStream2.close();
                JSONArray array2 = JSON.parseArray(jsonString2);
                for (int i = 0; i < array2.size(); i++) {
                    StickerTagItem item = array2.getJSONObject(i).toJavaObject(StickerTagItem.class);
                    tags.add(item);
                }
            }catch (Exception e){
                Log.e("StickerHelper", "loadLocalConfig: 加载tag失败" +e.getLocalizedMessage() );
            }

            Log.e("StickerHelper", "loadLocalConfig: tag+"+tags.size());
        } catch (Exception e) {
            Log.e("StickerHelper", "loadLocalConfig: " + e.getMessage());
        }
        // Because the early return also needs a non-empty catalog, an empty or failed load is
        // retried on the next call.
        loaded = true;
    }


    /**
     * Rewrites the whole custom file as {"custom":[names]}; returns false on any I/O error,
     * leaving the in-memory list changed anyway.
     */
    public boolean saveCustomItems() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < customItems.size(); i++) {
            array.add(customItems.get(i).name);
        }
        JSONObject json = new JSONObject();
        json.put("custom", array);
        String jsonString = json.toJSONString();
        String filePath = FileUtils.getCacheDirPath(".config") + customFileName;
        try {
            File file = new File(filePath);
            if (!file.exists()) file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(jsonString.getBytes());
            outputStream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * No duplicate check: adding the same item twice stores its name twice.
     */
    public boolean addCustomItem(StickerItem item) {
        customItems.add(item);
        return saveCustomItems();
    }

    /**
     * All the schedule* helpers funnel into saveUserConfig, which writes a full snapshot, so the
     * order in which they run does not matter.
     */
    private void scheduleSaveLookedConfig() {
        saveUserConfig();
    }

    /**
     * Already-looked groups return before any save is queued. If lookedStickers is still null
     * before loading, the exception is swallowed but the save is still queued.
     */
    public void markGroupLooked(StickerGroup group) {
        try {
            if (!group.isNewSticker) return; // 之前已经标记过
            group.isNewSticker = false;
            if (!lookedStickers.contains(group.category)) {
                lookedStickers.add(group.category);
            }
        } catch (Exception e) {

        }

        // The file write happens off the caller's thread; the flag change above is visible at
        // once.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                scheduleSaveLookedConfig();
            }
        });
    }

    /**
     * Moves nothing that is already present; a new group goes to the front of the user tabs.
     * downloadStoreGroup calls this after a successful unzip.
     */
    public synchronized void addToUserTab(StickerGroup group) {
        try {
            group.isNewSticker = false;
            if (!userTabGroups.contains(group)) {
                userTabGroups.add(0, group);
            }
            if (!lookedStickers.contains(group.category)) {
                lookedStickers.add(group.category);
            }
        } catch (Exception e) {

        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                scheduleSaveUserConfig();
            }
        });
    }

    /**
     * The in-memory mark clears even when the marker was already stored; only the save is skipped
     * then. lookedStores must have been created by loadLocalConfig.
     */
    public void markStoreLooked() {
        instance.showNewMark = false;
        if (lookedStores.contains(138)) {
            return;
        }
        lookedStores.add(138);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                scheduleSaveLookedStores();
            }
        });
    }

    private void scheduleSaveLookedStores() {
        saveUserConfig();
    }


    /**
     * Null or empty input is ignored, so the user tab list can never be emptied through this
     * method.
     */
    public synchronized void setUserTabGroups(List<StickerGroup> groups) {
        if (groups == null || groups.size() == 0) return;
        userTabGroups.clear();
        userTabGroups.addAll(groups);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                scheduleSaveUserTabs();
            }
        });
    }

    private void scheduleSaveUserTabs() {
        saveUserConfig();
    }

    private void scheduleSaveLastStars() {
        saveUserConfig();
    }

    private void scheduleSaveUserConfig() {
        saveUserConfig();
    }

    /**
     * Despite the name, this copies the bundled "stickers" asset into the image path; success is
     * judged only by whether the file exists afterwards.
     */
    public boolean downloadItemImage(StickerItem item) {
        String fullPath = "stickers/" + item.name;
        AssetUtil.instance.copyAsset(fullPath, item.getImagePath());
        File file = new File(item.getImagePath());
        if (file.exists()) return true;
        return false;
    }

    /**
     * Removes each item from both recent and custom lists and saves both files; returns true
     * whatever the save results are.
     */
    public boolean removeItems(List<StickerItem> items) {
        for (int i = 0; i < items.size(); i++) {
            recentItems.remove(items.get(i));
            customItems.remove(items.get(i));
        }
        saveRecentItems();
        saveCustomItems();
        return true;
    }

    /**
     * Returns false for an empty list or an item without a name; otherwise returns the save result
     * even if the item was not in the list.
     */
    public synchronized boolean removeRecentItem(StickerItem item) {
        if (recentItems == null || recentItems.size() == 0) return false;
        if (item == null || TextUtils.isEmpty(item.name)) return false;
        if (recentItems.contains(item)) {
            recentItems.remove(item);
        }
        return saveRecentItems();
    }

    /**
     * Move-to-front: [a,b,c] plus b gives [b,a,c]; a new item on a full list of 30 pushes out the
     * last entry.
     */
    public synchronized boolean addRecentItem(StickerItem item) {
        if (item == null) return false;
        try {
            if (recentItems == null) recentItems = new ArrayList<>();
            if (recentItems.contains(item)) {
                recentItems.remove(item);
                recentItems.add(0, item);
            } else {
                recentItems.add(0, item);
            }
            while (recentItems.size() > recentLimit) {
                recentItems.remove(recentItems.size() - 1);
            }
        } catch (Exception e) {
            return false;
        }

        return saveRecentItems();
    }


    // 按照storeIndex排好序的
    public List<StickerGroup> getStoreGroups() {
        // Only groups with storeIndex of 1 or more are listed, ascending by storeIndex; the order
        // among equal indexes is not defined.
        if (groups == null || groups.size() == 0) loadLocalConfig();
        List<StickerGroup> list = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).storeIndex >= 1) {
                list.add(groups.get(i));
            }
        }

        // The comparator never returns 0; for equal indexes it returns 1 in both directions.
        Collections.sort(list, (o1, o2) -> {
            if (o1.storeIndex < o2.storeIndex) {
                return -1;
            }
            return 1;
        });

        return list;
    }

    // 按照tabIndex排好序的
    private List<StickerGroup> getSortedTabGroups() {
        // Same selection rule as getStoreGroups, but using tabIndex.
        if (groups == null || groups.size() == 0) loadLocalConfig();
        List<StickerGroup> list = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).tabIndex >= 1) {
                list.add(groups.get(i));
            }
        }

        Collections.sort(list, (o1, o2) -> {
            if (o1.tabIndex < o2.tabIndex) {
                return -1;
            }
            return 1;
        });

        return list;
    }

    /**
     * Builds the home tab order: the top three sorted tab groups, then the user's tabs, then all
     * remaining tab groups. When the top three changed since the last call, previously starred
     * groups that are fully downloaded are promoted into the user tabs first, and the new top
     * three are saved.
     */
    public synchronized List<StickerGroup> getHomeTabGroups() {
        List<StickerGroup> sortedTabGroups = getSortedTabGroups();
        List<StickerGroup> result = new ArrayList<>();

        if (sortedTabGroups.size() >= 3) {
            for (int i = 0; i < 3; i++) {
                result.add(sortedTabGroups.get(i));
            }
        } else {
            result.addAll(sortedTabGroups);
        }

        boolean allSame = false;

        if (lastStarGroups.size() == 0) {
            allSame = false;
        } else {
            allSame = true;
            for (int i = 0; i < lastStarGroups.size(); i++) {
                // Only indexes present in both lists are compared, e.g. top [A,B,C] against stored
                // [A,D] is a change, but top [A] against stored [A,B] counts as the same.
                if (sortedTabGroups.size() > i && sortedTabGroups.get(i) != lastStarGroups.get(i)) {
                    allSame = false;
                    break;
                }
            }
        }

        if (!allSame) {
            for (int i = 0; i < lastStarGroups.size(); i++) {
                StickerGroup group = lastStarGroups.get(i);
                if (result.contains(group) || userTabGroups.contains(group)) continue;
                else if (getGroupDownloadStatus(group) == 1) {
                    userTabGroups.add(0, group);
                }
            }

            lastStarGroups.clear();
            for (int i = 0; i < 3 && i < sortedTabGroups.size(); i++) {
                lastStarGroups.add(sortedTabGroups.get(i));
            }
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    scheduleSaveLastStars();
                }
            });
        }

        for (int i = 0; i < userTabGroups.size(); i++) {
            if (result.contains(userTabGroups.get(i))) continue;
            result.add(userTabGroups.get(i));
        }
        // When result has fewer than 30 groups, the first pass appends every remaining tab group,
        // possibly exceeding 30, and later passes add nothing; at 30 or more, nothing is appended.
        for (int i = result.size(); i < 30; i++) {
            for (int j = 0; j < sortedTabGroups.size(); j++) {
                if (result.contains(sortedTabGroups.get(j))) continue;
                result.add(sortedTabGroups.get(j));
            }
        }

        // On first use, with no saved tabs, the whole computed order becomes the user tab list and
        // is persisted.
        if (userTabGroups.size() == 0) {
            userTabGroups.addAll(result);
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    scheduleSaveTabSnapshot();
                }
            });
        }
        return result;
    }

    private void scheduleSaveTabSnapshot() {
        saveUserConfig();
    }


    /**
     * Returns the first num groups in config order; zero gives an empty list, and a negative num
     * makes the ArrayList constructor throw.
     */
    public List<StickerGroup> getTopGroups(int num) {
        if (groups == null || groups.size() == 0) loadLocalConfig();
        List<StickerGroup> array = new ArrayList<>(num);
        for (int i = 0; i < groups.size(); i++) {
            if (array.size() == num) break;
            array.add(groups.get(i));
        }
        return array;
    }

    /**
     * Returns the live list, so callers that modify it change the in-memory history without saving
     * it.
     */
    public List<StickerItem> getRecentItems() {
        if (recentItems == null) loadLocalConfig();
        recentItems.size();
        recentRead = true;
        return recentItems;
    }

    public List<StickerItem> getCustomItems() {
        // An empty custom list triggers loadLocalConfig, which returns at once when the catalog is
        // already loaded.
        if (customItems == null || customItems.size() == 0) loadLocalConfig();
        return customItems;
    }

    public StickerGroup findGroupByCategory(String category) {
        // "custom" maps to customGroup, which is null until loadLocalConfig runs; a null category
        // throws.
        if (category.equals("custom")) return customGroup;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).category.equals(category)) return groups.get(i);
        }
        return null;
    }

    // Drops a trailing "_v2".."_v9" and matches the category under any of those versions
    private StickerGroup findGroupByFuzzyCategory(String category) {
        // Trace for "animals_v3": the exact match fails; the suffix loop stops with builder "_v3";
        // the stripped base becomes "animals", and groups named "animals_v2" through "animals_v9"
        // are tried.
        if (TextUtils.isEmpty(category)) return null;
        StickerGroup exactGroup = findGroupByCategory(category);
        if (exactGroup != null) return exactGroup;
        // builder starts as "_v"; each failed try appends a digit and is cut back to its first v
        // characters.
        StringBuilder builder = new StringBuilder(4);
        builder.append("_v");
        int v = 2;
        for (int i = 2; i < 10; i++) {
            builder.append(i);
            if (category.endsWith(builder.toString())) {
                break;
            }
            // Trims back to "_v", so after a full miss the builder length equals v and nothing is
            // stripped.
            builder.delete(v, builder.length());
        }
        if (builder.length() > v) {
            // replace removes every occurrence of the suffix, not only the trailing one.
            category = category.replace(builder.toString(), "");
        }
        category = category + "_v";
        // The first group in catalog order that matches any version from 2 to 9 wins, even if a
        // higher version exists later.
        for (int i = 0; i < groups.size(); i++) {
            StickerGroup g = groups.get(i);
            for (int j = v; j < 10; j++) {
                String fuzzyCategory = category + j;
                if (g.category.equals(fuzzyCategory)) return g;
            }
        }
        return null;
    }

    /**
     * Substring match: the first group whose category appears anywhere inside feature is returned,
     * so with categories "cat" and "catlike" listed in that order, "catlike_pack" resolves to
     * "cat". Errors are logged and yield null.
     */
    public StickerGroup findGroupByFeatureName(String feature) {
        StickerGroup group = null;
        try {
            if (groups == null || groups.size() == 0 || !loaded) loadLocalConfig();
            for (int i = 0; i < groups.size(); i++) {
                if (feature.contains(groups.get(i).category)) {
                    group = groups.get(i);
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.log("StickerHelper", "getStickerGroupWithFeatureName: " + e);
        }

        return group;
    }

    /**
     * Catalog groups are searched before custom items, so a name present in both resolves to the
     * catalog group.
     */
    public StickerGroup findGroupOfItem(String name) {
        for (int i = 0; i < groups.size(); i++) {
            List<StickerItem> items = groups.get(i).items;
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).name.equals(name)) {
                    return groups.get(i);
                }
            }
        }

        for (int i = 0; i < customItems.size(); i++) {
            if (customItems.get(i).name.equals(name)) {
                return customGroup;
            }
        }

        return null;
    }

    /**
     * Returns the first item with this name in catalog order, then custom order; later items with
     * the same name are unreachable.
     */
    public StickerItem findItemByName(String name) {
        for (int i = 0; i < groups.size(); i++) {
            List<StickerItem> items = groups.get(i).items;
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).name.equals(name)) {
                    return items.get(j);
                }
            }
        }

        for (int i = 0; i < customItems.size(); i++) {
            if (customItems.get(i).name.equals(name)) {
                return customItems.get(i);
            }
        }
        return null;
    }

    public synchronized List<StickerTagItem> getTags() {
        // An empty tag list triggers loadLocalConfig, which only reloads when the catalog itself
        // is empty or not yet loaded.
        if (tags == null || tags.size() == 0) loadLocalConfig();
        return tags;
    }

    /**
     * Returns 1 when every item is bundled or downloaded, caching SUCCESS on the group; a group
     * with no items counts as downloaded.
     */
    public int getGroupDownloadStatus(StickerGroup group) {
        if (group.downloadState == DownloadStatus.SUCCESS) return 1;
        for (int i = 0; i < group.items.size(); i++) {
            if (getImageStatus(group.items.get(i)) == 0) return 0;
        }
        group.downloadState = DownloadStatus.SUCCESS;
        return 1;
    }

    /**
     * Returns 1 when every item thumbnail is bundled or cached; an empty group also returns 1.
     */
    public int getGroupThumbStatus(StickerGroup group) {
        for (int i = 0; i < group.items.size(); i++) {
            if (getThumbStatus(group.items.get(i)) == 0) return 0;
        }
        return 1;
    }

    /**
     * Writes only item names as a JSON array; loadLocalConfig maps them back through
     * findItemByName.
     */
    private boolean saveRecentItems() {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < recentItems.size(); i++) {
                array.add(recentItems.get(i).name);
            }
            String jsonString = array.toJSONString();

            String filePath = FileUtils.getCacheDirPath(".config") + historyFileName;
            File file = new File(filePath);
            if (!file.exists()) file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(jsonString.getBytes());
            outputStream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Synchronized so background saves from different helpers run one at a time, each writing the
     * full current state.
     */
    synchronized private boolean saveUserConfig() {
        try {
            JSONArray tabJsonArray = new JSONArray();
            for (int i = 0; i < userTabGroups.size(); i++) {
                JSONObject categoryObj = new JSONObject();
                categoryObj.put("category", userTabGroups.get(i).category);
                tabJsonArray.add(categoryObj);
            }

            JSONArray starJsonArray = new JSONArray();
            for (int i = 0; i < lastStarGroups.size(); i++) {
                starJsonArray.add(lastStarGroups.get(i).category);
            }
            JSONObject json = new JSONObject();
            json.put("userTabSticker", tabJsonArray);
            json.put("hasLookStickerArr", lookedStickers);
            json.put("hasLookStoreArr", lookedStores);
            json.put("lastStarArr", starJsonArray);
            String jsonString = json.toJSONString();
            String filePath = FileUtils.getCacheDirPath(".config") + userFileName;
            File file = new File(filePath);
            if (!file.exists()) file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(jsonString.getBytes());
            outputStream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Uses the group category as the download id; the zip is deleted after the unzip whether or
     * not the unzip succeeded. Progress uses float division, so a totalSize of 0 gives NaN or
     * Infinity instead of throwing.
     */
    public void downloadStoreGroup(StickerGroup group, DownloadCallback callback) {
        if (group == null) {
            callback.onFinished(false);
            return;
        }
        DownloadManager.getInstance().download(group.category, group.getStoreZipUrl(), group.getStoreZipPath(), new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(String id, long downloadSize, long totalSize, DownloadStatus status) {
                if (status == DownloadStatus.FAIL) {
                    callback.onFinished(false);
                } else if (status == DownloadStatus.SUCCESS) {
                    String zipFilePath = group.getStoreZipPath();
                    // Store zips unzip into ".sticker", one level above the thumbnail directory.
                    boolean ok = com.prilaren.utils.FileUtils.unzip(zipFilePath, FileUtils.getCacheDirPath(".sticker"));
                    new File(zipFilePath).delete();
                    if (ok) {
                        addToUserTab(group);
                        callback.onFinished(true);
                    } else {
                        callback.onFinished(false);
                    }
                } else {
                    callback.onProgress(1, 1, (float) downloadSize / totalSize);
                }
            }
        });
    }

    /**
     * Fetches thumbnails first, then the store zip. Progress maps the thumbnails to 0..0.3 and the
     * store to 0.3..1, e.g. a store download half done reports 0.3 + 0.7 × 0.5 = 0.65.
     */
    public void downloadGroup(StickerGroup group, DownloadCallback callback) {
        if (group == null) {
            callback.onFinished(false);
            return;
        }
        downloadGroupThumb(group, new DownloadCallback() {
            @Override
            public void onFinished(boolean success) {
                if (!success) {
                    callback.onFinished(false);
                } else {
                    // This runs only after thumbnails succeed; if they were already present,
                    // progress jumps straight to the store phase.
                    downloadStoreGroup(group, new DownloadCallback() {
                        @Override
                        public void onFinished(boolean success) {
                            if (!success) {
                                callback.onFinished(false);
                            } else {
                                callback.onFinished(true);
                            }
                        }

                        @Override
                        public void onProgress(int totalSize, int finishedCount, float curProgress) {
                            callback.onProgress(1, 1, 0.3f + 0.7f * curProgress);
                        }
                    });
                }
            }

            @Override
            public void onProgress(int totalSize, int finishedCount, float curProgress) {
                callback.onProgress(1, 1, curProgress * 0.3f);
            }
        });
    }

    /**
     * Skips the download and reports success when every item thumbnail is already bundled or
     * cached. Otherwise it unzips into ".sticker/thumb", the directory loadGroupPreview checks.
     */
    public void downloadGroupThumb(StickerGroup group, DownloadCallback callback) {
        if (group == null) {
            callback.onFinished(false);
            return;
        }
        if (getGroupThumbStatus(group) != 0) {
            callback.onFinished(true);
            return;
        }
        // Reuses the group category as the download id, like downloadStoreGroup; downloadGroup
        // runs the two downloads one after the other.
        DownloadManager.getInstance().download(group.category, group.getThumbZipUrl(), group.getThumbZipPath(), new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(String id, long downloadSize, long totalSize, DownloadStatus status) {
                if (status == DownloadStatus.FAIL) {
                    callback.onFinished(false);
                } else if (status == DownloadStatus.SUCCESS) {
                    String zipFilePath = group.getThumbZipPath();
                    boolean ok = com.prilaren.utils.FileUtils.unzip(zipFilePath, FileUtils.getCacheDirPath(".sticker/thumb"));
                    new File(zipFilePath).delete();
                    if (ok) {
                        callback.onFinished(true);
                    } else {
                        callback.onFinished(false);
                    }
                } else {
                    callback.onProgress(1, 1, (float) downloadSize / totalSize);
                }
            }
        });
    }
}
