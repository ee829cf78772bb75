/*
 * Paywall screen with an auto-scrolling feature strip and three purchase tabs (monthly, yearly,
 * one-time) whose prices and product ids depend on a developed-region flag. A tap on a tab first
 * passes through a free-limit check that may show a giveaway dialog instead of billing. The
 * activity registers with EventBus in onCreate and finishes once an event of type 1000 arrives
 * while billing is ready, or on resume when VIP is already valid. Static launch helpers decide
 * beforehand whether to show a free-limit rank dialog, a rate or follow prompt that grants a
 * trial, or the paywall itself, and which paywall class to open. Analytics helpers build event
 * names from the source type, region and the curMenu/curIdx pair carried in the intent extras.
 */
package prilaren.com.pack.activity.vip;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.cerdillac.phototoom.R;

import java.util.List;

import share.lib.intent.builder.ShareIntentBuilder;

import prilaren.com.pack.activity.EditActivity;
import prilaren.com.pack.activity.FeaturesActivity;
import prilaren.com.pack.activity.RestoreProGuideActivity;
import prilaren.com.pack.activity.activitylauncher.ActivityLauncher;
import prilaren.com.pack.adapter.AutoPollAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.Config;
import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.billing2.BillingStickerManager;
import prilaren.com.pack.dialog.ShopUnlockDialog;
import prilaren.com.pack.dialog.TipsDialog;
import prilaren.com.pack.dialog.WarnDialog;
import prilaren.com.pack.dialog.freelimit.FreeLimitDialog;
import prilaren.com.pack.dialog.freelimit.FreeLimitGifDialog;
import prilaren.com.pack.dialog.question.QuestionDialog;
import prilaren.com.pack.dialog.question.QuestionnaireManager;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.feature.text.StickerItem;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.AnimationUtil;
import prilaren.com.pack.util.CountryUtil;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.RandomUtil;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.view.AutoPollRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 内购页底类
 */
public class VipActivity extends Activity {
    /**
     * Feature strip that scrolls by itself; polling starts in onResume and stops in onPause, so it
     * only moves while the screen is in the foreground.
     */
    @BindView(R.id.arvFeatures)
    AutoPollRecyclerView arvFeatures;
    @BindView(R.id.btnRestorePro)
    View btnRestorePro;
    /**
     * Arrow that prompts the user to scroll down; it is removed on the first drag past 10 px or
     * when tapped.
     */
    @BindView(R.id.ivHint)
    ImageView ivHint;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.tabContent)
    ViewGroup tabContent;
    /**
     * Order matters: index 0 is monthly, 1 yearly and 2 one-time, and both selectTab and
     * setPriceTexts rely on this list lining up with tvPurchasesPrice below.
     */
    @BindViews({R.id.tabMonthly, R.id.tabYearly, R.id.tabOneTime}) List<ViewGroup> tabPurchases;
    @BindViews({R.id.tvMonthlyPrice, R.id.tvYearPrice, R.id.tvOneTimePrice}) List<TextView> tvPurchasesPrice;
    @BindView(R.id.tvContent)
    TextView tvContent;
    /**
     * Read from the "curMenu" extra (default 0); together with curIdx it picks which extra
     * analytics events the enter, return and success logs emit.
     */
    private int curMenu;
    private boolean isFromEffect;
    private int curIdx;
    private long pauseTimeMillis;
    /**
     * Set by the purchase methods just before billing starts and read back in finishAfterPurchase
     * to name the bought period; while it stays empty, logPurchaseSuccess logs nothing.
     */
    protected String productId = "";
    /**
     * Evaluated once when the activity object is built; it selects the price set, the product ids
     * and the extra developed-region analytics events.
     */
    protected boolean isPro = StatusManager.getInstance().isDevelopedCountry();
    /**
     * Label for the default region; updatePrices replaces it with the SIM country when isPro is
     * true.
     */
    protected String region = "其他地区";
    private int pendingUnlockDays;
    /**
     * Inflated lazily the first time setPurchaseVisible(true) runs and reused after that, so the
     * share listener is attached only once.
     */
    View freeLifeView;

    /**
     * Run on the main thread after a follow-to-unlock completes in showFollowUnlockDialog, and
     * only if the host activity is still alive.
     */
    public interface SuccessCallback {
        void onSuccess();
    }

    private void initFeatures() {
        // 滑动features
        AutoPollAdapter autoPollAdapter = new AutoPollAdapter(this);
        // The source type is passed along with the configured feature list, so a subclass that
        // overrides getSourceType gets its own variant of the strip.
        autoPollAdapter.setFeatures(ConfigManager.getInstance().getVipFeatures(), getSourceType());
        // A horizontal linear layout makes the feature strip scroll sideways instead of stacking.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        arvFeatures.setLayoutManager(layoutManager);
        arvFeatures.setAdapter(autoPollAdapter);
        arvFeatures.setHasFixedSize(true);
    }


    private void setupScrollHint() {
        // The stored count caps the hint at three screen openings in total: with a stored 2 it
        // becomes 3 and the hint shows this time, and every later opening returns early.
        int showCount = StatusManager.getInstance().getShowDownScrollHint();
        if (showCount >= 3) {
            return;
        }
        // The count is persisted before the hint shows, so an opening counts even if the user
        // leaves at once.
        StatusManager.getInstance().setShowDownScrollHint(++showCount);

        scrollView.setOnTouchListener(this::onScrollTouch);
        // Posting delays the shake to a later main-thread pass, after the content view from
        // onCreate has been attached.
        ivHint.post(() -> {
            showHint();
        });
    }

    private void updatePrices() {
        // 发达地区标记决定地区文案与价格
        region = isPro ? CountryUtil.getSimCountry(false) : "其他地区";
        // Each BillingManager getter takes isPro, so the displayed prices follow the same region
        // flag that later picks the product id to buy.
        String monthlyPrice = BillingManager.getMonthlyPrice(isPro);
        String yearlyPrice = BillingManager.getNewYearlyPrice(isPro);
        String oncePrice = BillingManager.getOneTimePrice(isPro);
        // Reference prices are fixed strings: monthly is the same for both regions, while yearly
        // and one-time are higher when isPro is true.
        String monthlyOldPrice = "$3.99";
        String yearlyOldPrice = isPro ? "$11.99" : "$9.99";
        String oneTimeOldPrice = isPro ? "$13.99" : "$11.99";
        setPriceTexts(monthlyPrice, yearlyPrice, oncePrice, monthlyOldPrice, yearlyOldPrice, oneTimeOldPrice);
        // The yearly tab is highlighted by default, without logging a selection.
        selectTab(1);
    }

    /**
     * Reads the extras, then sets up the UI; updatePrices must run here because it writes region,
     * which onCreate passes to logEnterPurchase after this method returns.
     */
    private void initFromIntent() {
        isFromEffect = getIntent().getBooleanExtra("isFromEffect", false);
        curMenu = getIntent().getIntExtra("curMenu", 0);
        curIdx = getIntent().getIntExtra("curIdx", 0);

        initFeatures();
        setupScrollHint();
        updatePrices();
        // Runs last, so a free-lifetime user sees the free layout in place of the tabs that were
        // just priced.
        setPurchaseVisible(StatusManager.getInstance().isFreeLifeTime());
    }

    private boolean canExit() {
        // After a purchase event, the screen only closes when billing reports ready; otherwise it
        // stays open.
        return BillingManager.isBillingReady();
    }

    @OnClick(R.id.ivBack)
    void clickBack() {
        onBackPressed();
    }

    /**
     * Returns false so the ScrollView still handles every touch and scrolls normally; the hint is
     * removed only during a move once the view is scrolled more than 10 px.
     */
    private boolean onScrollTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (v.getScrollY() > 10) {
                ivHint.clearAnimation();
                ivHint.setVisibility(View.GONE);
            }
        }
        return false;
    }

    private void onHintClick(View v) {
        ivHint.clearAnimation();
        ivHint.setVisibility(View.GONE);
        // Tapping the hint scrolls the content down by 200 dp, converted to pixels for the current
        // screen.
        scrollView.smoothScrollBy(0, ScreenUtil.dp2px(200));
    }

    private void showHint() {
        // The field is checked again here because this runs from a posted runnable rather than
        // inside onCreate.
        if (ivHint == null) {
            return;
        }
        AnimationUtil.startShake(ivHint, 2 * 1000, 1000);
        ivHint.setOnClickListener(this::onHintClick);
    }
    
    /**
     * Result callback for the countdown-sale screen; when that screen returns, this one finishes
     * with RESULT_OK too.
     */
    private void finishWithResult(int result, Intent data) {
        setResult(RESULT_OK);
        finish();
    }

    private void openCountdownSale(FreeLimitGifDialog dialog) {
        dialog.dismiss();
        Intent intent = new Intent(this, VipCountdownSaleActivity.class);
        // ActivityLauncher routes the result of the countdown-sale screen back to
        // finishWithResult.
        ActivityLauncher.with(this).startForResult(intent, this::finishWithResult);
    }

    @Override
    public void onBackPressed() {
        // The countdown-sale config decides whether pressing back shows a sale dialog or simply
        // closes the screen.
        Config.VipCountdownSale countdownSaleConfig = ConfigManager.getInstance().getConfig().VipCountdownSale;
        boolean showCountdownSale = false;
        if (countdownSaleConfig != null) {
            long startTime = countdownSaleConfig.getStartTimeMills();
            // A start time of -1 marks the first back press: it is set to 0 and the screen closes
            // normally; later presses show the sale dialog only when both
            // isSecondOpenSale(startTime) and isOpenSale hold.
            if (startTime == -1) {
                countdownSaleConfig.setStartTimeMills(0);
            } else {
                if (countdownSaleConfig.isSecondOpenSale(startTime)) {
                    if (countdownSaleConfig.isOpenSale()) {
                        showCountdownSale = true;
                    }
                }
            }
        }
        if (showCountdownSale) {
            FreeLimitGifDialog dialog = new FreeLimitGifDialog(this);
            // When the dialog finishes it opens the countdown-sale screen for a result instead of
            // closing this one right away.
            dialog.setFinishListener(() -> {
                openCountdownSale(dialog);
            });
            dialog.show();
        } else {
            setResult(RESULT_OK);
            finish();
        }
        // The return event is logged on both paths, even when the sale dialog keeps this screen
        // open.
        logPurchaseReturn(isFromEffect, curMenu, curIdx);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnLongClick(2131230836)
    boolean longClickUnlockVip() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before ButterKnife binds, or the annotated views would not be
        // found.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        // Registered before setup so that a type-1000 event posted while this screen is open
        // closes it; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        initFromIntent();
        // Logged after initFromIntent, so region already holds the SIM country when isPro is true.
        logEnterPurchase(isFromEffect, curMenu, curIdx, getSourceType(), region, isPro);
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate, so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        arvFeatures.stopPolling();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        arvFeatures.startPolling();
        // The unlock applies only when days are pending and the user was away for more than 6000
        // ms: a resume 7 s after pauseTimeMillis qualifies, while one after 5 s falls through to
        // the VIP check.
        if (pendingUnlockDays > 0 && System.currentTimeMillis() - pauseTimeMillis > 6 * 1000) {
            if (pendingUnlockDays == 7) {
                // Setting the flag to Integer.MAX_VALUE makes rateUsFlag >= 4 in launchGated, so
                // the rate prompt is never offered again.
                StatusManager.getInstance().setRateUsFlag(Integer.MAX_VALUE);
            } else if (pendingUnlockDays == 14) {
                // The follow flag is set to Integer.MAX_VALUE in the same way for the 14-day case.
                StatusManager.getInstance().setFollowUsFlag(Integer.MAX_VALUE);
                EventTracker.logLabeledEvent("付费页面", "触发关注ins", "成功解锁");
            }
            // The trial length is the pending day count, and the same number is formatted into the
            // tips message.
            BillingManager.startFreeTrial(pendingUnlockDays);
            TipsDialog tipsDialog = new TipsDialog(this, getString(R.string.Succeed_unlock), getString(R.string.Succeed_unlock_tips, pendingUnlockDays), getString(R.string.Got_it));
            // The screen closes with RESULT_OK only when the tips dialog is dismissed, so the user
            // sees the confirmation first.
            tipsDialog.setOnDismissListener(dialog -> {
                setResult(RESULT_OK);
                finish();
            });
            tipsDialog.show();
        } else if (BillingManager.isVipValid()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 内购的帮助类方法
     */
    protected void setPriceTexts(String priceMonthly, String priceYearly, String priceOneTime,
                                 String priceMonthlyOff, String priceYearlyOff, String priceOneTimeOff) {
        // Fills the price labels by tab index; the order of the three arguments must match the tab
        // order in tvPurchasesPrice.
        tvPurchasesPrice.get(0).setText(priceMonthly);
        tvPurchasesPrice.get(1).setText(priceYearly);
        tvPurchasesPrice.get(2).setText(priceOneTime);

        // The purchase_detail_shuangyin text is used while billing is not ready and a free limit
        // is still available; otherwise the standard purchase_detail text. Both take the monthly
        // and yearly prices.
        if (!BillingManager.isBillingReady() && StatusManager.getInstance().isFreeLimitAvailable()) {
            tvContent.setText(getString(R.string.purchase_detail_shuangyin, priceMonthly, priceYearly));
        } else {
            tvContent.setText(getString(R.string.purchase_detail, priceMonthly, priceYearly));
        }
    }

    @OnClick(R.id.tabMonthly)
    void clickMonthly() {
        // The purchase starts only when selectMonthly returns true, and it returns false when a
        // free-limit dialog was shown instead.
        if (!selectMonthly()) {
            return;
        }
        purchaseMonthly();
    }

    @OnClick(R.id.tabYearly)
    void clickYearly() {
        if (!selectYearly()) {
            return;
        }
        purchaseYearly();
    }
    
    @OnClick(R.id.tabOneTime)
    void clickOneTime() {
        if (!selectOneTime()) {
            return;
        }
        purchaseOneTime();
    }

    @OnClick(R.id.btnRestorePro)
    void clickRestorePro() {
        EventTracker.logEvent("内购页_恢复购买教程");
        // Opens a guide screen that explains restoring; no restore call happens here.
        startActivity(new Intent(this, RestoreProGuideActivity.class));
    }

    private void onFreeLimitDialogDismiss(DialogInterface di) {
        // Checks the free-lifetime status again, so if the dialog just granted it, the purchase
        // tabs are swapped for the free layout.
        setPurchaseVisible(StatusManager.getInstance().isFreeLifeTime());
    }

    private void onShareAppClick(View v) {
        // Shares an image built by FreeLimitDialog through the system chooser, limited to image
        // types.
        EventTracker.logEvent("双印限免_内购页_分享应用");
        new ShareIntentBuilder(this)
                .setType("image/*")
                .setImageUri(FreeLimitDialog.createShareImageUri(this)).chooser()
                .share();
    }

    /**
     * 为 true 时隐藏购买选项并显示终身免费布局，否则相反
     */
    protected void setPurchaseVisible(boolean isVisible) {
        // The two visibilities are always opposite: a true argument hides the tabs, the restore
        // button and the description, and shows the free-lifetime layout.
        int purchaseStatus = isVisible ? View.GONE : View.VISIBLE;
        int freeLimitStatus = isVisible ? View.VISIBLE : View.GONE;
        if (tabPurchases != null) {
            for (View view : tabPurchases) {
                view.setVisibility(purchaseStatus);
            }
        }
        if (btnRestorePro != null) {
            btnRestorePro.setVisibility(purchaseStatus);
        }
        if (tvContent != null) {
            tvContent.setVisibility(purchaseStatus);
        }
        if (isVisible) {
            if (freeLifeView == null) {
                // Inflates the free-lifetime layout into tabContent on first use only; later calls
                // just toggle the visibility of the stored view.
                View inflated = getLayoutInflater().inflate(R.layout.layout_vip_free_life, tabContent, true);
                freeLifeView = inflated;
                inflated.findViewById(R.id.btnShare).setOnClickListener(this::onShareAppClick);
            }
            freeLifeView.setVisibility(freeLimitStatus);
        } else if (freeLifeView != null) {
            freeLifeView.setVisibility(freeLimitStatus);
        }
    }

    /**
     * Shows a free-limit dialog instead of billing when a free limit is available and the shown
     * count is below the configured popFreeLimitOnVip: with a limit of 2, a count of 1 shows the
     * dialog and a count of 2 does not. Returns true whenever a dialog was shown.
     */
    protected boolean handleFreeLimit() {
        // 是否优先展示免费领取弹窗
        if (StatusManager.getInstance().isFreeLimitAvailable()
                && FeatureFlags.getFreeLimitCount() < ConfigManager.getInstance().getConfig().popFreeLimitOnVip) {
            // 如果使用双印
            if (FreeLimitDialog.showGifThenShare(this, this::onFreeLimitDialogDismiss)) {
                // The GIF-then-share dialog is tried first, and its dismissal refreshes the layout
                // through onFreeLimitDialogDismiss; if it does not show, the bottom dialog is
                // used.
                EventTracker.logEvent("内购页_获取限免");
            } else {
                // 显示普通领取弹窗
                FreeLimitDialog.showBottomDialog(this);
                EventTracker.logEvent("内购页_普通限免弹窗");
            }
            // The rank flag only chooses which analytics event is sent; a value other than 0, 1 or
            // 2 logs nothing extra.
            int flag = StatusManager.getInstance().getFreeLimitRankFlag();
            switch (flag) {
                case 0:
                    EventTracker.logEvent("直接获取_内购页购买_弹窗");
                    break;
                case 1:
                    EventTracker.logEvent("评星解锁_内购页购买_弹窗");
                    break;
                case 2:
                    EventTracker.logEvent("分享解锁_内购页购买_弹窗");
                    break;
            }
            return true;
        }

        return false;
    }

    protected boolean selectMonthly() {
        // Returning false when a free-limit dialog was shown makes clickMonthly skip the purchase.
        if (handleFreeLimit()) {
            return false;
        }
        selectTab(0);
        logSelectPurchase(getSourceType(), region, isPro, "月订阅");
        return true;
    }

    protected boolean selectYearly() {
        if (handleFreeLimit()) {
            return true;
        }
        selectTab(1);
        // The period label is the same string getPeriodName returns for the yearly ids, so
        // selection and success events use the same period names.
        logSelectPurchase(getSourceType(), region, isPro, "年订阅");
        return true;
    }

    protected boolean selectOneTime() {
        if (handleFreeLimit()) {
            return true;
        }
        selectTab(2);
        logSelectPurchase(getSourceType(), region, isPro, "一次性");
        return true;
    }

    /**
     * Marks the tab at idx and its direct children as selected and clears the others;
     * grandchildren are not touched. An idx outside 0 to 2 clears every tab.
     */
    protected void selectTab(int idx) {
        for (int i = 0; i < tabPurchases.size(); i++) {
            ViewGroup tab = tabPurchases.get(i);
            if (i == idx) {
                tab.setSelected(true);
                for (int child = 0; child < tab.getChildCount(); child++) {
                    tab.getChildAt(child).setSelected(true);
                }
            } else {
                tab.setSelected(false);
                for (int child = 0; child < tab.getChildCount(); child++) {
                    tab.getChildAt(child).setSelected(false);
                }
            }
        }
    }

    protected void purchaseMonthly() {
        // The product id depends on isPro, and it is stored in the field before billing starts so
        // finishAfterPurchase can log which period was bought.
        if (isPro) {
            productId = "com.cerdillac.phototool.monthly20200811";
        } else {
            productId = "com.cerdillac.phototool.newmonthly";
        }
        BillingManager.purchaseSubscription(this, productId);
    }

    protected void purchaseYearly() {
        if (isPro) {
            productId = "com.cerdillac.phototool.yearly20200811";
        } else {
            productId = "com.cerdillac.phototool.newyearly";
        }
        BillingManager.purchaseSubscription(this, productId);
    }

    /**
     * Unlike the two subscription methods, this uses the one-time purchase flow; both possible ids
     * map to the one-time period in getPeriodName.
     */
    protected void purchaseOneTime() {
        if (isPro) {
            productId = "com.cerdillac.phototool.newonetimepurchase";
        } else {
            productId = "com.cerdillac.phototool.onetime";
        }
        BillingManager.purchaseOneTime(this, productId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipState(BaseEvent event) {
        if (event.getEventType() == 1000) {
            finishAfterPurchase();
        }
    }

    /**
     * Hook for subclasses that runs before the screen finishes after a purchase; empty here.
     */
    protected void onPurchaseProduct(String productId) {
    }

    protected int getSourceType() {
        // A value of 1 makes getVersionLabel return the "B版" label for every analytics event from
        // this screen.
        return 1;
    }

    /**
     * 购买完成的界面取消逻辑
     */
    protected void finishAfterPurchase() {
        // Without ready billing the screen stays open. The success event is logged after finish()
        // because finish only schedules the close and does not end this method.
        if (canExit()) {
            onPurchaseProduct(productId);
            setResult(RESULT_OK);
            finish();
            logPurchaseSuccess(productId, isFromEffect, curMenu, curIdx, getSourceType(), region, isPro);
        }
    }
    
    /**
     * Event Log
     */
    protected static void logEnterPurchase(boolean isFromEffect, int curMenu, int curIdx,
                                           int sourceType, String region, boolean isPro) {
        // Sends a base event, a per-region event and, for isPro, a developed-region event; for
        // example source type 1 in the default region logs "内购页B版_进入" and "内购页B版_进入_其他地区".
        String versionStr = getVersionLabel(sourceType);
        EventTracker.logEvent("内购页" + versionStr + "_进入");
        EventTracker.logEvent("内购页" + versionStr + "_进入" + "_" + region);
        if (isPro) {
            EventTracker.logEvent("内购页" + versionStr + "_进入" + "_发达地区");
        }
        EventTracker.logLabeledEvent("内购页", "进入", "总次数");
        // Per-feature enter events are sent only when the screen was opened from an effect; any
        // curMenu/curIdx pair not listed below adds nothing.
        if (isFromEffect) {
            switch (curMenu) {
                case -1:
                    if (curIdx == 1) {
                        EventTracker.logEvent("内购页_进入_拼图");
                    }
                    break;
                case 0:
                    switch (curIdx) {
                        case 2:
                            EventTracker.logLabeledEvent("内购页", "进入", "付费混合");
                            break;
                        case 6:
                            EventTracker.logLabeledEvent("内购页", "进入", "付费裁剪形状");
                            break;
                        case 7:
                            EventTracker.logLabeledEvent("内购页", "进入", "付费填充");
                            break;
                    }
                    break;
                case 1:
                    switch (curIdx) {
                        case 5:
                            EventTracker.logLabeledEvent("内购页", "进入", "付费水彩滤镜");
                            break;
                        case 6:
                            EventTracker.logLabeledEvent("内购页", "进入", "付费魔法天空");
                            break;
                        case 2:
                            EventTracker.logLabeledEvent("内购页", "进入", "付费特效");
                            break;
                        case 7:
                            EventTracker.logLabeledEvent("内购页", "进入", "付费双曝");
                            break;
                        case 8:
                            EventTracker.logLabeledEvent("内购页", "进入", "付费霓虹");
                            break;
                        case 4:
                            EventTracker.logLabeledEvent("内购页", "进入", "付费调节");
                            break;
                        case 1:
                            EventTracker.logLabeledEvent("内购页", "进入", "付费滤镜");
                            break;
                        case 3:
                            EventTracker.logLabeledEvent("内购页", "进入", "付费艺术滤镜");
                            break;

                    }
                    break;
                case 5:
                    switch (curIdx) {
                        case 0:
                            EventTracker.logEvent("内购页_进入_重塑freeze");
                            break;
                        case 1:
                            EventTracker.logEvent("内购页_进入_五官重塑_眼睛");
                            break;
                        case 2:
                            EventTracker.logEvent("内购页_进入_五官重塑_鼻子");
                            break;
                        case 3:
                            EventTracker.logEvent("内购页_进入_五官重塑_嘴唇");
                            break;
                        case 4:
                            EventTracker.logEvent("内购页_进入_五官重塑_眉毛");
                            break;
                    }
                    break;
                case 2:
                    switch (curIdx) {
                        case 0:
                            EventTracker.logEvent("内购页_进入_普通字体");
                            break;
                        case 1:
                            EventTracker.logEvent("内购页_进入_艺术字体");
                            break;
                    }
                    break;
                case 3:
                    // For curMenu 3 every curIdx logs the same sticker event, which is the pair
                    // showStickerFollowDialog passes in.
                    EventTracker.logLabeledEvent("内购页", "进入", "付费贴纸进入");
                    break;
                case 4:
                    switch (curIdx) {
                        case 1:
                            EventTracker.logLabeledEvent("内购页", "进入", "付费涂鸦");
                            break;
                        case 2:
                            EventTracker.logLabeledEvent("内购页", "进入", "付费笔刷");
                            break;
                    }
                    break;
            }
        }
    }

    protected static void logSelectPurchase(int sourceType, String region, boolean isPro, String period) {
        // Mirrors logEnterPurchase with a period suffix, such as "内购页B版_选择年订阅" for source type 1.
        String versionStr = getVersionLabel(sourceType);
        EventTracker.logEvent("内购页" + versionStr + "_选择" + period);
        EventTracker.logEvent("内购页" + versionStr + "_选择" + period + "_" + region);
        if (isPro) {
            EventTracker.logEvent("内购页" + versionStr + "_选择" + period + "_发达地区");
        }
        EventTracker.logLabeledEvent("内购页", "购买", "选择" + period);
    }

    /**
     * Store-related return events are sent only when not from an effect, and only for curMenu 1
     * (paid unlock) or 2 (watch ad) with curIdx 1 to 4; the label includes
     * ShopUnlockDialog.analyticsLabel as it is at log time.
     */
    protected static void logPurchaseReturn(boolean isFromEffect, int curMenu, int curIdx) {
        EventTracker.logLabeledEvent("内购页", "购买", "返回");
        if (!isFromEffect) {
            if (curMenu == -1) {
                if (curIdx == -1) {
                    EventTracker.logEvent("顶栏_内购页_退出");
                    return;
                }
            } else if (curMenu == 1) {
                switch (curIdx) {
                    case 1:
                        EventTracker.logCategoryEvent("商店", "滤镜" + "_" + ShopUnlockDialog.analyticsLabel + "_付费解锁_joinPro_返回");
                        break;
                    case 2:
                        EventTracker.logCategoryEvent("商店", "其他" + "_" + ShopUnlockDialog.analyticsLabel + "_付费解锁_joinPro_返回");
                        break;
                    case 3:
                        EventTracker.logCategoryEvent("商店", ShopUnlockDialog.analyticsLabel + "_付费解锁_joinPro_返回");
                        break;
                    case 4:
                        EventTracker.logCategoryEvent("商店", "详情页" + "_" + ShopUnlockDialog.analyticsLabel + "_付费解锁_joinPro_返回");
                        break;
                }
            } else if (curMenu == 2) {
                switch (curIdx) {
                    case 1:
                        EventTracker.logCategoryEvent("商店", "滤镜" + "_" + ShopUnlockDialog.analyticsLabel + "_看广告_JoinPro_返回");
                        break;
                    case 2:
                        EventTracker.logCategoryEvent("商店", "其他" + "_" + ShopUnlockDialog.analyticsLabel + "_看广告_JoinPro_返回");
                        break;
                    case 3:
                        EventTracker.logCategoryEvent("商店", ShopUnlockDialog.analyticsLabel + "_看广告_JoinPro_返回");
                        break;
                    case 4:
                        EventTracker.logCategoryEvent("商店", "详情页" + "_" + ShopUnlockDialog.analyticsLabel + "_看广告_JoinPro_返回");
                        break;
                }

            }
        }
        // The save-triggered exit event for the pair (-1, -2) is checked whether or not the screen
        // came from an effect.
        if (curMenu == -1) {
            if (curIdx == -2) {
                EventTracker.logEvent("保存触发_进入内购页_退出");
                return;
            }
        }
    }

    protected static void logPurchaseSuccess(String productId, boolean isFromEffect, int curMenu, int curIdx,
                                             int sourceType, String region, boolean isPro) {
        // TextUtils.isEmpty also covers null, which keeps the string switch in getPeriodName from
        // receiving null.
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        // An id that getPeriodName does not know yields an empty period, so the events below end
        // in a bare underscore.
        String id = getPeriodName(productId);
        String versionStr = getVersionLabel(sourceType);
        EventTracker.logEvent("内购页" + versionStr + "_购买成功" + "_" + id);
        EventTracker.logEvent("内购页" + versionStr + "_购买成功" + "_" + id + "_" + region);
        if (isPro) {
            EventTracker.logEvent("内购页" + versionStr + "_购买成功" + "_" + id + "_" + "发达地区");
        }
        EventTracker.logLabeledEvent("内购页", "购买", "购买成功");
        EventTracker.logLabeledEvent("内购页", "购买", id + "成功");
        // Each store case returns right after its event, so the per-feature switch below runs only
        // when none of the store cases matched.
        if (!isFromEffect) {
            if (curMenu == -1) {
                if (curIdx == -1) {
                    EventTracker.logEvent("顶栏_内购页_成功购买");
                    return;
                }
            } else if (curMenu == 1) {
                switch (curIdx) {
                    case 1:
                        EventTracker.logCategoryEvent("商店", "滤镜" + "_" + ShopUnlockDialog.analyticsLabel + "_付费解锁_joinPro_付费成功");
                        return;
                    case 2:
                        EventTracker.logCategoryEvent("商店", "其他" + "_" + ShopUnlockDialog.analyticsLabel + "_付费解锁_joinPro_付费成功");
                        return;
                    case 3:
                        EventTracker.logCategoryEvent("商店", ShopUnlockDialog.analyticsLabel + "_付费解锁_joinPro_付费成功");
                        return;
                    case 4:
                        EventTracker.logCategoryEvent("商店", "详情页" + "_" + ShopUnlockDialog.analyticsLabel + "_付费解锁_joinPro_付费成功");
                        return;
                }
            } else if (curMenu == 2) {
                switch (curIdx) {
                    case 1:
                        EventTracker.logCategoryEvent("商店", "滤镜" + "_" + ShopUnlockDialog.analyticsLabel + "_看广告_JoinPro_付费成功");
                        return;
                    case 2:
                        EventTracker.logCategoryEvent("商店", "其他" + "_" + ShopUnlockDialog.analyticsLabel + "_看广告_JoinPro_付费成功");
                        return;
                    case 3:
                        EventTracker.logCategoryEvent("商店", ShopUnlockDialog.analyticsLabel + "_看广告_JoinPro_付费成功");
                        return;
                    case 4:
                        EventTracker.logCategoryEvent("商店", "详情页" + "_" + ShopUnlockDialog.analyticsLabel + "_看广告_JoinPro_付费成功");
                        return;
                }
            }
        }
        switch (curMenu) {
            case -1:
                // Template purchases (curIdx -3 or -4) read FeaturesActivity.currentFeatureName
                // when the event is sent.
                if (curIdx == -3 || curIdx == -4) {
                    EventTracker.logEvent("付费模板_" + FeaturesActivity.currentFeatureName + "_进内购页_成功购买");
                } else if (curIdx == -2) {
                    EventTracker.logEvent("保存触发_进入内购页_成功购买");
                } else if (curIdx == 1) {
                    EventTracker.logEvent("内购页_进入_拼图_成功购买");
                }
                break;
            case 0:
                switch (curIdx) {
                    case 0:
                        // This home-page success event has no matching enter event in
                        // logEnterPurchase.
                        EventTracker.logLabeledEvent("内购页", "进入", "主页_成功购买");
                        break;
                    case 2:
                        EventTracker.logLabeledEvent("内购页", "进入", "付费混合_成功购买");
                        break;
                    case 6:
                        EventTracker.logLabeledEvent("内购页", "进入", "付费裁剪形状_成功购买");
                        break;
                    case 7:
                        EventTracker.logLabeledEvent("内购页", "进入", "付费填充_成功购买");
                        break;
                }
                break;
            case 1:
                switch (curIdx) {
                    case 5:
                        EventTracker.logLabeledEvent("内购页", "进入", "付费水彩滤镜_成功购买");
                        break;
                    case 6:
                        EventTracker.logLabeledEvent("内购页", "进入", "付费魔法天空_成功购买");
                        break;
                    case 2:
                        EventTracker.logLabeledEvent("内购页", "进入", "付费特效_成功购买");
                        break;
                    case 7:
                        EventTracker.logLabeledEvent("内购页", "进入", "付费双曝_成功购买");
                        break;
                    case 8:
                        EventTracker.logLabeledEvent("内购页", "进入", "付费霓虹_成功购买");
                        break;
                    case 4:
                        EventTracker.logLabeledEvent("内购页", "进入", "付费调节_成功购买");
                        break;
                    case 1:
                        EventTracker.logLabeledEvent("内购页", "进入", "付费滤镜_成功购买");
                        break;
                    case 3:
                        EventTracker.logLabeledEvent("内购页", "进入", "付费艺术滤镜_成功购买");
                        break;
                }
                break;
            case 5:
                switch (curIdx) {
                    case 0:
                        EventTracker.logEvent("内购页_进入_重塑freeze_成功购买");
                        break;
                    case 1:
                        EventTracker.logEvent("内购页_进入_五官重塑_眼睛_成功购买");
                        break;
                    case 2:
                        EventTracker.logEvent("内购页_进入_五官重塑_鼻子_成功购买");
                        break;
                    case 3:
                        EventTracker.logEvent("内购页_进入_五官重塑_嘴唇_成功购买");
                        break;
                    case 4:
                        EventTracker.logEvent("内购页_进入_五官重塑_眉毛_成功购买");
                        break;
                }
                break;
            case 2:
                switch (curIdx) {
                    case 0:
                        EventTracker.logEvent("内购页_进入_普通字体_成功购买");
                        break;
                    case 1:
                        EventTracker.logEvent("内购页_进入_艺术字体_成功购买");
                        break;
                }
                break;
            case 3:
                EventTracker.logLabeledEvent("内购页", "进入", "付费贴纸进入_成功购买");
                break;
            case 4:
                switch (curIdx) {
                    case 1:
                        EventTracker.logLabeledEvent("内购页", "进入", "付费涂鸦_成功购买");
                        break;
                    case 2:
                        EventTracker.logLabeledEvent("内购页", "进入", "付费笔刷_成功购买");
                        break;

                }
                break;
        }
    }

    /**
     * Maps every known product id, including older ids that the purchase methods here no longer
     * use, to a period label; unknown ids give an empty string.
     */
    protected static String getPeriodName(String productId) {
        String id;
        switch (productId) {
            case "com.cerdillac.phototool.monthly":
            case "com.cerdillac.phototool.newmonthly":
            case "com.cerdillac.phototool.monthly20200811":
                id = "月订阅";
                break;
            case "com.cerdillac.phototool.newyearly":
            case "com.cerdillac.phototool.yearly20200811":
                id = "年订阅";
                break;
            case "com.cerdillac.phototool.onetime":
            case "com.cerdillac.phototool.newonetimepurchase":
            case "com.cerdillac.phototool.newonetime":
                id = "一次性";
                break;
            case "com.cerdillac.phototool.monthlysale":
                id = "月订阅促销";
                break;
            default:
                id = "";
                break;
        }
        return id;
    }

    /**
     * 1 gives "B版", 2 gives "C版", and every other value, such as 0, falls back to "A版".
     */
    protected static String getVersionLabel(int sourceType) {
        String versionStr;
        switch (sourceType) {
            case 1:
                versionStr = "B版";
                break;
            case 2:
                versionStr = "C版";
                break;
            default:
                versionStr = "A版";
                break;
        }
        return versionStr;
    }

    public static void launch(Activity context, boolean isFromEffect) {
        // Uses menu 0 and index 0; from an effect this pair logs no per-feature enter event
        // because index 0 is not listed for menu 0.
        launchWithMenu(context, isFromEffect, 0, 0);
    }

    public static void launchWithMenu(Activity context, boolean isFromEffect, int curMenu, int curIdx) {
        // Gated type 1 ends up in the rate-us branch of launchGated when isFromEffect is true.
        launchGated(context, isFromEffect, curMenu, curIdx, 1, null, null, null);
    }

    public static void launchGated(Activity context, boolean isFromEffect, int curMenu, int curIdx,
                                   int gatedType, String stickerName,
                                   @Nullable Shop selectedShop,
                                   @Nullable SuccessCallback callback) {
        // If the free-limit rank dialog shows, it takes over: receiving VIP posts event 1000,
        // which closes any open paywall subscribed to EventBus, and declining opens the paywall.
        if (FreeLimitDialog.showFreeLimitRankDialog(context, receiveVip -> {
            if (receiveVip) {
                EventBus.getDefault().post(new BaseEvent(1000));
            } else {
                startVipScreen(context, isFromEffect, curMenu, curIdx, selectedShop);
            }
        })) {
            return;
        }

        // Without an effect the paywall opens directly. With an effect, type 3 shows the follow
        // prompt, type 2 does nothing here, and every other type goes through the rate-us prompt.
        if (isFromEffect) {
            switch (gatedType) {
                case 2:

                    break;
                case 3:
                    // 关注解锁
                    showFollowUnlockDialog(context, isFromEffect, curMenu, curIdx, stickerName, selectedShop, callback);
                    break;
                default:
                    // 评星解锁
                    int rateUsFlag = StatusManager.getInstance().getRateUsFlag();
                    // Once the flag reaches 4, or the lucky number is above the rate-us rate, the user is
                    // never prompted to rate again and goes straight to the VIP screen.
                    if (rateUsFlag >= 4 || StatusManager.getInstance().getLuckyNum() > StatusManager.getInstance().getRateUsRate()) {
                        // The paywall is opened with isFromEffect true, so the caller receives a
                        // result through request code 2000.
                        startVipScreen(context, true, curMenu, curIdx, selectedShop);
                    } else {
                        // The prompt appears when the flag is 1, or when it is 3 and randomInt(1,
                        // 100) gives at most 60; flags 0 and 2 go to the paywall. Example: calls
                        // with flags 0, 1, 2 and 3 give paywall, prompt, paywall and maybe a
                        // prompt, and after that the flag is at least 4.
                        boolean startRate = rateUsFlag == 1 || (rateUsFlag == 3 && RandomUtil.randomInt(1, 100) <= 60);
                        if (startRate) {
                            if (QuestionnaireManager.instance.shouldShow(false)) {
                                new QuestionDialog(context).show();
                                // Returning here skips the flag increment at the end, so the next
                                // call sees the same flag value again.
                                return;
                            } else {
                                TipsDialog tipsDialog = new TipsDialog(context,
                                        context.getString(R.string.Access_All_Features),
                                        context.getString(R.string.Access_All_Features_tips),
                                        context.getString(R.string.Rate_Now), context.getString(R.string.cancel));
                                tipsDialog.show();
                                // Rate now opens the market page for this package, then after a
                                // fixed 6000 ms delay grants a 7-day trial, shows a confirmation
                                // and posts event 1000, provided the activity is still alive.
                                tipsDialog.setOkListener(() -> {
                                    tipsDialog.dismiss();
                                    if (context != null) {
                                        if (context instanceof EditActivity) {
                                            ((EditActivity) context).isJumpingOut = true;
                                        }
                                    }
                                    FeatureFlags.openMarket(context, context.getPackageName());
                                    // The liveness check inside the delayed task keeps the dialog
                                    // from being shown on an activity that finished during the
                                    // delay.
                                    ThreadUtil.postToMainDelayed(() -> {
                                        if (context != null && !context.isDestroyed()
                                                && !context.isFinishing()) {
                                            StatusManager.getInstance().setRateUsFlag(Integer.MAX_VALUE);
                                            BillingManager.startFreeTrial(7);
                                            TipsDialog tipsDialog1 = new TipsDialog(context, null,
                                                    context.getString(R.string.free_trial_unlocked_tips),
                                                    context.getString(R.string.Got_it));
                                            tipsDialog1.show();

                                            EventBus.getDefault().post(new BaseEvent(1000));
                                        }
                                    }, 6 * 1000);

                                    EventTracker.logLabeledEvent("评星引导", "去评星", "7天免费情况一");
                                });
                                // Cancel leads to the paywall; the flag has still been incremented
                                // below.
                                tipsDialog.setCancelListener(() -> {
                                    tipsDialog.dismiss();
                                    startVipScreen(context, true, curMenu, curIdx, selectedShop);
                                });

                                EventTracker.logLabeledEvent("评星引导", "触发", "7天免费情况一");
                            }
                        } else {
                            startVipScreen(context, true, curMenu, curIdx, selectedShop);
                        }
                        // Counts each pass through the prompt logic, prompted or not, and drives
                        // the sequence described above.
                        StatusManager.getInstance().setRateUsFlag(++rateUsFlag);
                    }
                    break;
            }
        } else {
            startVipScreen(context, false, curMenu, curIdx, selectedShop);
        }
    }


    /**
     * From an effect, the screen is started for a result with request code 2000 so the caller can
     * react when it finishes; otherwise it is a plain start.
     */
    public static void startVipScreen(Activity context, boolean isFromEffect, int curMenu, int curIdx, @Nullable Shop selectedShop) {
        Intent intent = createIntent(context, isFromEffect, curMenu, curIdx, selectedShop);
        if (isFromEffect) {
            context.startActivityForResult(intent, 2000);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * When the countdown sale is open and not in its second-open phase, the sale screen is opened;
     * otherwise the test-variant value selects Vip1Activity for 1, Vip2Activity for 2 and this
     * class for every other value.
     */
    public static Intent createIntent(Activity context, boolean isFromEffect, int curMenu, int curIdx, @Nullable Shop selectedShop) {
        Intent intent = null;
        Config config = ConfigManager.getInstance().getConfig();
        Config.VipCountdownSale vipCountdownSale = config.VipCountdownSale;
        if (vipCountdownSale != null && vipCountdownSale.isOpenSale() && !vipCountdownSale.isSecondOpenSale()) {

            intent = new Intent(context, VipCountdownSaleActivity.class);
        } else {

            int type = StatusManager.getInstance().getVipTestVersion106();
            switch (type) {
                case 1:
                    intent = new Intent(context, Vip1Activity.class);
                    break;
                case 2:
                    intent = new Intent(context, Vip2Activity.class);
                    break;
                default:
                    intent = new Intent(context, VipActivity.class);
                    break;
            }
        }
        // These keys must match what initFromIntent reads; a missing extra falls back to false or
        // 0 there.
        intent.putExtra("isFromEffect", isFromEffect);
        intent.putExtra("curMenu", curMenu);
        intent.putExtra("curIdx", curIdx);
        return intent;
    }

    /**
     * The sticker name is formatted into the prompt and used as the analytics label. Declining
     * opens the paywall with the caller's menu and index.
     */
    public static void showFollowUnlockDialog(Activity context, boolean isFromEffect, int curMenu,
                                              int curIdx, String stickerName,
                                              @Nullable Shop selectedShop,
                                              @Nullable SuccessCallback callback) {
        String contentStr = String.format(context.getString(R.string.Follow_us_on_Twitter_to_unlock_sticker),
                stickerName);
        WarnDialog warnDialog = new WarnDialog(context,
                context.getString(R.string.follow_us),
                contentStr,
                context.getString(R.string.sure_love_to), context.getString(R.string.No_I_will_pay));
        warnDialog.show();

        EventTracker.logLabeledEvent("新_picskit导量", stickerName, "点击导量口");
        // No: 直接打开内购页
        warnDialog.setCancelListener(() -> {
            warnDialog.dismiss();
            EventTracker.logLabeledEvent("新_picskit导量", stickerName, "关闭弹窗");
            startVipScreen(context, isFromEffect, curMenu, curIdx, selectedShop);
        });
        // Yes: 延迟置位关注标记并提示解锁成功
        warnDialog.setOkListener(() -> {
            EventTracker.logLabeledEvent("新_picskit导量", stickerName, "弹窗关注");

            warnDialog.dismiss();
            // Without a network connection, tapping yes only dismisses the dialog and nothing is
            // unlocked.
            if (FeatureFlags.isNetworkAvailable(context)) {
                // After a 6000 ms delay the follow flag is set to Integer.MAX_VALUE, then the
                // confirmation and callback are posted to the main thread if the activity is still
                // alive.
                ThreadUtil.executeDelayed(() -> {
                    StatusManager.getInstance().setFollowUsFlag(Integer.MAX_VALUE);
                    ThreadUtil.postToMain(() -> {
                        if (context != null && !context.isDestroyed()
                                && !context.isFinishing()) {
                            TipsDialog tipsDialog1 = new TipsDialog(context,
                                    context.getString(R.string.Succeed_unlock),
                                    context.getString(R.string.Thanks_for_your_following_NFT),
                                    context.getString(R.string.Got_it));
                            tipsDialog1.show();
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    });
                }, 6 * 1000);
            }
        });
    }

    /**
     * Follow-to-unlock for a sticker group: yes unlocks the whole category after a delay, and no
     * opens the paywall as a sticker request.
     */
    public static void showStickerFollowDialog(Activity context, StickerItem curSticker) {
        String contentStr = String.format(context.getString(R.string.Follow_us_on_Twitter_to_unlock_sticker),
                curSticker.group.getName());
        WarnDialog warnDialog = new WarnDialog(context,
                context.getString(R.string.follow_us),
                contentStr,
                context.getString(R.string.sure_love_to), context.getString(R.string.No_I_will_pay));
        warnDialog.show();

        // Spaces and apostrophes become underscores in the event label, so a category "Kid's Fun"
        // is logged as "Kid_s_Fun".
        String eventGroupName = curSticker.group.category.replace(" ", "_").replace("'", "_");
        EventTracker.logLabeledEvent("新_picskit导量", eventGroupName, "点击导量口");
        // No: 直接打开内购页
        warnDialog.setCancelListener(() -> {
            // Menu 3 with index 0 is the pair that logEnterPurchase maps to the paid-sticker enter
            // event.
            warnDialog.dismiss();
            EventTracker.logLabeledEvent("新_picskit导量", eventGroupName, "关闭弹窗");
            // 请求项为贴纸
            startVipScreen(context, true, 3, 0, null);
        });
        // Yes: 延迟解锁贴纸分类并提示解锁成功
        warnDialog.setOkListener(() -> {
            EventTracker.logLabeledEvent("新_picskit导量", eventGroupName, "弹窗关注");

            warnDialog.dismiss();
            if (FeatureFlags.isNetworkAvailable(context)) {
                if (context != null) {
                    if (context instanceof EditActivity) {
                        ((EditActivity) context).isJumpingOut = true;
                    }
                }
                // After 6000 ms the follow flag is set and the sticker category unlocked, then on
                // the main thread a confirmation shows and event 1005 is posted, only if the
                // activity is still alive.
                ThreadUtil.executeDelayed(() -> {
                    StatusManager.getInstance().setFollowUsFlag(Integer.MAX_VALUE);
                    BillingStickerManager.getInstance().unlockCategory(curSticker.group);
                    ThreadUtil.postToMain(() -> {
                        if (context != null && !context.isDestroyed()
                                && !context.isFinishing()) {
                            TipsDialog tipsDialog1 = new TipsDialog(context,
                                    context.getString(R.string.Succeed_unlock),
                                    context.getString(R.string.Thanks_for_your_following_NFT),
                                    context.getString(R.string.Got_it));
                            tipsDialog1.show();
                            EventBus.getDefault().post(new BaseEvent(1005));

                        }
                    });
                }, 6 * 1000);
            }
        });
    }
}
