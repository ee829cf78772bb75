/*
 * Models a sticker group parsed from fastjson short keys. From its fields it derives a display
 * name, the remote and cached paths for its zips and previews, and an unlock display state.
 * getShowState combines the server state, a free-limit flag, purchased SKUs, a per-SKU 24-hour
 * reward window and a daily reward-ad counter, all kept in ShopData. updateShowState records a
 * watched reward ad. showAdUnlocked and getHasTriggerAdLimit read that record later, and the daily
 * counter is shared by all groups.
 */
package prilaren.com.pack.feature.text;

import com.alibaba.fastjson.annotation.JSONField;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.bean.shop.ShopData;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.util.DateUtil;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.download.DownloadStatus;

public class StickerGroup {
    private static final String TAG = "StickerGroup";

    /**
     * Short JSON keys map onto these fields. The category also names the group's zip file and its
     * cache folder.
     */
    @JSONField(name = "c")
    public String category;
    @JSONField(name = "t")
    public int tabIndex;
    @JSONField(name = "s")
    public int storeIndex;
    /**
     * Used when the JSON has no "pri" key.
     */
    @JSONField(name = "pri")
    public String price = "0.99";
    @JSONField(name = "pre")
    public String preview;
    /**
     * 0 shows as unlocked, 1 needs the SKU, 2 can also be unlocked by a reward ad, and 3 is the
     * value showIns tests for.
     */
    @JSONField(name = "st")
    public int state;
    @JSONField(name = "sku")
    public String sku;
    @JSONField(name = "tz")
    public String thumbzip;
    @JSONField(name = "tg")
    public List<String> tags;
    @JSONField(name = "ns")
    public boolean isNewSticker;
    @JSONField(name = "ln")
    public Map<String, String> localizedName;
    @JSONField(name = "sd")
    public String storeDetail;
    @JSONField(name = "sp")
    public String storePreview;
    @JSONField(name = "sbg")
    public String storeBackground;
    @JSONField(name = "tbg")
    public String tabBackground;
    @JSONField(name = "i")
    public List<StickerItem> items;

    public StickerGroup() {
    }

    /**
     * Builds a local group without JSON data and marks it as already downloaded.
     */
    public StickerGroup(String category) {
        this.category = category;
        this.downloadState = DownloadStatus.SUCCESS;
    }

    @JsonIgnore
    public String getName() {
        // Falls back to the category when there is no map, or when the chosen entry is missing or
        // empty. Language codes 1 and 2 pick "zh"; any other code picks "en".
        if (localizedName == null) {
            return category;
        }
        String name = null;

        if (FeatureFlags.getLanguage() == 1 || FeatureFlags.getLanguage() == 2) {
            name = localizedName.get("zh");
        } else {
            name = localizedName.get("en");
        }

        if (name == null || name.isEmpty()) {
            return category;
        } else {
            return name;
        }
    }

    @JsonIgnore
    public String getStorePreviewUrl() {
        return storePreview != null && !storePreview.isEmpty() ? ParamCodec.decode("stickers/storePreview/" + storePreview) : "";
    }

    public String getStorePreviewAssetsOrUrl() {
        if (storePreview == null) return "";
        String path = "stickers/storePreview/" + storePreview;
        // Probes the asset by opening and closing it. An IOException means the preview is not
        // bundled, so the remote address is returned instead, which is empty when storePreview is
        // empty.
        try {
            MyApplication.appContext.getAssets().open(path).close();
            return "file:///android_asset/" + path;
        } catch (IOException e) {
            e.printStackTrace();
            return getStorePreviewUrl();
        }
    }

    @JsonIgnore
    public String getStoreDetailUrl() {
        return storeDetail != null && !storeDetail.isEmpty() ? ParamCodec.decode("stickers/store/" + storeDetail) : "";
    }

    @JsonIgnore
    public String getStoreZipUrl() {
        return category != null && !category.isEmpty() ? ParamCodec.decode("stickers/zip/" + category + ".zip") : "";
    }

    @JsonIgnore
    public String getStoreZipPath() {
        return category != null && !category.isEmpty() ? FileUtils.getCacheDirPath(".sticker") + category + ".zip" : "";
    }

    @JsonIgnore
    public String getThumbZipUrl() {
        return thumbzip != null && !thumbzip.isEmpty() ? ParamCodec.decode("stickers/thumbzip/" + thumbzip + ".zip") : "";
    }

    @JsonIgnore
    public String getThumbZipPath() {
        return thumbzip != null && !thumbzip.isEmpty() ? FileUtils.getCacheDirPath(".sticker/thumb") + thumbzip + ".zip" : "";
    }

    @JsonIgnore
    public String getGroupPath() {
        return FileUtils.getCacheDirPath(".sticker") + category;
    }

    @JsonIgnore
    public String getFirebaseCategory() {
        // Example: "Kid's Love-Set" becomes "Kid's Love_Set", then "Kid's_Love_Set", then
        // "Kids_Love_Set".
        return category == null ? "" : category.replace("-", "_").replace(" ", "_").replace("'", "");
    }

    @JsonIgnore
    public String getTabThumbUrl(boolean useWebp) {
        // With useWebp, ".jpg" and ".png" become ".webp" anywhere in the name. For example,
        // "a.png" becomes "stickers/thumb/a.webp" before decoding.
        return preview == null || preview.isEmpty() ? ""
                : ParamCodec.decode("stickers/thumb/" + (useWebp ? (preview.replace(".jpg", ".webp").replace(".png", ".webp")) : preview));
    }

    @JsonIgnore
    public DownloadStatus downloadState;

    /**
     * Reports whether the shared daily reward-ad count has reached 4 with its day stamp still
     * today. When the stamp is from another day, it resets the count to 0 and restamps now.
     * Example: count 4 stamped today returns true, while count 4 stamped yesterday is reset and
     * returns false. Because it writes to ShopData, each call can change stored state.
     */
    @JsonInclude
    private boolean getHasTriggerAdLimit() {
        long now = System.currentTimeMillis();
        if (ShopData.getTodayWatchVideoAdRewardTimes() >= 4) {
            boolean sameDay = DateUtil.isSameDay(ShopData.getLastCanWatchVideoAdRewardTime(), now);
            if (sameDay) {
                return true;
            } else {
                ShopData.setTodayWatchVideoAdRewardTimes(0);
                ShopData.setLastCanWatchVideoAdRewardTime(now);
            }
        } else {
            boolean sameDay = DateUtil.isSameDay(ShopData.getLastCanWatchVideoAdRewardTime(), now);
            if (!sameDay) {
                ShopData.setTodayWatchVideoAdRewardTimes(0);
                ShopData.setLastCanWatchVideoAdRewardTime(now);
            }
        }
        return false;
    }

    /**
     * 根据状态、购买情况和广告奖励计算展示状态
     */
    @JsonIgnore
    public int getShowState() {
        // State 0 returns before the free-limit check, so it always shows 0.
        if (state == 0) {
            return 0;
        }

        // While the free limit is available, every group that is not free shows 4, regardless of
        // purchases or ads.
        if (StatusManager.getInstance().isFreeLimitAvailable()) {
            return 4;
        }

        // State 3, and any value not listed, falls through to 0.
        switch (state) {
            case 1:
                if (BillingManager.isUnlockedSku(sku)) {
                    return 0;
                } else {
                    return 1;
                }
            case 2:
                if (BillingManager.isUnlockedSku(sku)) {
                    return 0;
                } else if (showAdUnlocked()) {
                    return 0;
                } else {
                    // Once the daily limit is reached, an ad group shows 1, like a purchase-only
                    // group, instead of 2.
                    if (getHasTriggerAdLimit()) {
                        return 1;
                    }
                    return 2;
                }
        }
        return 0;
    }

    @JsonIgnore
    public long getWatchVideoAdRewardTime() {
        // The reward time is keyed by SKU with a "sticker_" prefix, so groups that share a SKU
        // share one window.
        return ShopData.getWatchVideoAdRewardTime("sticker_" + sku);
    }

    @JsonIgnore
    public void setWatchVideoAdRewardTime(long rewardTime) {
        ShopData.setWatchVideoAdRewardTime("sticker_" + sku, rewardTime);
    }

    @JsonIgnore
    public void updateShowState() {
        long now = System.currentTimeMillis();
        setWatchVideoAdRewardTime(now);
        int todayWatchVideoAdRewardTimes = ShopData.getTodayWatchVideoAdRewardTimes();
        todayWatchVideoAdRewardTimes++;
        ShopData.setTodayWatchVideoAdRewardTimes(todayWatchVideoAdRewardTimes);
        if (ShopData.getLastCanWatchVideoAdRewardTime() == 0) {
            ShopData.setLastCanWatchVideoAdRewardTime(now);
        }
    }

    @JsonIgnore
    public boolean showAdUnlocked() {
        // Returns true for free groups and purchased SKUs. For state 2 it is also true when the
        // removeads SKU is owned, or when the reward stamp is within the last 86,400,000 ms (24
        // hours). A stamp in the future fails the >= 0 check.
        if (state == 0 || BillingManager.isUnlockedSku(sku)){
            return true;
        }else {
            if (state == 2) {
                if (BillingManager.isUnlockedSku("com.cerdillac.phototool.removeads")){
                    return true;
                }else {
                    long now = System.currentTimeMillis();
                    long watchVideoAdRewardTime = getWatchVideoAdRewardTime();
                    if (watchVideoAdRewardTime != 0 && (now - watchVideoAdRewardTime) >= 0 && (now - watchVideoAdRewardTime) < 1000 * 60 * 60 * 24) {
                        return  true;
                    }
                }
            }
            return false;
        }
    }

    @JsonIgnore
    public boolean isAdUnlocked() {
        if (BillingManager.isUnlockedSku(sku)){
            return true;
        }else {
            if (state == 2) {
                long now = System.currentTimeMillis();
                long watchVideoAdRewardTime = getWatchVideoAdRewardTime();
                if (watchVideoAdRewardTime != 0 && (now - watchVideoAdRewardTime) >= 0 && (now - watchVideoAdRewardTime) < 1000 * 60 * 60 * 24) {
                    return  true;
                }
            }
            return false;
        }
    }

    @JsonIgnore
    public boolean showIns() {
        return state == 3;
    }
}
