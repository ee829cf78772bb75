/*
 * Shows a modal that offers to unlock one locked item, either a Shop entry or a StickerGroup, by
 * paying for it (unlockType 1) or by watching an ad (unlockType 2), with a second button that
 * opens VipActivity instead. The constructor used decides which one of shop and stickerGroup is
 * non-null. After ButterKnife binds the layout, onCreate runs updateViews, which fills the title,
 * image, tips and main button from that item. The main button leads to purchaseUnlock or
 * watchAdToUnlock, and the ad path ends in onUnlockSuccess. Almost every step reports an analytics
 * event whose name is built from entryPoint, unlockType and analyticsLabel.
 */
package prilaren.com.pack.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.RequestBuilder;
import com.cerdillac.phototoom.R;
import com.prilaren.ads.AdManager;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.ads.reward.RewardedAdManager;
import prilaren.com.pack.net.NetworkUtil;

public class ShopUnlockDialog extends BaseDialog {

    /**
     * Static, so each constructor call overwrites it for every instance: the Shop constructor
     * stores shop.showName and the StickerGroup one stores its category string. Events for entry
     * points 1 and 2 embed this value, while entry points 3 and 4 read the sticker group's
     * category directly.
     */
    public static String analyticsLabel = "";

    /**
     * ButterKnife.bind in onCreate assigns these views, so they are null until the dialog has been
     * created; updateViews and the unlock result methods depend on that having happened.
     */
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivImage)
    ImageView ivImage;
    @BindView(R.id.tvTips)
    TextView tvTips;
    @BindView(R.id.tvLucky)
    TextView tvLucky;
    @BindView(R.id.tvNewError)
    TextView tvNewError;

    /**
     * onUnlockSuccess hides this container, leaving only the success text and the back control.
     */
    @BindView(R.id.tabBtns)
    View tabBtns;
    /**
     * btnCancel is the main action: it shows the price or the Watch label, and clickCancel sends
     * it to the purchase or ad path.
     */
    @BindView(R.id.btnCancel)
    TextView btnCancel;
    @BindView(R.id.btnOk)
    TextView btnOk;

    private final Activity activity;
    /**
     * Each instance sets only one of these two fields; the branches below test shop first and fall
     * back to stickerGroup.
     */
    private Shop shop;
    private StickerGroup stickerGroup;

    /**
     * 1 selects the paid path and 2 the ad path. Any other value keeps the layout's texts, logs
     * nothing and makes the main button do nothing.
     */
    private final int unlockType;
    @Nullable
    private final UnlockCallback unlockCallback;
    // 1, 滤镜, 2, 其他, 3, 缩略图下, 4, 详情页
    private final int entryPoint;

    /**
     * shop must be non-null because its showName is read at once. In this constructor entryPoint
     * comes before the item, while the StickerGroup constructor takes it after unlockType.
     */
    public ShopUnlockDialog(Activity context, int entryPoint, Shop shop, int unlockType, @Nullable UnlockCallback unlockCallback) {
        super(context, R.style.Dialog);
        analyticsLabel = shop.showName;
        this.activity = context;
        this.entryPoint = entryPoint;
        this.shop = shop;
        this.unlockType = unlockType;
        this.unlockCallback = unlockCallback;
    }

    /**
     * shop stays null here, so every shop branch is skipped; entry points 3 and 4, which read
     * stickerGroup, depend on this constructor.
     */
    public ShopUnlockDialog(Activity activity, StickerGroup stickerGroup, int unlockType,
                            int entryPoint, @Nullable UnlockCallback unlockCallback) {
        super(activity, R.style.Dialog);
        analyticsLabel = stickerGroup.getFirebaseCategory();
        this.activity = activity;
        this.stickerGroup = stickerGroup;
        this.unlockType = unlockType;
        this.unlockCallback = unlockCallback;
        this.entryPoint = entryPoint;
    }

    /**
     * Resets both result messages to GONE, then loads the image: a Shop loads its own thumbnail,
     * and a sticker group is loaded with Glide from a file or URL with a loading placeholder.
     */
    private void updateViews() {
        tvLucky.setVisibility(View.GONE);
        tvNewError.setVisibility(View.GONE);
        if (shop != null) {
            shop.loadThumbnail(ivImage);
        } else if (stickerGroup != null) {
            ((RequestBuilder) GlideLoader.loadFileOrUrlView(ivImage, stickerGroup.getStorePreviewAssetsOrUrl())
                    .placeholder(R.drawable.template_icon_loading_4))
                    .into(ivImage);
        }

        onContentReady();

        switch (unlockType) {
            case 1:
                if (shop != null) {
                    tvTitle.setText(shop.getLocalizedName());
                    // Shop id 7 uses a different tips string resource from other shops. Both get
                    // the localized name and the price with a dollar sign prepended, so a price of
                    // 1.99 shows as $1.99, also on the main button.
                    if (shop.id == 7) {
                        tvTips.setText(activity.getString(R.string.permanently_for_price, shop.getLocalizedName(), "$" + shop.price));
                    } else {
                        tvTips.setText(activity.getString(R.string.Unlock_permanently_for_price, shop.getLocalizedName(), "$" + shop.price));
                    }
                    btnCancel.setText("$" + shop.price);
                } else if (stickerGroup != null) {
                    tvTitle.setText(stickerGroup.getName());
                    tvTips.setText(activity.getString(R.string.Unlock_permanently_for_price, stickerGroup.getName(), "$" + stickerGroup.price));
                    btnCancel.setText("$" + stickerGroup.price);
                }
                break;
            // The ad path uses one title for both item kinds; only the tips text names the item.
            case 2:
                tvTitle.setText(R.string.Unlock_for_Free);
                if (shop != null) {
                    tvTips.setText(activity.getString(R.string.Watch_video_unlock, shop.getLocalizedName()));
                    btnCancel.setText(R.string.Watch);
                } else if (stickerGroup != null) {
                    tvTips.setText(activity.getString(R.string.Watch_video_unlock, stickerGroup.getName()));
                    btnCancel.setText(R.string.Watch);
                }
                break;
        }
    }

    /**
     * After the dialog appears, logs one impression event chosen by unlockType and then
     * entryPoint. Other values of either log nothing.
     */
    @Override
    public void show() {
        super.show();

        switch (unlockType) {
            case 1:
                switch (entryPoint) {
                    case 1:
                        EventTracker.logCategoryEvent("\u5546\u5e97", "\u6ee4\u955c_" + analyticsLabel + "_\u4ed8\u8d39\u89e3\u9501");
                        break;
                    case 2:
                        EventTracker.logCategoryEvent("\u5546\u5e97", "\u5176\u4ed6_" + analyticsLabel + "_\u4ed8\u8d39\u89e3\u9501");
                        break;
                    case 3:
                        EventTracker.logCategoryEvent("\u5546\u5e97", stickerGroup.getFirebaseCategory()
                                + "_\u4ed8\u8d39\u89e3\u9501");
                        break;
                    case 4:
                        EventTracker.logCategoryEvent("\u5546\u5e97", "\u8be6\u60c5\u9875_"
                                + stickerGroup.getFirebaseCategory() + "_\u7f29\u7565\u56fe\u4e0b_\u4ed8\u8d39\u89e3\u9501");
                        break;
                }
                break;
            case 2:
                switch (entryPoint) {
                    case 1:
                        EventTracker.logCategoryEvent("\u5546\u5e97", "\u6ee4\u955c_" + analyticsLabel + "_\u770b\u5e7f\u544a\u5f39\u7a97");
                        break;
                    case 2:
                        EventTracker.logCategoryEvent("\u5546\u5e97", "\u5176\u4ed6_" + analyticsLabel + "_\u770b\u5e7f\u544a\u5f39\u7a97");
                        break;
                    case 3:
                        EventTracker.logCategoryEvent("\u5546\u5e97", stickerGroup.getFirebaseCategory()
                                + "_\u7f29\u7565\u56fe\u4e0b_\u770b\u5e7f\u544a\u5f39\u7a97");
                        break;
                    case 4:
                        EventTracker.logCategoryEvent("\u5546\u5e97", "\u8be6\u60c5\u9875_"
                                + stickerGroup.getFirebaseCategory() + "_\u770b\u5e7f\u544a\u5f39\u7a97");
                        break;
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @OnClick(R.id.ivBack)
    void clickBack() {
        dismiss();
    }

    /**
     * Values of unlockType other than 1 and 2 ignore the click.
     */
    @OnClick(R.id.btnCancel)
    void clickCancel() {
        switch (unlockType) {
            case 1:
                purchaseUnlock();
                break;
            case 2:
                watchAdToUnlock();
                break;
        }
    }

    /**
     * Passes unlockType and entryPoint on to VipActivity and closes this dialog before logging.
     * Logging after dismiss works because it only reads fields.
     */
    @OnClick(R.id.btnOk)
    void clickOk() {
        VipActivity.launchWithMenu(activity, false, unlockType, entryPoint);
        dismiss();

        switch (unlockType) {
            case 1:
                switch (entryPoint) {
                    case 1:
                        EventTracker.logCategoryEvent("\u5546\u5e97", "\u6ee4\u955c_" + analyticsLabel + "_\u4ed8\u8d39\u89e3\u9501_joinPro");
                        break;
                    case 2:
                        EventTracker.logCategoryEvent("\u5546\u5e97", "\u5176\u4ed6_" + analyticsLabel + "_\u4ed8\u8d39\u89e3\u9501_joinPro");
                        break;
                    case 3:
                        EventTracker.logCategoryEvent("\u5546\u5e97", stickerGroup.getFirebaseCategory() + "_\u4ed8\u8d39\u89e3\u9501_joinPro");
                        break;
                    case 4:
                        EventTracker.logCategoryEvent("\u5546\u5e97", "\u8be6\u60c5\u9875_"
                                + stickerGroup.getFirebaseCategory() + "_\u4ed8\u8d39\u89e3\u9501_joinPro");
                        break;
                }
                break;
            case 2:
                switch (entryPoint) {
                    case 1:
                        EventTracker.logCategoryEvent("\u5546\u5e97", "\u6ee4\u955c_" + analyticsLabel + "_\u770b\u5e7f\u544a_JoinPro");
                        break;
                    case 2:
                        EventTracker.logCategoryEvent("\u5546\u5e97", "\u5176\u4ed6_" + analyticsLabel + "_\u770b\u5e7f\u544a_JoinPro");
                        break;
                    case 3:
                        EventTracker.logCategoryEvent("\u5546\u5e97", stickerGroup.getFirebaseCategory() + "_\u770b\u5e7f\u544a_JoinPro");
                        break;
                    case 4:
                        EventTracker.logCategoryEvent("\u5546\u5e97", "\u8be6\u60c5\u9875_"
                                + stickerGroup.getFirebaseCategory() + "_\u770b\u5e7f\u544a_JoinPro");
                        break;
                }
                break;
        }
    }

    /**
     * Fallback when no ad could be shown. Offline it only reveals tvNewError and nothing is
     * unlocked; online it reveals tvLucky and grants the unlock through onUnlockSuccess.
     */
    private void showUnlockResult() {
        if (!NetworkUtil.isNetworkAvailable()) {
            tvNewError.setVisibility(View.VISIBLE);
        } else {
            tvLucky.setVisibility(View.VISIBLE);
            onUnlockSuccess();
        }
    }

    /**
     * Switches the dialog into its success state in place instead of dismissing it, calls the
     * item's updateShowState, then runs the optional callback. Success events are logged only for
     * sticker groups; a Shop unlock logs none here.
     */
    private void onUnlockSuccess() {
        tvTitle.setText(R.string.Congrats);
        tabBtns.setVisibility(View.GONE);
        if (shop != null) {
            tvTips.setText(activity.getString(R.string.unlocked_pack_limited_time, shop.getLocalizedName()));
            shop.updateShowState();
        } else if (stickerGroup != null) {
            tvTips.setText(activity.getString(R.string.unlocked_pack_limited_time, stickerGroup.getName()));
            stickerGroup.updateShowState();
        }

        if (unlockCallback != null) {
            unlockCallback.onUnlocked();
        }

        if (stickerGroup != null) {
            switch (entryPoint) {
                case 1:
                    EventTracker.logCategoryEvent("\u5546\u5e97", "\u6ee4\u955c_" + analyticsLabel + "_\u770b\u5e7f\u544a_\u89e3\u9501\u6210\u529f");
                    break;
                case 2:
                    EventTracker.logCategoryEvent("\u5546\u5e97", "\u5176\u4ed6_" + analyticsLabel + "_\u770b\u5e7f\u544a_\u89e3\u9501\u6210\u529f");
                    break;
                case 3:
                    EventTracker.logCategoryEvent("\u5546\u5e97", stickerGroup.getFirebaseCategory()
                            + "_\u7f29\u7565\u56fe\u4e0b_\u770b\u5e7f\u544a_\u89e3\u9501\u6210\u529f");
                    break;
                case 4:
                    EventTracker.logCategoryEvent("\u5546\u5e97", "\u8be6\u60c5\u9875_"
                            + stickerGroup.getFirebaseCategory() + "_\u770b\u5e7f\u544a_\u89e3\u9501\u6210\u529f");
                    break;
            }
        }
    }

    /**
     * Logs the pay event, starts the in-app purchase for the item's sku and dismisses at once.
     * This class does not wait for or handle the billing result.
     */
    private void purchaseUnlock() {
        switch (entryPoint) {
            case 1:
                EventTracker.logCategoryEvent("\u5546\u5e97", "\u6ee4\u955c_" + analyticsLabel + "_\u4ed8\u8d39\u89e3\u9501_\u4ed8\u8d39");
                break;
            case 2:
                EventTracker.logCategoryEvent("\u5546\u5e97", "\u5176\u4ed6_" + analyticsLabel + "_\u4ed8\u8d39\u89e3\u9501_\u4ed8\u8d39");
                break;
            case 3:
                EventTracker.logCategoryEvent("\u5546\u5e97", stickerGroup.getFirebaseCategory()
                        + "_\u7f29\u7565\u56fe\u4e0b__\u4ed8\u8d39\u89e3\u9501_\u4ed8\u8d39");
                break;
            case 4:
                EventTracker.logCategoryEvent("\u5546\u5e97", "\u8be6\u60c5\u9875_"
                        + stickerGroup.getFirebaseCategory() + "_\u4ed8\u8d39\u89e3\u9501_\u4ed8\u8d39");
                break;
        }

        if (shop != null) {
            BillingManager.purchaseInApp(activity, shop.sku);
        } else if (stickerGroup != null) {
            BillingManager.purchaseInApp(activity, stickerGroup.sku);
        }

        dismiss();
    }

    /**
     * Tries a rewarded ad first. Only if showAd returns false does it try an interstitial anchored
     * on btnCancel, and only if that also returns false does it call showUnlockResult. An ad that
     * is shown unlocks later through its completion callback. The watch event below is logged on
     * every call, whichever path ran.
     */
    private void watchAdToUnlock() {
        if (!RewardedAdManager.INSTANCE.showAd(activity, () -> logWatchAdSuccess())) {
            if (!AdManager.getInstance().showInterstitialAd(btnCancel, null, () -> logInterstitialAdSuccess())) {
                showUnlockResult();
            }
        }

        switch (entryPoint) {
            case 1:
                EventTracker.logCategoryEvent("\u5546\u5e97", "\u6ee4\u955c_" + analyticsLabel + "_\u770b\u5e7f\u544a_\u89c2\u770b");
                break;
            case 2:
                EventTracker.logCategoryEvent("\u5546\u5e97", "\u5176\u4ed6_" + analyticsLabel + "_\u770b\u5e7f\u544a_\u89c2\u770b");
                break;
            case 3:
                EventTracker.logCategoryEvent("\u5546\u5e97", stickerGroup.getFirebaseCategory()
                        + "_\u7f29\u7565\u56fe\u4e0b_\u770b\u5e7f\u544a_\u89c2\u770b");
                break;
            case 4:
                EventTracker.logCategoryEvent("\u5546\u5e97", "\u8be6\u60c5\u9875_"
                        + stickerGroup.getFirebaseCategory() + "_\u770b\u5e7f\u544a_\u89c2\u770b");
                break;
        }
    }

    /**
     * Rewarded-ad completion callback: unlocks first, then logs its own success event.
     */
    private void logWatchAdSuccess() {
        onUnlockSuccess();
        switch (entryPoint) {
            case 1:
                EventTracker.logCategoryEvent("\u5546\u5e97", "\u6ee4\u955c_" + analyticsLabel
                        + "_\u770b\u5e7f\u544a_\u89c2\u770b_\u89c6\u9891\u5e7f\u544a_\u6210\u529f");
                break;
            case 2:
                EventTracker.logCategoryEvent("\u5546\u5e97", "\u5176\u4ed6_" + analyticsLabel
                        + "_\u770b\u5e7f\u544a_\u89c2\u770b_\u89c6\u9891\u5e7f\u544a_\u6210\u529f");
                break;
            case 3:
                EventTracker.logCategoryEvent("\u5546\u5e97", stickerGroup.getFirebaseCategory()
                        + "_\u7f29\u7565\u56fe\u4e0b_\u770b\u5e7f\u544a_\u89c2\u770b_\u89c6\u9891\u5e7f\u544a_\u6210\u529f");
                break;
            case 4:
                EventTracker.logCategoryEvent("\u5546\u5e97", "\u8be6\u60c5\u9875_"
                        + stickerGroup.getFirebaseCategory() + "_\u770b\u5e7f\u544a_\u89c2\u770b_\u89c6\u9891\u5e7f\u544a_\u6210\u529f");
                break;
        }
    }

    /**
     * Same as logWatchAdSuccess, but for the interstitial ad, with a different event name.
     */
    private void logInterstitialAdSuccess() {
        onUnlockSuccess();
        switch (entryPoint) {
            case 1:
                EventTracker.logCategoryEvent("\u5546\u5e97", "\u6ee4\u955c_" + analyticsLabel
                        + "_\u770b\u5e7f\u544a_\u89c2\u770b_\u63d2\u5c4f\u5e7f\u544a_\u6210\u529f");
                break;
            case 2:
                EventTracker.logCategoryEvent("\u5546\u5e97", "\u5176\u4ed6_" + analyticsLabel
                        + "_\u770b\u5e7f\u544a_\u89c2\u770b_\u63d2\u5c4f\u5e7f\u544a_\u6210\u529f");
                break;
            case 3:
                EventTracker.logCategoryEvent("\u5546\u5e97", stickerGroup.getFirebaseCategory()
                        + "_\u7f29\u7565\u56fe\u4e0b_\u770b\u5e7f\u544a_\u89c2\u770b_\u63d2\u5c4f\u5e7f\u544a_\u6210\u529f");
                break;
            case 4:
                EventTracker.logCategoryEvent("\u5546\u5e97", "\u8be6\u60c5\u9875_"
                        + stickerGroup.getFirebaseCategory()
                        + "_\u770b\u5e7f\u544a_\u89c2\u770b_\u63d2\u5c4f\u5e7f\u544a_\u6210\u529f");
                break;
        }
    }

    /**
     * The layout must be set before ButterKnife.bind can find the views, and updateViews needs the
     * bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shop_unlock);
        ButterKnife.bind(this);

        updateViews();
    }

    private void onContentReady() {}

    /**
     * Called from onUnlockSuccess after the item's updateShowState has run.
     */
    public interface UnlockCallback {
        void onUnlocked();
    }
}
