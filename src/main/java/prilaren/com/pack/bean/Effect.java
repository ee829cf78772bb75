/*
 * Describes one video effect: its asset thumbnail, display time, lock state and an optional GPU
 * filter that destroy releases. getShowState turns the stored lock state into what the UI shows by
 * checking billing, the free-use allowance, the shop with id 2 and a per-effect follow-unlock
 * flag, which updateShowState sets.
 */
package prilaren.com.pack.bean;

import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.bean.shop.ShopData;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.video.gpuimage.GpuFilter;

public class Effect {
    /**
     * Both placeholders use id 0, state 0 and timePercent 0, so getShowTime gives 1.0; building
     * them reads MyApplication.appContext, which must be set before this class loads.
     */
    public static Effect originalOverlay = new Effect(0, MyApplication.appContext.getString(R.string.Normal),
            "", "normal.webp", 0, true, 0, null);
    public static Effect originalGlitch = new Effect(0, MyApplication.appContext.getString(R.string.Normal),
            "", "normal.webp", 0, true, 0, null);

    public int id;
    public String title;
    public String name;
    public String thumbnail;
    public int state;
    public float timePercent = 0.5f;
    public boolean isConstant;
    @JsonIgnore
    public GpuFilter filter;

    public Effect() {

    }

    public Effect(Effect effect) {
        // Copies fields one by one; the filter reference is shared, so calling destroy on either
        // object releases the filter the other still points to.
        this(effect.id, effect.title, effect.name, effect.thumbnail, effect.state, effect.isConstant, effect.timePercent, effect.filter);
    }

    public Effect(int id, String title, String name, String thumbnail, int state, boolean isConstant, float timePercent, GpuFilter filter) {
        this.id = id;
        this.title = title;
        this.name = name;
        this.thumbnail = thumbnail;
        this.state = state;
        this.isConstant = isConstant;
        this.timePercent = timePercent;
        this.filter = filter;
    }

    public void destroy() {
        if (filter != null) {
            filter.release();
            filter = null;
        }
    }

    @JsonIgnore
    public Shop getShop() {
        return ConfigManager.getInstance().getShopById(2);
    }

    @JsonIgnore
    public int getShowState() {
        // State 0 or ready billing returns 0 before any other check runs.
        if (state == 0 || BillingManager.isBillingReady()) {
            return 0;
        }

        // 免费使用的功能点
        if (StatusManager.getInstance().isFreeLimitAvailable()) {
            return 4;
        }

        // 商店解锁
        Shop shop = getShop();
        if (shop != null && shop.isUnlock()) {
            return 0;
        }

        // Only state 3 enters this block: 0 if this effect was unlocked by following, 1 if the
        // follow flag is at least 2, otherwise the stored 3 falls through.
        if (state != 2 && state == 3) {
            if (ShopData.isFollowInsUnlockResource("Effect_" + id)) {
                return 0;
            }
            // 判断是否符合解锁状态
            if (StatusManager.getInstance().getFollowUsFlag() >= 2) {
                return 1;
            }
        }

        return state;
    }

    @JsonIgnore
    public float getShowTime() {
        // Maps timePercent 0..1 onto 1..4; e.g. the default 0.5 gives 2.5.
        return 1.0F + 3.0F * timePercent;
    }

    public void updateShowState () {
        // Sets the flag that getShowState reads under the same "Effect_" + id key.
        ShopData.setFollowInsUnlockResource("Effect_" + id, true);
    }

    @JsonIgnore
    public String getThumbnailPath() {
        return "file:///android_asset/" + "effectImg/" + thumbnail;
    }
}
