/*
 * Runs the settings screen: it shows the version, prices and pro tips, opens other screens,
 * dialogs and links, and toggles stored options. onCreate inflates the layout, binds the views and
 * registers for EventBus. onResume rereads the watermark and HD switches against VIP status and
 * asks for the unread feedback count. Every @OnClick view ends in onClick, which picks a handler
 * by view id. UserManager holds the options. They are reread on each resume and on BaseEvent type
 * 1000. Results from launched screens come back through onActivityResult.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.screen.ScreenUtil;
import com.prilaren.share.ShareHelper;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.account.UserManager;
import prilaren.com.pack.activity.vip.ProInfoActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.ProTipsSettingAdapter;
import prilaren.com.pack.dialog.rate.RateDialog;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.VipFeatureTip;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.databinding.ActivitySettingBinding;
import prilaren.com.pack.dialog.OutputFormatDialog;
import prilaren.com.pack.dialog.TipsDialog;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.helper.click.FastClickHelper;
import prilaren.com.pack.manager.SaleManager;
import prilaren.com.pack.manager.UserConsentManager;
import prilaren.com.pack.util.FeatureFlags;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The watermark and save-HD switches are ImageViews whose selected state is the setting itself.
 * Every path that changes one writes the same value to UserManager right after.
 */
public class SettingActivity extends Activity {
    @BindView(R.id.switchWatermark)
    ImageView switchWatermark;
    @BindView(R.id.switchSaveHD)
    ImageView switchSaveHD;
    @BindView(R.id.tabSaveHD)
    View tabSaveHD;
    @BindView(R.id.tabToolboxReorder)
    View tabToolboxReorder;
    @BindView(R.id.tabVip)
    View tabVip;
    @BindView(R.id.tagNewFeedback)
    ImageView tagNewFeedback;
    @BindView(R.id.tagCountFeedback)
    TextView tagCountFeedback;
    @BindView(R.id.tvAppVersion)
    TextView tvAppVersion;

    private ActivitySettingBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Must follow setContentView, because ButterKnife looks the annotated views up in the
        // content that is already set.
        ButterKnife.bind(this);
        // Paired with unregister in onDestroy, so updateVipState only gets events while this
        // activity exists.
        EventBus.getDefault().register(this);
        ScreenUtil.attach(findViewById(R.id.tvSettings));

        // Runs after bind because it reads the bound fields.
        initContent();
        //进入总次数
        EventTracker.logActionEvent("首页", "设置", "进入总次数");
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        ScreenUtil.detach();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a change in VIP status made elsewhere shows up
        // here even if no type-1000 event came.
        refreshVipState();
        // Both tags are hidden before the request, so a count from an earlier resume never stays
        // on screen while the new one loads.
        tagNewFeedback.setVisibility(View.INVISIBLE);
        tagCountFeedback.setVisibility(View.INVISIBLE);
        FeedbackManager.getInstance().requestUnreadCount(this::onFeedbackCountChanged);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored for every request code, including the tutorial and
        // template screens.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // For 8000 the watermark is only turned off if the user is VIP when the result
            // arrives; otherwise the switch keeps its value.
            case 8000:
                if (BillingManager.isVip()) {
                    switchWatermark.setSelected(false);
                    UserManager.getInstance().setShowWatermark(switchWatermark.isSelected());
                }
                break;
            case 8001:
                // Same rule for 8001: HD is only switched on and saved if the user is VIP by now.
                if (BillingManager.isVip()) {
                    switchSaveHD.setSelected(true);

                    UserManager.getInstance().setSaveHDImage(switchSaveHD.isSelected());
                }
                break;
            case 8002:
                // 8002 is the code openTutorials uses, so an OK result from the tutorials screen
                // also closes settings.
                finish();
                break;
            case 300:
                // 300 comes from openTemplatePreference; this event tells EventBus subscribers
                // that the template preference changed.
                EventBus.getDefault().post(new BaseEvent(BaseEvent.TemplatePreferenceUpdate));

                break;
        }
    }

    /**
     * One-time setup from onCreate: static texts, visibility of the rows, the agreement links, the
     * pro-tips list and the prices.
     */
    private void initContent() {
        tvAppVersion.setText(getString(R.string.app_name) + "\n" + getString(R.string.Version) + " " + FeatureFlags.getVersionName());
        // Hidden here in every case, while refreshVipState and onActivityResult still keep
        // switchSaveHD in step.
        tabSaveHD.setVisibility(View.GONE);

        // The reorder tab is shown only in toolbox test version 0 (the only one that can be reordered).
        if (StatusManager.getInstance().getToolboxTestVersion114() == 0) {
            tabToolboxReorder.setVisibility(View.VISIBLE);
        } else {
            tabToolboxReorder.setVisibility(View.GONE);
        }

        // These two rows are wired here, not through @OnClick, and so skip the fast-click check.
        // The 1 or 0 becomes the agreementType extra.
        findViewById(R.id.tabPrivacy).setOnClickListener(v -> openAgreement(1));
        findViewById(R.id.tabTerms).setOnClickListener(v -> openAgreement(0));

        ProTipsSettingAdapter tipsAdapter = new ProTipsSettingAdapter(this);
        tipsAdapter.setOnTipClickListener(this::onTipClicked);
        binding.rvProTips.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        binding.rvProTips.setAdapter(tipsAdapter);
        binding.rvProTips.setHasFixedSize(true);

        // One country flag picks both prices: 13.99 for developed countries, else 9.99. It also
        // goes to BillingManager.getSalePrice for the sale line.
        boolean developed = StatusManager.getInstance().isDevelopedCountry();
        binding.tvLifetimeTitle.setText(String.format("%s:", getString(R.string.Lifetime_VIP)));
        binding.tvLifetimePrice.setText(developed ? "$13.99" : "$9.99");
        binding.tvSalePrice.setText(getString(R.string.Only_money_Now, BillingManager.getSalePrice(developed)));
    }

    @OnClick({R.id.ivBack, R.id.tabOutput, R.id.tabProInfo, R.id.tabInstagram, R.id.tabYoutube, R.id.tabPinterest, R.id.tabTemplates, R.id.tabFeedback, R.id.tabShare, R.id.tabToolboxReorder, R.id.tabSaveHD, R.id.tabWatermark, R.id.tabTutorials, R.id.tabVip, R.id.tabRateUs, R.id.tabPrivacyOpt})
    void onClick(View view) {
        int id = view.getId();
        if (FastClickHelper.isFastClick(view)) {
            return;
        }
        if (id == R.id.ivBack) {
            goBack();
        } else if (id == R.id.tabOutput) {
            showOutputDialog();
        } else if (id == R.id.tabProInfo) {
            openProInfo();
        } else if (id == R.id.tabInstagram) {
            openInstagram();
        } else if (id == R.id.tabYoutube) {
            openYoutube();
        } else if (id == R.id.tabPinterest) {
            openPinterest();
        } else if (id == R.id.tabTemplates) {
            openTemplatePreference();
        } else if (id == R.id.tabFeedback) {
            openFeedback();
        } else if (id == R.id.tabShare) {
            shareApp();
        } else if (id == R.id.tabToolboxReorder) {
            openToolboxReorder();
        } else if (id == R.id.tabSaveHD) {
            toggleSaveHD();
        } else if (id == R.id.tabWatermark) {
            toggleWatermark();
        } else if (id == R.id.tabTutorials) {
            openTutorials();
        } else if (id == R.id.tabVip) {
            onVipTabClick();
        } else if (id == R.id.tabRateUs) {
            openRateUs(view);
        } else if (id == R.id.tabPrivacyOpt) {
            showPrivacyOptions();
        }
    }

    private void goBack() {
        finish();
    }

    private void openProInfo() {
        Intent intent = new Intent(this, ProInfoActivity.class);
        //统计
        EventTracker.logCategoryEvent("设置页", "Pro信息");
        startActivity(intent);
    }

    /** agreementType 1 is the privacy policy, 0 the terms of use (SettingAgreementItemActivity). */
    private void openAgreement(int agreementType) {
        Intent intent = new Intent(this, SettingAgreementItemActivity.class);
        intent.putExtra("agreementType", agreementType);
        startActivity(intent);
    }

    private void openFeedback() {
        FeedbackManager.getInstance().showFeedback(this);
        // Clearing this flag means that on later resumes a zero unread count no longer shows
        // tagNewFeedback.
        StatusManager.getInstance().setShowFeedbackNew(false);
        EventTracker.logActionEvent("首页", "设置", "反馈");
    }

    private void openInstagram() {
        FeatureFlags.followInstagram(this);
        //统计
        EventTracker.logActionEvent("设置页", "关注解锁vip", "点击");
    }

    private void showOutputDialog() {
        OutputFormatDialog dialog = new OutputFormatDialog(this);
        dialog.show();
    }

    private void openPinterest() {
        FeatureFlags.followPinterest(this);
        //统计
        EventTracker.logActionEvent("设置页", "关注Pinterest", "点击");
    }

    private void showPrivacyOptions() {
        // Same condition that makes tabPrivacyOpt visible in updateAdBannerVisibility, checked
        // again at click time. When it fails, the click only passes the fast-click check and does
        // nothing.
        if (!BillingManager.isPurchased("com.cerdillac.phototool.removeads") && UserConsentManager.getInstance().isConsentRequired()) {
            UserConsentManager.getInstance().resetConsent(this);
            //统计
            EventTracker.logActionEvent("设置页", "GDPR_隐私权选项", "点击");
        }
    }

    /**
     * Shows RateDialog anchored at the tapped row. The option callback turns LIKE into true and
     * any other option into false for onConsentResult. The event is logged at once, before any
     * choice is made.
     */
    private void openRateUs(View anchor) {
        //打开评分
        new RateDialog(this)
                .setOptions(false, true, option -> onConsentResult(option == RateDialog.Option.LIKE))
                .showAt(anchor);
        EventTracker.logActionEvent("首页", "设置", "评星");
    }

    /**
     * A true result stores Integer.MAX_VALUE as the rate-us flag and opens the store page for
     * this package. A false result changes nothing.
     */
    private void onConsentResult(boolean result) {
        if (result) {
            StatusManager.getInstance().setRateUsFlag(Integer.MAX_VALUE);
            FeatureFlags.rateInStore(this, getPackageName());
        }
    }

    /**
     * Turning HD off is always allowed. Turning it on needs VIP; otherwise VipActivity opens and
     * the switch stays off. The current state is saved in every branch, so a non-VIP tap stores
     * false.
     */
    private void toggleSaveHD() {
        if (switchSaveHD.isSelected()) {
            switchSaveHD.setSelected(false);
        } else {
            if (BillingManager.isVip()) {
                switchSaveHD.setSelected(true);
            } else {
                VipActivity.launch(this, false);
                EventTracker.logActionEvent("内购页", "进入", "设置页高清保存");
            }
        }

        UserManager.getInstance().setSaveHDImage(switchSaveHD.isSelected());
        EventTracker.logActionEvent("首页", "设置", "保存高清");
    }

    private void shareApp() {
        ShareHelper shareHelper = new ShareHelper(this);
        shareHelper.share();

        EventTracker.logActionEvent("首页", "设置", "分享");
    }

    private void openTemplatePreference() {
        Intent intent = new Intent(this, TemplatePreferenceActivity.class);
        intent.putExtra("isModifyPreference", true);
        // Request 300, which onActivityResult turns into a TemplatePreferenceUpdate event on
        // RESULT_OK.
        startActivityForResult(intent, 300);
    }

    private void openToolboxReorder() {
        EventTracker.logEvent("设置_工具箱排序");
        startActivityForResult(new Intent(this, ToolboxReorderActivity.class), 4000);
    }

    private void openTutorials() {
        startActivityForResult(new Intent(this, TutorialAdvanceActivity.class), 8002);
        EventTracker.logActionEvent("首页", "设置", "教程");
        EventTracker.logActionEvent("教程", "设置页面", "");
    }

    /**
     * Shows tabPrivacyOpt only when consent is required and that product id has not been
     * purchased. It is called from refreshVipState, so it is rechecked on each resume.
     */
    private void updateAdBannerVisibility() {
        if (UserConsentManager.getInstance().isConsentRequired() && !BillingManager.isPurchased("com.cerdillac.phototool.removeads")) {
            binding.tabPrivacyOpt.setVisibility(View.VISIBLE);
        } else {
            binding.tabPrivacyOpt.setVisibility(View.GONE);
        }
    }

    /**
     * isAllUnlocked, not isVip, decides between the paywall and the success dialog. The upgrade
     * event is logged in both cases.
     */
    private void onVipTabClick() {
        if (!BillingManager.isAllUnlocked()) {
            //跳转付费页
            VipActivity.launch(this, false);
            EventTracker.logActionEvent("内购页", "进入", "设置");
        } else {
            //弹窗 解锁成功
            TipsDialog dialog = new TipsDialog(this, null, getString(R.string.unlock_successfully), getString(R.string.ok));
            dialog.show();
        }
        EventTracker.logActionEvent("首页", "设置", "升级Pro");
    }

    /**
     * Selected means the watermark is shown. Turning it on is always allowed. Turning it off needs
     * VIP; otherwise VipActivity opens and the switch stays selected. The resulting state is saved
     * in every branch.
     */
    private void toggleWatermark() {
        if (!switchWatermark.isSelected()) {
            switchWatermark.setSelected(true);
        } else {
            if (BillingManager.isVip()) {
                switchWatermark.setSelected(false);
            } else {
                //跳转付费页
                VipActivity.launch(this, false);
                EventTracker.logActionEvent("内购页", "进入", "设置页去水印");
            }
        }

        //保存
        UserManager.getInstance().setShowWatermark(switchWatermark.isSelected());
        EventTracker.logActionEvent("首页", "设置", "去水印");
    }

    private void openYoutube() {
        FeatureFlags.followYoutube(this);
        //统计
        EventTracker.logActionEvent("设置页", "关注Youtube", "点击");
    }

    /**
     * Works out the VIP row and both switches from BillingManager and the stored options, then
     * writes the adjusted values back.
     */
    private void refreshVipState() {
        boolean vip = BillingManager.isVip();
        // The upgrade row hides for VIP users and also while isFreeLimitAvailable is true.
        if (vip || StatusManager.getInstance().isFreeLimitAvailable()) {
            tabVip.setVisibility(View.GONE);
        } else {
            tabVip.setVisibility(View.VISIBLE);
        }

        // For non-VIP users the watermark is forced on and HD forced off. Example: a non-VIP user
        // with stored showWatermark false and saveHD true gets the watermark selected and HD
        // unselected. The lines below then store true and false, so stored options never keep paid
        // choices for a non-VIP user.
        switchWatermark.setSelected(UserManager.getInstance().isShowWatermark() || !BillingManager.isVip());
        switchSaveHD.setSelected(UserManager.getInstance().isSaveHDImage() && BillingManager.isVip());
        updateAdBannerVisibility();

        UserManager.getInstance().setShowWatermark(switchWatermark.isSelected());
        UserManager.getInstance().setSaveHDImage(switchSaveHD.isSelected());
        SaleManager.bindSaleIcon(tabVip, binding.btnUpgrade, "设置页");
    }

    private void onTipClicked(VipFeatureTip tip) {
        // The tip is ignored. Every tip tap replays a click on btnUpgrade, so it does whatever
        // btnUpgrade's listener does.
        binding.btnUpgrade.callOnClick();
    }

    private void onFeedbackCountChanged(int count) {
        // Posting through runOnUiThread keeps the view updates on the UI thread, whichever thread
        // delivers the count.
        runOnUiThread(() -> updateFeedbackTag(count));
    }

    private void updateFeedbackTag(int count) {
        // Counts above 99 are capped: 150 shows "99+", 7 shows "7". For zero or a negative count
        // the "new" icon shows only while the feedback-new flag is still set.
        if (count > 0) {
            tagCountFeedback.setVisibility(View.VISIBLE);
            String str = count > 99 ? "99+" : count + "";
            tagCountFeedback.setText(str);
        } else {
            if (StatusManager.getInstance().isShowFeedbackNew()) {
                tagNewFeedback.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipState(BaseEvent e) {
        // EventBus delivers this on the main thread. Only events of type 1000 trigger
        // refreshVipState; all others are ignored here.
        if (e.getEventType() == 1000) {
            refreshVipState();
        }
    }

}
