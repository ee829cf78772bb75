/*
 * Shows the finished image of an edited project and lets the user save it to the gallery at
 * reduced or full resolution, share it, or leave for the editor, home screen or purchase page.
 * onCreate reads the launch extras and looks up the cached project by id, finishing at once if
 * none is found, so the other methods can rely on a non-null project. Saving and sharing show a
 * loading dialog, do the file work through ThreadUtil.execute, then post back to the main thread
 * to dismiss it. After a save a chain of survey dialogs may follow, and most clicks also log
 * analytics labelled by the entry extras.
 */
package prilaren.com.pack.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.cerdillac.phototoom.R;
import com.prilaren.ad.admob.banner.BannerAdActivity;
import com.prilaren.share.ImageSharer;

import common.core.base.dialog.ActionListDialog;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.databinding.ActivityResultBinding;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.SurveyDialog;
import prilaren.com.pack.dialog.SurveyDialog2;
import prilaren.com.pack.dialog.SurveyDialog3;
import prilaren.com.pack.dialog.SurveyDialog4;
import prilaren.com.pack.dialog.TipsDialog;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.helper.ToolboxReorderHelper;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.manager.SaleManager;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultActivity extends BannerAdActivity {

    @BindView(R.id.ivResult)
    ImageView ivResult;
    @BindView(R.id.ivWatermark)
    ImageView ivWatermark;
    @BindView(R.id.ivWatermarkDelete)
    ImageView ivWatermarkDelete;
    @BindView(R.id.btnRemoveWatermark)
    View btnRemoveWatermark;
    @BindView(R.id.ivPurchase)
    View ivPurchase;
    @BindView(R.id.btnSave)
    View btnSave;
    @BindView(R.id.tabContent)
    View tabContent;

    /**
     * Set in onCreate from the cached project list; an activity that gets past onCreate always has
     * it non-null.
     */
    private Project project;
    /**
     * Set by saveImageToGallery only after a full-resolution write succeeds; after that, a later
     * full-resolution tap only shows the success toast.
     */
    private boolean savedHd;
    /**
     * Same as savedHd but for the reduced-size save.
     */
    private boolean savedNormal;

    // collage from type
    // 0: normal image editing
    // 1: collage image editing
    // 3: collage template
    private int fromCollageType;
    // tutorial category: 0（default）, 1（tool tutorial）, 2（features tutorial）
    private int fromTutorialType;

    /**
     * Cleared when the user confirms watermark removal in onWatermarkRemoved.
     */
    private boolean watermarkVisible = true;

    // 工具箱的工具index
    private int toolboxIndex = 0;
    /**
     * A value above zero adds the extra toolbox demo-photo events on save, HD save and share.
     */
    private int haveUseToolboxDemo = 0;

    /**
     * Used as the event category only when no toolbox index, feature name or template name is
     * present.
     */
    private String analysisCategory;

    /**
     * When non-null and toolboxIndex is not above zero, picks the feature events and enables the
     * haveUseFeatureDemo check.
     */
    private String featureName;

    private ActivityResultBinding binding;

    /**
     * When non-null and no toolbox index or feature name applies, picks the template events, which
     * are split by region.
     */
    private String templateProjectName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view binding and ButterKnife bind the same inflated layout; the binding is only used
        // here for saleView.
        binding = ActivityResultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        // Registering lets updateVipState receive BaseEvent posts on the main thread; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        // Each int extra defaults to 0 when absent, which selects the plain path in the analytics
        // branches.
        fromCollageType = getIntent().getIntExtra("fromCollageType", 0);
        fromTutorialType = getIntent().getIntExtra("fromTutorialType", 0);
        toolboxIndex = getIntent().getIntExtra("toolboxIndex", 0);
        haveUseToolboxDemo = getIntent().getIntExtra("haveUseToolboxDemo", 0);
        analysisCategory = getIntent().getStringExtra("analysisCategory");
        featureName = getIntent().getStringExtra("featureName");
        templateProjectName = getIntent().getStringExtra("templateProjectName");

        // A missing id reads as 0; the extra is removed after reading, so later reads of this
        // intent no longer see it.
        long projectId = getIntent().getLongExtra("projectId", 0);
        getIntent().removeExtra("projectId");
        project = DataManager2.getInstance().findCachedProject(projectId);
        // Finishing and returning here skips setupPreview, so no view is loaded from a null
        // project.
        if (project == null) {
            ToastUtil.showToast("Project error.");
            finish();
            return;
        }

        setupPreview();

        EventTracker.logTaggedEvent("完成页", "点击", "进入总次数");
        EventTracker.logTaggedEvent("总次数", "进入完成页", "");
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs every time the activity returns to the foreground, so coming back from the purchase
        // page refreshes the banner and purchase icon.
        refreshPurchaseViews();
        super.onResume();
    }

    /**
     * update views after the vip status update
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipState(BaseEvent event) {
        // Only event type 1000 refreshes the views; every other BaseEvent type is ignored.
        if (event.getEventType() == 1000) {
            refreshPurchaseViews();
        }
    }

    @OnClick(R.id.btnSave)
    void clickSave(View v) {
        // The rate-dialog check runs right away on the main thread, not after the background save
        // finishes.
        saveImageAsync(false);
        showRateDialogIfNeeded();

        EventTracker.logTaggedEvent("完成页", "点击", "普通保存");
        if (fromCollageType == 1) {
            EventTracker.logEvent(ToolboxReorderHelper.instance.getVersionName() + "_拼图_保存");
        } else if (fromCollageType == 3) {
            EventTracker.logEvent("模板_拼图_保存");
        }
        if (fromTutorialType == 1) {
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "P图学院", "保存");
        } else if (fromTutorialType == 2) {
            EventTracker.logTaggedEvent("Features", "P图学院", "保存");
            EventTracker.logTaggedEvent("Features", "教程", "保存");
        }
        // The source branches take precedence in order: toolboxIndex above zero, then featureName,
        // then templateProjectName, then analysisCategory; only the first that applies is logged.
        if (toolboxIndex > 0) {
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "总", "保存");
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), ToolboxReorderHelper.getToolboxName(toolboxIndex), "保存");
            if (haveUseToolboxDemo > 0) {
                EventTracker.logTaggedEvent("首页工具箱", ToolboxReorderHelper.getToolboxName(toolboxIndex), "模板照片_保存");
            }
        } else {
            if (featureName != null) {
                EventTracker.logTaggedEvent("Features", featureName, "保存");
                boolean haveUseFeatureDemo = getIntent().getBooleanExtra("haveUseFeatureDemo", false);
                if (haveUseFeatureDemo) {
                    EventTracker.logTaggedEvent("Features", featureName, "模板照片_保存");
                }
                EventTracker.logTaggedEvent("Features", "总保存", "");
            } else if (templateProjectName != null) {
                // Regions 1 and 2 go to the second label set; any other region value, including
                // unknown ones, goes to the first.
                if (FeatureFlags.getRegion() != 1 && FeatureFlags.getRegion() != 2) {
                    EventTracker.logTaggedEvent("美区", "Templates", templateProjectName + "_保存");
                    EventTracker.logTaggedEvent("美区", "Templates", "总保存");
                } else {
                    EventTracker.logTaggedEvent("中区", "Templates", templateProjectName + "_保存");
                    EventTracker.logTaggedEvent("中区", "Templates", "总保存");
                }
            } else {
                if (analysisCategory != null) {
                    EventTracker.logTaggedEvent(analysisCategory, "保存", "");
                }
            }
        }
        // The overall counter is logged for every save, whichever branch ran above.
        EventTracker.logTaggedEvent("总次数", "保存", "");
    }

    @OnClick(R.id.btnSaveHD)
    void clickSaveHD(View v) {
        // Mirrors clickSave with the full-resolution flag, but does not run the rate-dialog check.
        saveImageAsync(true);

        // Logs once with CanvasSize.MAX_SIZE appended to the label and once without, so both a
        // per-size count and a plain count exist.
        EventTracker.logTaggedEvent("完成页", "点击", "高清保存" + CanvasSize.MAX_SIZE);
        EventTracker.logTaggedEvent("完成页", "点击", "高清保存");

        if (fromCollageType == 1) {
            EventTracker.logEvent(ToolboxReorderHelper.instance.getVersionName() + "_拼图_高清保存");
        } else if (fromCollageType == 3) {
            EventTracker.logEvent("模板_拼图_高清保存");
        }

        if (fromTutorialType == 1) {
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "P图学院", "高清保存");
        } else if (fromTutorialType == 2) {
            EventTracker.logTaggedEvent("Features", "P图学院", "高清保存");
            EventTracker.logTaggedEvent("Features", "教程", "高清保存");
        }
        if (toolboxIndex > 0) {
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "总", "高清保存");
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), ToolboxReorderHelper.getToolboxName(toolboxIndex), "高清保存");
            if (haveUseToolboxDemo > 0) {
                EventTracker.logTaggedEvent("首页工具箱", ToolboxReorderHelper.getToolboxName(toolboxIndex), "模板照片_高清保存");
            }
        } else {
            if (featureName != null) {
                EventTracker.logTaggedEvent("Features", featureName, "高清保存");
                EventTracker.logTaggedEvent("Features", "总高清保存", "");
                boolean haveUseFeatureDemo = getIntent().getBooleanExtra("haveUseFeatureDemo", false);
                if (haveUseFeatureDemo) {
                    EventTracker.logTaggedEvent("Features", featureName, "模板照片_高清保存");
                }
            } else if (templateProjectName != null) {
                if (FeatureFlags.getRegion() != 1 && FeatureFlags.getRegion() != 2) {
                    EventTracker.logTaggedEvent("美区", "Templates", templateProjectName + "_高清保存");
                    EventTracker.logTaggedEvent("美区", "Templates", "总高清保存");
                } else {
                    EventTracker.logTaggedEvent("中区", "Templates", templateProjectName + "_高清保存");
                    EventTracker.logTaggedEvent("中区", "Templates", "总高清保存");
                }
            } else {
                if (analysisCategory != null) {
                    EventTracker.logTaggedEvent(analysisCategory, "高清保存", "");
                }
            }
        }
        EventTracker.logTaggedEvent("总次数", "高清保存","");
    }

    @OnClick(R.id.btnShare)
    void clickShare() {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        // The dialog is created and shown on the main thread; shareImage runs on a worker thread
        // and is the one that dismisses it.
        ThreadUtil.execute(() -> shareImage(dialog));

        EventTracker.logTaggedEvent("完成页", "点击", "分享");
        if (fromCollageType == 1) {
            EventTracker.logEvent(ToolboxReorderHelper.instance.getVersionName() + "_拼图_分享");
        } else if (fromCollageType == 3) {
            EventTracker.logEvent("模板_拼图_分享");
        }
        if (fromTutorialType == 1) {
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "P图学院", "分享");
        } else if (fromTutorialType == 2) {
            EventTracker.logTaggedEvent("Features", "P图学院", "分享");
            EventTracker.logTaggedEvent("Features", "教程", "分享");
        }
        if (toolboxIndex > 0) {
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "总", "分享");
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), ToolboxReorderHelper.getToolboxName(toolboxIndex), "分享");
            if (haveUseToolboxDemo > 0) {
                EventTracker.logTaggedEvent("首页工具箱", ToolboxReorderHelper.getToolboxName(toolboxIndex), "模板照片_分享");
            }
        } else {
            if (featureName != null) {
                EventTracker.logTaggedEvent("Features", featureName, "分享");
                EventTracker.logTaggedEvent("Features", "总分享", "");
                boolean haveUseFeatureDemo = getIntent().getBooleanExtra("haveUseFeatureDemo", false);
                if (haveUseFeatureDemo) {
                    EventTracker.logTaggedEvent("Features", featureName, "模板照片_分享");
                }
            } else if (templateProjectName != null) {
                if (FeatureFlags.getRegion() != 1 && FeatureFlags.getRegion() != 2) {
                    EventTracker.logTaggedEvent("美区", "Templates", templateProjectName + "_分享");
                    EventTracker.logTaggedEvent("美区", "Templates", "总分享");
                } else {
                    EventTracker.logTaggedEvent("中区", "Templates", templateProjectName + "_分享");
                    EventTracker.logTaggedEvent("中区", "Templates", "总分享");
                }
            } else {
                if (analysisCategory != null) {
                    EventTracker.logTaggedEvent(analysisCategory, "分享", "");
                }
            }
        }
        EventTracker.logTaggedEvent("总次数", "分享","");
    }

    @OnClick(R.id.btnRemoveWatermark)
    void clickRemoveWatermark(View view) {
        showRemoveWatermarkDialog();
    }

    @OnClick(R.id.ivWatermarkDelete)
    void clickWatermarkDelete(View view) {
        showRemoveWatermarkDialog();
    }

    @OnClick(R.id.ivBack)
    void clickBack() {
        finish();
        EventTracker.logTaggedEvent("完成页", "点击", "返回编辑页");
    }

    @OnClick(R.id.ivHome)
    void clickHome() {
        // Posts event type 1003 before opening MainActivity; this activity is not finished here,
        // so it stays on the back stack.
        EventBus.getDefault().post(new BaseEvent(1003));
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        EventTracker.logTaggedEvent("完成页", "点击", "返回首页");
    }

    @OnClick(R.id.ivPurchase)
    void clickPurchase() {
        VipActivity.launch(this, false);
        EventTracker.logTaggedEvent("内购页", "进入", "完成页");
    }

    @OnClick(R.id.ins)
    void clickFollowIns(View view) {
        FeatureFlags.openInstagram(this);
        EventTracker.logTaggedEvent("完成页", "关注解锁vip", "点击");
    }

    @OnClick(R.id.pinterest)
    void clickFollowPinterest(View view) {
        FeatureFlags.openPinterest(this);
        EventTracker.logTaggedEvent("完成页", "点击", "关注Pinterest");
    }

    /**
     * Loads the preview image; btnSave is hidden here and nothing in this class makes it visible
     * again.
     */
    private void setupPreview() {
        loadResultImage();

        btnSave.setVisibility(View.GONE);
    }

    private void refreshPurchaseViews() {
        // The banner is hidden once the remove-ads SKU is unlocked and shown otherwise.
        setBannerVisible(!BillingManager.isUnlockedSku("com.cerdillac.phototool.removeads"));

        // The purchase icon shows only when billing is not ready and no free limit is available.
        if (BillingManager.isBillingReady() || StatusManager.getInstance().isFreeLimitAvailable()) {
            ivPurchase.setVisibility(View.GONE);
        } else {
            ivPurchase.setVisibility(View.VISIBLE);
        }

        // All three watermark views are hidden on every refresh, whatever the purchase state.
        ivWatermark.setVisibility(View.GONE);
        ivWatermarkDelete.setVisibility(View.GONE);
        btnRemoveWatermark.setVisibility(View.GONE);

        SaleManager.bindSaleIcon(ivPurchase, binding.saleView, "完成页");
    }

    private void loadResultImage() {
        // Using editTime as the Glide signature changes the cache key whenever the project is
        // re-edited, so a new render at the same file path is not served from the stale cache.
        Glide.with(this)
                .load(project.getImagePath())
                .apply(new RequestOptions()
                        .signature(new ObjectKey(project.editTime))
                )
                .into(ivResult);
    }

    private void saveImageAsync(boolean highDefinition) {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();

        // The save itself runs on a worker thread; saveImageToGallery posts onImageSaved back to
        // the main thread, which dismisses this dialog.
        ThreadUtil.execute(() -> saveImageToGallery(highDefinition, dialog));
    }

    private void shareImage(LoadingDialog dialog) {
        try {
            // Runs on the worker thread and shares the project's image file directly.
            new ImageSharer(this).shareFile(project.getImagePath());
        } catch (Throwable e) {
            e.printStackTrace();

            // On any failure the fallback runs on the main thread, since it captures a view; it
            // takes over dismissing the dialog, which is why this path returns before the dismiss
            // below.
            ThreadUtil.postToMain(() -> shareCapturedView(dialog));
            return;
        }
        // Posted because this method runs off the main thread and the dialog must be dismissed on
        // it.
        ThreadUtil.postToMain(dialog::dismiss);
    }

    private void shareCapturedView(LoadingDialog dialog) {
        try {
            // Captures the on-screen content area, passing 1080 as the size argument, and shares
            // that bitmap instead of the file.
            Bitmap bmp = BitmapUtil.captureView(tabContent, 1080);
            new ImageSharer(this).shareBitmap(bmp);
            if (bmp != null && !bmp.isRecycled()) {
                // Recycled only after shareBitmap returns, so the share call is done with the
                // pixels before they are freed.
                bmp.recycle();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The finally block dismisses the dialog on success and on failure alike.
            dialog.dismiss();
        }
    }

    private void saveImageToGallery(boolean highDefinition, LoadingDialog dialog) {
        // each quality is written to the gallery only once
        if (!highDefinition && savedNormal || highDefinition && savedHd) {
            ThreadUtil.postToMain(() -> onImageSaved(dialog));
            return;
        }

        // Each save gets a new name built from the DCIM directory and the current time in
        // milliseconds, so repeated saves never overwrite one another.
        String fileName = PathManager.getInstance().getDcimDir() + System.currentTimeMillis() + ".png";
        try {
            // Full resolution copies the project file unchanged; the reduced path decodes it with
            // 1080 by 1080 bounds and writes the decoded bitmap out again.
            if (highDefinition) {
                BitmapUtil.copyImageToGallery(this, project.getImagePath(), fileName);
            } else {
                Bitmap bmp = BitmapUtil.decodeBitmap(project.getImagePath(), 1080, 1080, false);
                BitmapUtil.saveBitmapToGallery(this, bmp, fileName);
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            if (!highDefinition) {
                savedNormal = true;
            } else {
                savedHd = true;
                EventTracker.logTaggedEvent("完成页", "点击", "高清保存成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
            BitmapUtil.copyImageToGallery(this, project.getImagePath(), fileName);
        }

        // Posted on both the success and the fallback path, so the dialog is always dismissed and
        // the toast always shows.
        ThreadUtil.postToMain(() -> onImageSaved(dialog));
    }

    private void onImageSaved(LoadingDialog dialog) {
        dialog.dismiss();
        // The empty string fills the string resource's format argument.
        ToastUtil.showToast(getString(R.string.Successfully_Saved, ""));

        showSurveyIfNeeded();
    }

    private void showRemoveWatermarkDialog() {
        // Without ready billing the user is sent to the purchase page instead of the confirmation
        // dialog.
        if (!BillingManager.isBillingReady()) {
            VipActivity.launch(this, false);
            EventTracker.logTaggedEvent("内购页", "进入", "完成页去水印");
            return;
        }

        String[] actions = {getString(R.string.Remove)};
        ActionListDialog dialog = new ActionListDialog(this, actions, null);
        dialog.setTitleText(getString(R.string.sure_remove_watermark)).show();
        dialog.setItemTextSize(15);
        // The dialog has a single Remove entry, so any item click counts as confirmation.
        dialog.setOnItemClickListener((parent, view, position, id) -> onWatermarkRemoved(dialog, parent, view, position, id));
    }

    /**
     * Shows the first survey at most once per install, with the flag stored by showSurveyOnce; the
     * return value says whether one was scheduled.
     */
    private boolean showSurveyIfNeeded() {
        int surveyRate = ConfigManager.getInstance().getConfig().surveyRate;
        // The survey is offered when the configured rate is at least the user's lucky number; for
        // example, rate 30 with lucky number 25 offers it, and lucky number 40 does not.
        if (surveyRate >= StatusManager.getInstance().getLuckyNum()) {
            boolean surveyDone = PrefsManager.getInstance().getPrefs().getBoolean("sp.hasDoSurvey", false);
            if (!surveyDone) {
                SurveyDialog dialog = new SurveyDialog(this);
                dialog.setSelectCallback(index -> onSurveyResult(dialog, index));
                // The dialog appears 2000 ms after the save toast, through showSurveyOnce rather
                // than directly.
                ThreadUtil.postToMainDelayed(() -> showSurveyOnce(dialog, "sp.hasDoSurvey"), 2000);
                return true;
            }
        }
        return false;
    }

    /**
     * Any answer fades the dialog out after 500 ms and shows a thank-you toast.
     */
    private boolean showSurvey3() {
        SurveyDialog3 dialog = new SurveyDialog3(this);
        dialog.setSelectCallback(index -> {
            ThreadUtil.postToMainDelayed(() -> {
                if (dialog != null)
                    dialog.fadeOutAndDismiss();
                ToastUtil.showToast(R.string.Thank_you_for_your_patience);
            }, 500);
        });
        dialog.show();
        return true;
    }

    /**
     * Answers are routed through onSurvey2Result, which may chain on to showSurvey3.
     */
    private boolean showSurvey2() {
        SurveyDialog2 dialog = new SurveyDialog2(this);
        dialog.setSelectCallback(index -> onSurvey2Result(dialog, index));
        dialog.show();
        return true;
    }

    /**
     * Like showSurvey3, any answer closes the dialog after 500 ms with a thank-you toast.
     */
    private boolean showSurvey4() {
        SurveyDialog4 dialog = new SurveyDialog4(this);
        dialog.setCallback(i -> {
            ThreadUtil.postToMainDelayed(() -> {
                if (dialog != null)
                    dialog.fadeOutAndDismiss();
                ToastUtil.showToast(R.string.Thank_you_for_your_patience);
            }, 500);
        });

        dialog.show();
        return true;
    }

    /**
     * Answer 1 ends with a thank-you, 2 moves on to the second survey and 3 to the fourth; any
     * other index does nothing and leaves the dialog open.
     */
    private void onSurveyResult(SurveyDialog dialog, int index) {
        switch (index) {
            case 1:
                ThreadUtil.postToMainDelayed(() -> {
                    if (dialog != null)
                        dialog.fadeOutAndDismiss();
                    ToastUtil.showToast(R.string.Thank_you_for_your_patience);
                }, 500);
                break;
            case 2:
                // The current dialog is dismissed at once, before the next survey is shown, so the
                // two never stack.
                dialog.dismiss();
                showSurvey2();
                break;
            case 3:
                dialog.dismiss();
                showSurvey4();
                break;
        }
    }

    /**
     * Answers 1, 2 and 4 end with a thank-you; only 3 moves on to the third survey.
     */
    private void onSurvey2Result(SurveyDialog2 dialog, int index) {
        switch (index) {
            case 1:
            case 2:
            case 4:
                ThreadUtil.postToMainDelayed(() -> {
                    if (dialog != null)
                        dialog.fadeOutAndDismiss();
                    ToastUtil.showToast(R.string.Thank_you_for_your_patience);
                }, 500);
                break;
            case 3:
                dialog.dismiss();
                showSurvey3();
                break;
        }
    }

    private void showSurveyOnce(SurveyDialog dialog, String key) {
        // Guards the delayed call: if the activity is finishing or the views are unbound, nothing
        // is shown and the flag is not written, so a later save can offer the survey again.
        if (isFinishing() || btnSave == null) {
            return;
        }
        dialog.show();
        // The flag is written only after the dialog is actually shown.
        PrefsManager.getInstance().getPrefs().putBoolean(key, true);
    }

    private void onWatermarkRemoved(ActionListDialog dialog, AdapterView parent, View view, int position, long id) {
        // Hides the same three views that refreshPurchaseViews hides, then logs the removal.
        watermarkVisible = false;
        ivWatermark.setVisibility(View.GONE);
        ivWatermarkDelete.setVisibility(View.GONE);
        btnRemoveWatermark.setVisibility(View.GONE);
        dialog.dismiss();

        EventTracker.logTaggedEvent("完成页", "点击", "去水印");
    }

    /**
     * Shows the rating prompt on the second counted normal save and never again after it.
     */
    private void showRateDialogIfNeeded() {
        // Returns early unless the configured versionCode is higher than the running app's version
        // code.
        if (FeatureFlags.getAppVersionCode() >= ConfigManager.getInstance().getConfig().versionCode) {
            return;
        }
        // Trace: a stored 0 becomes 1 and is stored; 1 becomes 2, which shows the dialog and is
        // stored; 2 becomes 3, which neither shows nor is stored.
        int saveFlag = StatusManager.getInstance().getSaveRateUsFlag();
        saveFlag++;
        if (saveFlag == 2) {
            TipsDialog d = new TipsDialog(this, getString(R.string.Rate_PicsKit), getString(R.string.Rate_PicsKit_tips), getString(R.string.Rate_Now), getString(R.string.No_thanks));
            d.show();
            d.setOkListener(() -> rateApp(d));
            d.setCancelListener(() -> {
                d.dismiss();
                EventTracker.logTaggedEvent("完成页", "评星弹窗", "no");
            });
            EventTracker.logTaggedEvent("完成页", "评星弹窗", "触发");
        }
        // Capping the stored value at 2 keeps later calls at 3, so the equality check above never
        // fires again.
        if (saveFlag <= 2) {// 保证不更新到3
            StatusManager.getInstance().setSaveRateUsFlag(saveFlag);
        }
    }

    /**
     * Dismisses the prompt before opening the store page for this app's own package name.
     */
    private void rateApp(TipsDialog d) {
        d.dismiss();
        FeatureFlags.openAppStore(this, getPackageName());
        EventTracker.logTaggedEvent("完成页", "评星弹窗", "rate");
    }

}
