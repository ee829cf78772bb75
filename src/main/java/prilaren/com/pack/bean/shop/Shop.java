/*
 * Decides whether one shop item is usable from its purchase, a free-limit flag and a
 * rewarded-video unlock that lasts 24 hours. updateShowState records a watch in ShopData under the
 * item's id and bumps a daily counter shared by all items. getShowState and isUnlock read that
 * back, and getShowState also resets the counter on a new day, so it writes preferences as well as
 * reading them.
 */
package prilaren.com.pack.bean.shop;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.DateUtil;

public class Shop{
    public int id;
    public String sku;
    public float price;
    public String showName;
    public int state;
    public LocalizedCategory localizedCategory;
    public String thumbnail;

    @JsonIgnore
    public String getLocalizedName() {
        return FeatureFlags.localize(localizedCategory, showName);
    }

    @JsonIgnore
    public int getShowState() {
        if (BillingManager.isUnlockedSku(sku)) {
            return 0;
        }
        if (StatusManager.getInstance().isFreeLimitAvailable()) {
            return 4;
        }

        // Only state 2 can be unlocked by a video; other states come back unchanged.
        if (state == 2) {
            // The window is 86400000 ms (24 h) from the reward, and a negative gap, as after a
            // clock change, falls outside it; reward at 10:00 and check at 09:59 next day gives a
            // gap of 86340000, so 0.
            long curTime = System.currentTimeMillis();
            long rewardTime = getWatchVideoAdRewardTime();
            if (rewardTime != 0 // 看了激励广告 首先可用
                    && curTime - rewardTime >= 0 && curTime - rewardTime < 86400000L) {
                return 0;
            }

            // 应该根据 date 重置每日可点击的广告次数
            if (ShopData.getTodayWatchVideoAdRewardTimes() >= 4) {
                // 直接看日期,是当天则不允许看广告，否则设置为 0
                if (DateUtil.isSameDay(ShopData.getLastCanWatchVideoAdRewardTime(), curTime)) {
                    // Four or more watches on the stored day give 1; on any other day the counter
                    // is reset to 0 from now and the checks go on.
                    return 1;
                } else {
                    ShopData.setTodayWatchVideoAdRewardTimes(0);
                    ShopData.setLastCanWatchVideoAdRewardTime(curTime);
                }
            }

            // 只要开通去广告的权限，都不用再看广告
            if (BillingManager.isUnlockedSku("com.cerdillac.phototool.removeads")) {
                return 1;
            }
        }
        // Otherwise the raw state, e.g. 2 with no active reward, the cap not reached and the fixed
        // SKU not owned.
        return state;
    }

    @JsonIgnore
    public void loadThumbnail(ImageView imageView) {
        String zipCover = "shop/thumbnail/" + this.thumbnail;
        if (AssetUtil.assetExists(imageView.getContext(), zipCover)) {
            String url = "file:///android_asset/" + zipCover;
            Glide.with(imageView)
                    .load(url)
                    .into(imageView);
        } else {
            String decodeCover = ParamCodec.decode(zipCover);
            RequestBuilder<Drawable> requestBuilder = GlideLoader.loadImageView(imageView, decodeCover);
            requestBuilder.into(imageView);
        }
    }

    @JsonIgnore
    public long getWatchVideoAdRewardTime() {
        return ShopData.getWatchVideoAdRewardTime("shop_" + id);
    }

    @JsonIgnore
    public void setWatchVideoAdRewardTime(long time) {
        ShopData.setWatchVideoAdRewardTime("shop_" + id, time);
    }

    /**
     * Call after a watched video: stamps this item's reward time and bumps the shared daily
     * counter, setting the day start only when none is stored yet.
     */
    public void updateShowState() {
        long curTime = System.currentTimeMillis();
        setWatchVideoAdRewardTime(curTime);

        int todayWatchVideoAdRewardTimes = ShopData.getTodayWatchVideoAdRewardTimes();
        ShopData.setTodayWatchVideoAdRewardTimes(todayWatchVideoAdRewardTimes + 1);
        if (ShopData.getLastCanWatchVideoAdRewardTime() == 0) {
            ShopData.setLastCanWatchVideoAdRewardTime(curTime);
        }
    }

    /**
     * Unlike getShowState, this ignores the free limit and the daily cap and writes nothing.
     */
    @JsonIgnore
    public boolean isUnlock(){
        if (BillingManager.isUnlockedSku(sku)) {
            return true;
        }
        if (state == 2) {
            long curTime = System.currentTimeMillis();
            long rewardTime = getWatchVideoAdRewardTime();
            if (rewardTime != 0 // 看了激励广告 首先可用
                    && curTime - rewardTime >= 0 && curTime - rewardTime < 86400000L) {
                return true;
            }
        }
        return false;
    }
}
