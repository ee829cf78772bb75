/*
 * Hosts the home screen: a four-page pager (toolbox, features, templates, projects) with bottom
 * tab labels, purchase and sale entry points, a multi-select mode for the projects page, and a
 * panel for interactive tutorials that the transition layout reveals. onCreate binds views and
 * builds the pager, then loadData either shows a sandbox-move dialog (legacy mode) or goes
 * straight to the post-move steps, which set up the panel transition and, one second later, pick a
 * startup popup (holiday sale, pushed feature message or questionnaire reward). The dialogShown
 * flag is shared by those popups and the notification prompt so later prompts in the same resume
 * cycle can skip themselves; onPause clears it. EventBus events posted elsewhere switch tabs,
 * refresh purchase buttons and reload projects.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;
import com.prilaren.ad.admob.banner.BannerAdFragmentActivity;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.ad.fcm.FirebaseMessageManager;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.bean.Config;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.databinding.ActivityMainBinding;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.dialog.androidqcompat.MoveProgressDialog;
import prilaren.com.pack.dialog.androidqcompat.MoveProgressDialog2;
import prilaren.com.pack.dialog.androidqcompat.MoveResultListener;
import prilaren.com.pack.dialog.holiday.BaseHolidayDialog;
import prilaren.com.pack.dialog.holiday.ChristmasDialog;
import prilaren.com.pack.dialog.holiday.CountdownDialog;
import prilaren.com.pack.dialog.holiday.NewYearDialog;
import prilaren.com.pack.dialog.holiday.NewYearGifDialog;
import prilaren.com.pack.dialog.question.QuestionDoneDialog;
import prilaren.com.pack.dialog.question.QuestionnaireManager;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.event.CustomProjectEvent;
import prilaren.com.pack.fragment.FeaturesFragment;
import prilaren.com.pack.fragment.ProjectsFragment;
import prilaren.com.pack.fragment.TemplatesFragment;
import prilaren.com.pack.fragment.ToolboxFragment;
import prilaren.com.pack.helper.AppHelper;
import prilaren.com.pack.helper.click.FastClickHelper;
import prilaren.com.pack.interactive.Interactive;
import prilaren.com.pack.interactive.InteractiveListPanel;
import prilaren.com.pack.interactive.InteractiveManager;
import prilaren.com.pack.interactive.InteractiveTutorialDialog;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.manager.SaleManager;
import prilaren.com.pack.manager.UserConsentManager;
import prilaren.com.pack.net.NetRequest;
import prilaren.com.pack.util.AnimationUtil;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.LocaleUtil;
import prilaren.com.pack.util.PermissionHelper;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.view.NoScrollViewPager;
import prilaren.com.pack.view.anim.SpreadView;
import prilaren.com.pack.view.clippathlayout.transition.ClipPathAdapter;
import prilaren.com.pack.view.clippathlayout.transition.TransitionFrameLayout;
import prilaren.com.pack.view.clippathlayout.transition.mesh.CellMesh;
import prilaren.com.pack.view.mesh.provider.DefaultMeshProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on BannerAdFragmentActivity for setBannerVisible, which refreshPurchaseButtons toggles
 * according to purchase state.
 */
public class MainActivity extends BannerAdFragmentActivity {
    private static final String TAG = "MainActivity";

    @BindView(R.id.pageFragment)
    NoScrollViewPager viewPager;
    @BindView(R.id.tabMain)
    ViewGroup tabMain;
    @BindView(R.id.tabInteractive)
    ViewGroup tabInteractive;
    @BindViews({R.id.tvToolbox, R.id.tvFeatures, R.id.tvTemplates, R.id.tvProjects})
    List<TextView> tvList;
    @BindView(R.id.ivAdd)
    View ivAdd;
    @BindView(R.id.tagNewSetting)
    View tagNewSetting;
    @BindView(R.id.ivPurchase)
    View ivPurchase;
    @BindView(R.id.selectingBar)
    View selectingBar;
    @BindView(R.id.selectingBottom)
    View selectingBottom;
    @BindView(R.id.tvSelectAll)
    TextView tvSelectAll;
    @BindView(R.id.tvSelectedNum)
    TextView tvSelectedNum;
    @BindView(R.id.spreadView)
    SpreadView spreadView;
    @BindView(R.id.tvTest)
    View tvTest;
    @BindView(R.id.tvExport2Template)
    View tvExport2Template;
    @BindView(R.id.tvDelete)
    View tvDelete;
    @BindView(R.id.tvSave)
    View tvSave;
    @BindView(R.id.transitionFrameLayout)
    TransitionFrameLayout transitionFrameLayout;
    @BindView(R.id.lottieFreeLimit)
    View lottieFreeLimit;
    @BindView(R.id.loadingMask)
    ImageView loadingMask;

    /**
     * View binding inflates the layout that ButterKnife then binds, and it is also the source of
     * ivSale and the root view used for posting.
     */
    private ActivityMainBinding binding;
    private InteractiveListPanel interactivePanel;
    /**
     * Pages in fixed order: 0 toolbox, 1 features, 2 templates, 3 projects. Null until
     * initViewPager runs, and callers check its size and the element type before casting by
     * position.
     */
    private List<Fragment> fragments;

    /**
     * Replaced on every startNewProject call; onRequestPermissionsResult forwards results to
     * whichever helper was created last.
     */
    private PermissionHelper permissionHelper;

    /**
     * Set when a startup popup, feature message, questionnaire reward or notification prompt is
     * shown, and cleared in onPause; showInterstitialIfNeeded and showNotificationPermission read
     * it to avoid stacking prompts.
     */
    private boolean dialogShown;

    /**
     * The holiday sale popup built by createPopup; it is dismissed in onDestroy and told about
     * purchases by refreshPurchaseButtons.
     */
    private BaseHolidayDialog popupDialog;

    @OnClick({R.id.ivSetting, R.id.ivAdd})
    void onClick(View view) {
        int i = view.getId();
        // Drops the click when FastClickHelper judges it too close to a previous one, so a double
        // tap cannot open settings twice or start two permission requests.
        if (FastClickHelper.isFastClick(view)) {
            return;
        }
        if (i == R.id.ivSetting) {
            openSettings();
        } else if (i == R.id.ivAdd) {
            startNewProject();
        }
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        // Request code 2002 is matched in onActivityResult, which finishes this activity when
        // settings returns RESULT_OK.
        startActivityForResult(intent, 2002);
    }

    @Nullable
    private Fragment findFragment(int position) {
        if (viewPager == null) {
            return null;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return null;
        }
        // FragmentPagerAdapter tags each fragment it adds as
        // "android:switcher:<pagerId>:<itemId>", and the adapter below keeps the default item id
        // equal to the position, so this finds the instance the FragmentManager restored after
        // recreation. Returns null when nothing was added for that position.
        return fragmentManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
    }

    private void initViewPager() {
        bindTabClicks();
        fragments = new ArrayList<>();

        // Reuses restored fragments because the adapter's instantiateItem attaches an existing
        // tagged fragment instead of calling getItem; a fresh instance here would sit in the list
        // without ever being shown, and calls made through the list would reach the wrong object.
        ToolboxFragment toolboxFragment = findFragment(0) instanceof ToolboxFragment
                ? (ToolboxFragment) findFragment(0) : ToolboxFragment.newInstance();
        fragments.add(toolboxFragment);

        FeaturesFragment featuresFragment = findFragment(1) instanceof FeaturesFragment ?
                (FeaturesFragment) findFragment(1) : new FeaturesFragment();
        fragments.add(featuresFragment);

        TemplatesFragment templatesFragment = findFragment(2) instanceof TemplatesFragment
                ? (TemplatesFragment) findFragment(2) : new TemplatesFragment();
        fragments.add(templatesFragment);

        ProjectsFragment projectsFragment = findFragment(3) instanceof ProjectsFragment
                ? (ProjectsFragment) findFragment(3) : new ProjectsFragment();
        fragments.add(projectsFragment);

        // 缓存所有fragment页面
        viewPager.setOffscreenPageLimit(fragments.size());

        // getCount and getItem read the shared fragments list, so the pager always has exactly the
        // four pages added above.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public long getItemId(int position) {

                // Keeps the default id, which equals the position; findFragment builds its tag
                // lookup on that.
                return super.getItemId(position);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {

                return super.instantiateItem(container, position);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in sync with swipes as well as taps, since onTabClick
                // only moves the pager.
                updateTabSelection(position);
            }
        });

        // The starting page comes from the "tabMenu" extra, defaulting to 0. The highlight is set
        // directly because setCurrentItem on the page already shown (page 0 for a new pager) does
        // not fire onPageSelected.
        int currentItem = getIntent().getIntExtra("tabMenu", 0);
        updateTabSelection(currentItem);
        viewPager.setCurrentItem(currentItem);
        // Swiping is turned off by updateSelectionBar while projects are being selected and turned
        // back on by exitSelectionMode.
        viewPager.setScanScroll(true);

        tvSelectAll.setSelected(true);
    }

    private void initDebugInfo() {
        // Reports device facts to analytics; any failure from the shell command or the storage
        // lookups is caught and logged so startup continues.
        try {
            String arch = FeatureFlags.runShellCommand("getprop ro.product.cpu.abi");
            // Null or empty output from the property query is replaced by "UnknownAbi" so the
            // event name is never blank.
            if (arch == null || arch.length() == 0) {
                arch = "UnknownAbi";
            }
            LogUtil.log(TAG, "initArch: " + arch);
            EventTracker.logCategoryEvent("编辑页面", "开发_系统_" + Build.VERSION.SDK_INT);
            // Hyphens become underscores in the event name, e.g. "arm64-v8a" is logged as
            // "arm64_v8a".
            EventTracker.logCategoryEvent("编辑页面", "开发_" + arch.replace("-", "_"));

            // The application's external files dir with an empty type and this activity's with a
            // null type are checked separately, and each one that is unavailable gets its own
            // event.
            File extFile = MyApplication.appContext.getExternalFilesDir("");
            if (extFile == null) {
                EventTracker.logCategoryEvent("编辑页面", "开发_沙盒空串_为空");
            }

            extFile = getExternalFilesDir(null);
            if (extFile == null) {
                EventTracker.logCategoryEvent("编辑页面", "开发_沙盒null_为空");
            }
        } catch (Throwable throwable) {
            LogUtil.log(TAG, "initDebug: " + throwable);
        }

        // tvTest is passed to LocaleUtil with onTestClick as the callback, whose integer index
        // chooses a refresh action.
        LocaleUtil.hideView(this, tvTest, this::onTestClick);
        LocaleUtil.showView(this, binding.ivSale, this::onPageClick);

        // The export-to-template button is always hidden on this screen.
        tvExport2Template.setVisibility(View.GONE);
    }

    private void onPageClick(Integer integer) {
    }

    /**
     * Index 4 reloads the projects page and 10 re-evaluates the purchase buttons; any other index
     * does nothing.
     */
    private void onTestClick(Integer index) {
        if (index == 4) {
            refreshProjects();
        } else if (index == 10) {
            refreshPurchaseButtons();
        }
    }

    private void bindTabClicks() {
        for (int i = 0; i < tvList.size(); i++) {
            // Copies the loop index into a local so each label's listener captures its own page
            // position.
            int position = i;
            tvList.get(i).setOnClickListener(v -> onTabClick(position, v));
        }
    }

    private void startNewProject() {
        // The result path is onRequestPermissionsResult, then this helper, then
        // onNewProjectPermission.
        permissionHelper = new PermissionHelper(this, this::onNewProjectPermission);
        permissionHelper.requestPermissions(PermissionHelper.PERMISSIONS);
        EventTracker.logTaggedEvent("新建", "点击", "");
        EventTracker.logTaggedEvent("首页", "新建按钮", "点击次数");
    }

    private void onNewProjectPermission(boolean granted) {
        // On denial the photos-permission tip is shown and no project screen opens.
        if (!granted) {
            permissionHelper.showMessageResource(R.string.no_photos_permission_tip);
            return;
        }
        EventTracker.logTaggedEvent("首页", "新建", "点击次数");
        openNewProject();
    }

    private void onTabClick(int position, View v) {
        // Moving the pager fires onPageSelected, which updates the highlight; the branches below
        // only log analytics for the chosen page.
        viewPager.setCurrentItem(position);

        if (position == 0) {
            EventTracker.logTaggedEvent("首页", "toolbox", "点击");
            EventTracker.logTaggedEvent("首页", "底部工具箱", "点击次数");
        } else if (position == 1) {
            EventTracker.logTaggedEvent("首页", "features", "点击");
            EventTracker.logTaggedEvent("首页", "底部特效", "点击次数");
        } else if (position == 2) {
            EventTracker.logTaggedEvent("首页", "templates", "点击");
            EventTracker.logTaggedEvent("首页", "底部模板", "点击次数");
        } else if (position == 3) {
            EventTracker.logTaggedEvent("首页", "projects", "点击");
            EventTracker.logTaggedEvent("首页", "底部项目", "点击次数");
        }
    }

    private void openNewProject() {
        Intent intent = new Intent(this, NewProjectActivity.class);
        // Asks NewProjectActivity to show its collage option by passing "willShowCollage" as true.
        intent.putExtra("willShowCollage", true);
        startActivity(intent);
        EventTracker.logTaggedEvent("首页", "新建项目", "点击新建项目");
    }

    private void updateTabSelection(int pos) {
        // Skips the work before initViewPager has built the list; the loop indexes tvList by the
        // fragments count, which is four, the same as the number of bound labels.
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                if (i == pos) {
                    tvList.get(i).setSelected(true);
                } else {
                    tvList.get(i).setSelected(false);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        // ButterKnife.bind must run after setContentView so the annotated fields resolve against
        // the inflated binding root.
        setContentView(binding.getRoot());

        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy; subscribers below touch views, so
        // registration follows the view binding.
        EventBus.getDefault().register(this);

        initViewPager();
        initDebugInfo();

        // Starts the startup chain that ends in initTransition and scheduleCheck.
        loadData();

        UserConsentManager.getInstance().initConsent(this);

        // Glide's memory cache is cleared both here and in onDestroy.
        Glide.get(this).clearMemory();

        LocaleUtil.logLocaleInfo(this, false);
    }

    private void loadData() {
        // The finishing steps run on the main thread in a fixed order: dismiss the move dialog,
        // mark the move done, initialise directories, broadcast MoveSandboxDone, run startup
        // tasks, set up the panel transition and schedule the startup popup check.
        MoveResultListener moveResultListener = new MoveResultListener() {
            @Override
            public void onMoveFinished(BaseDialog dialog, boolean success) {
                // Posted to the main thread so the steps run there whichever thread reports the
                // result, and so the direct call from loadData also runs after onCreate returns.
                ThreadUtil.postToMain(() -> {
                    // Null when the move was skipped, as in the direct call below.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    AppHelper.instance.markMoved();
                    PathManager.getInstance().initDirs();
                    EventBus.getDefault().post(new BaseEvent(BaseEvent.MoveSandboxDone));
                    AppHelper.runStartupTasks();
                    initTransition();
                    scheduleCheck();
                });
            }
        };
        // In legacy mode the loading mask is shown with an empty click listener so taps are
        // absorbed rather than reaching the views under it; the dialog is posted to the root view
        // so it opens after onCreate has finished.
        if (AppHelper.instance.getMode() == AppHelper.MODE_LEGACY) {
            loadingMask.setVisibility(View.VISIBLE);
            loadingMask.setOnClickListener(v -> {

            });
            binding.getRoot().post(() -> showMoveDialog(moveResultListener));
        } else {
            // No move is needed, so the listener is called directly with a null dialog and success
            // set to true.
            moveResultListener.onMoveFinished(null, true);
        }
    }

    private void showMoveDialog(MoveResultListener listener) {
        // The mask is hidden once a move dialog takes over the screen.
        loadingMask.setVisibility(View.GONE);
        // SDK levels above 29 use MoveProgressDialog2 and startMove; 29 and below use
        // MoveProgressDialog and moveAsync, and both report to the same listener.
        if (Build.VERSION.SDK_INT > 29) {
            MoveProgressDialog2 moveProgressDialog2 = new MoveProgressDialog2(this);
            moveProgressDialog2.show();
            moveProgressDialog2.startMove(listener);
        } else {
            MoveProgressDialog moveProgressDialog = new MoveProgressDialog(this);
            moveProgressDialog.show();
            moveProgressDialog.moveAsync(listener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Code 300 refreshes template preferences on page 2, guarded by the size and type checks
        // used elsewhere for positional access.
        if (requestCode == 300) {
            if (fragments != null && fragments.size() > 2 && fragments.get(2) instanceof TemplatesFragment) {
                ((TemplatesFragment) fragments.get(2)).refreshPreferences();
            }
        } else if (requestCode == 2002) {
            // Settings returning RESULT_OK for code 2002 closes the home screen.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The fragments' own requests (the projects tab) come back through the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null until startNewProject has run at least once.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // The sale popup is dismissed so its window does not outlive the activity.
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
        Glide.get(this).clearMemory();
        PathManager.getInstance().clearTempDir();
        // Matches the register call in onCreate so events stop reaching this instance.
        EventBus.getDefault().unregister(this);
        NetRequest.cancelRequests();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Reset on each pause so the next resume cycle may show a prompt again.
        dialogShown = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Failures in super.onResume, the toolbox refresh or queuing the cleanup are only logged,
        // so the panel refresh, purchase buttons, shortcuts and notification check below still
        // run.
        try {
            super.onResume();
            if (findFragment(0) != null) {
                // Calls the toolbox fragment's onResume directly on every resume of this activity.
                findFragment(0).onResume();
            }
            // The temporary directory is cleared on a background thread to keep file work off the
            // main thread.
            ThreadUtil.execute(() -> PathManager.getInstance().clearTempDir());
        } catch (Exception e) {
            Log.e(TAG, "onResume: ", e);
        }
        if (interactivePanel != null) {
            interactivePanel.refresh();
        }
        // When the feedback-new flag is set the tag is shown at once; otherwise it is hidden and
        // FeedbackManager is asked for the unread count, which can only turn the tag back on.
        if (StatusManager.getInstance().isShowFeedbackNew()) {
            tagNewSetting.setVisibility(View.VISIBLE);
        } else {
            tagNewSetting.setVisibility(View.INVISIBLE);
            FeedbackManager feedback = FeedbackManager.getInstance();
            feedback.requestUnreadCount(count -> MainActivity.this.onFeedbackCount(count));
        }

        refreshPurchaseButtons();
        handleShortcutIntent();
        checkNotificationSetting();

        UserConsentManager.getInstance().showLoadedForm(this);
    }

    private void handleShortcutIntent() {
        // Each launcher shortcut logs an event, sets EventTracker.eventCount to its own number and
        // opens its target. For example "shortcut_UseEraser" sets the count to 2, jumps to page 0
        // without animation, then opens the eraser on the next pager message. With no action the
        // count is reset to 0.
        if (getIntent() != null && getIntent().getAction() != null) {
            LogUtil.log(TAG, "initAction:" + getIntent().getAction());
            switch (getIntent().getAction()) {
                case "shortcut_GetFeatured":
                    EventTracker.logEvent("长按应用_Features模板_进入");
                    EventTracker.eventCount = 4;
                    showFeaturesTab();
                    break;
                case "shortcut_StartEditing":
                    EventTracker.logEvent("长按应用_开始编辑_点击");
                    EventTracker.eventCount = 1;
                    startNewProject();
                    break;
                case "shortcut_NewStickers":
                    EventTracker.logEvent("长按应用_贴纸商店_点击");
                    EventTracker.eventCount = 3;
                    // Both toolbox shortcuts need the fragments list, so they stop here if the
                    // pager was never built.
                    if (fragments == null) {
                        break;
                    }
                    viewPager.setCurrentItem(0, false);
                    // Posted so the jump to page 0 is applied before the toolbox fragment is asked
                    // to open the store.
                    viewPager.post(() -> openStickerStore());
                    break;
                case "shortcut_UseEraser":
                    EventTracker.logEvent("长按应用_使用橡皮擦_点击");
                    EventTracker.eventCount = 2;
                    if (fragments == null) {
                        break;
                    }
                    viewPager.setCurrentItem(0, false);
                    viewPager.post(() -> openEraserTool());
                    break;
                default:
                    break;
            }
            // Clearing the action stops a later onResume with the same intent from running the
            // shortcut again.
            getIntent().setAction(null);
            return;
        }
        EventTracker.eventCount = 0;
    }

    private void openEraserTool() {
        // Page 0 must be the ToolboxFragment; exceptions from opening the tool are logged and
        // swallowed.
        Fragment fragment = fragments.get(0);
        if (fragment != null && fragment instanceof ToolboxFragment) {
            try {
                ((ToolboxFragment) fragment).openToolbox2();
            } catch (Exception e) {
                LogUtil.log(TAG, "initAction: " + e);
            }
        }
    }

    private void openStickerStore() {
        Fragment fragment = fragments.get(0);
        if (fragment != null && fragment instanceof ToolboxFragment) {
            ((ToolboxFragment) fragment).openShop(1);
        }
    }

    private void onFeedbackCount(int count) {
        // The count is delivered through a callback, so the view change is moved onto the UI
        // thread.
        runOnUiThread(() -> updateNewSettingTag(count));
    }

    private void updateNewSettingTag(int count) {
        // Only shows the tag; a zero count leaves the INVISIBLE state set in onResume.
        if (count > 0) {
            tagNewSetting.setVisibility(View.VISIBLE);
        }
    }

    private void showInterstitialIfNeeded() {
        // Runs one second after the startup chain, so it stops if the activity is gone or its
        // window is no longer visible.
        if (isDestroyed() || isFinishing() || !(getWindow().getDecorView().getVisibility() == View.VISIBLE)) {
            return;
        }

        int type = SaleManager.getCurrentEventType();
        // A non-zero type means a sale event is running; users who are not VIP, have no free-limit
        // use left and have not joined the sale are counted by region.
        if (type != 0) {
            if (!SaleManager.hasAddSaleEvent() && !BillingManager.isVipValid()
                    && !StatusManager.getInstance().isFreeLimitAvailable()) {
                boolean developed = StatusManager.getInstance().isDevelopedCountry();
                EventTracker.logEvent((developed ? "发达地区" : "其他地区") + "_参与活动");
            }
        }
        // Fresh installs and periods with no sale event only check for a pushed feature message,
        // and the early return also skips the questionnaire.
        if (AppHelper.instance.getMode() == AppHelper.MODE_FRESH || type == 0) {
            openParamsProject();
            return;
        }
        // Null on Android 7.x, for users already covered by purchase or free limit, or when the
        // per-event rate limits in createPopup say no.
        popupDialog = createPopup();
        if (popupDialog != null) {
            // On the first sale popup ever, a GIF dialog plays first and its end listener swaps in
            // the popup; the flag is stored so later launches show the popup directly.
            if (SaleManager.hasShowSaleAnim()) {
                popupDialog.show();
            } else {
                NewYearGifDialog newYearGifDialog = new NewYearGifDialog(this);
                newYearGifDialog.setEndListener(() -> showDialogAndDismiss(newYearGifDialog));
                newYearGifDialog.show();
                SaleManager.setShowSaleAnim(true);
            }
            dialogShown = true;
        } else {
            openParamsProject();
        }

        // The questionnaire reward is considered only when nothing else was shown, including a
        // feature message opened by openParamsProject.
        if (!dialogShown) {
            showQuestionDialog();
        }
    }

    /**
     * 动画播放结束后显示弹窗并关闭动画弹窗
     */
    private void showDialogAndDismiss(NewYearGifDialog gifDialog) {
        // The centred window animation is applied before show so it takes effect for this
        // appearance.
        if (popupDialog.getWindow() != null) {
            popupDialog.getWindow().setWindowAnimations(R.style.center_anim_style);
        }
        popupDialog.setOnDismissListener(d -> {

        });
        popupDialog.show();
        // The GIF dialog is dismissed on the next message, after the popup is showing, so there is
        // no moment with neither on screen.
        tabMain.post(gifDialog::dismiss);
    }

    private void dismissPopupToSaleIcon(BaseHolidayDialog dialog) {
        // Closing the popup plays its dismiss animation toward binding.ivSale.
        dialog.dismissWithAnimation(binding.ivSale, true);
    }

    @Nullable
    public BaseHolidayDialog createPopup() {
        // No popup on API 24 and 25.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            return null;
        }
        // Users with billing ready or a free-limit use available get no popup, unless
        // SaleManager.saleEnabled forces one.
        if ((BillingManager.isBillingReady() || StatusManager.getInstance().isFreeLimitAvailable())
                && !SaleManager.saleEnabled) {
            return null;
        }

        BaseHolidayDialog dialog = null;
        int type = SaleManager.getCurrentEventType();
        // Type 3 builds a countdown dialog, 2 a New Year dialog and 1 a Christmas dialog; any
        // other type leaves dialog null.
        switch (type) {
            case 3:
                Config mConfig = ConfigManager.getInstance().getConfig();
                if (mConfig != null && mConfig.countdownSale != null &&
                        (mConfig.countdownSale.isOnSale() || SaleManager.saleEnabled)) {
                    // Shown when the sale ends within 24 hours, when it has not been opened today,
                    // or when forced. For example, with 10 hours left, now plus 86,400,000 ms is
                    // past the end time, so it shows even if already opened today; each showing is
                    // recorded.
                    if (System.currentTimeMillis() + 24 * 60 * 60 * 1000 > mConfig.countdownSale.getEndTimeMills() || !SaleManager.isCountdownOpenedToday() || SaleManager.saleEnabled) {
                        SaleManager.recordCountdownOpen();
                        dialog = new CountdownDialog(this);
                    }
                }
                break;
            case 2:
                // The counter is increased on every call, and the dialog appears when the old
                // value is a multiple of 5: stored 0 shows and stores 1, values 1 to 4 are
                // skipped, 5 shows again.
                int newYearOpenTimes = SaleManager.getNewYearOpenTimes();
                SaleManager.setNewYearOpenTimes(newYearOpenTimes + 1);
                if (newYearOpenTimes % 5 == 0 || SaleManager.saleEnabled) {
                    dialog = new NewYearDialog(this);
                }
                break;
            case 1:
                // Same one-in-five rule as the New Year case, using the Christmas counter.
                int christmasOpenTimes = SaleManager.getChristmasOpenTimes();
                SaleManager.setChristmasOpenTimes(christmasOpenTimes + 1);
                if (christmasOpenTimes % 5 == 0 || SaleManager.saleEnabled) {
                    dialog = new ChristmasDialog(this);
                }
                break;
        }

        if (dialog != null) {
            // Every popup built here closes through dismissPopupToSaleIcon.
            dialog.setCloseListener(this::dismissPopupToSaleIcon);
        }

        return dialog;
    }

    @OnClick({R.id.ivPurchase, R.id.lottieFreeLimit})
    void clickPurchase() {
        // The purchase icon and the free-limit animation both lead to the same VIP screen.
        VipActivity.launch(this, false);
        EventTracker.logTaggedEvent("内购页", "进入", "首页");
    }

    @OnClick(R.id.ivGift)
    public void onClickGift() {
    }

    @OnClick(R.id.tvCancel)
    void clickCancel() {
        exitSelectionMode();
    }

    @OnClick(R.id.tvInteractive)
    void clickInteractive() {
        // The panel is created on first open only, and the spread hint is hidden at that point;
        // later opens reuse the panel.
        if (interactivePanel == null) {
            spreadView.setVisibility(View.GONE);
            interactivePanel = new InteractiveListPanel(this, tabInteractive);
        }
        // Plays the clip-path transition set up in initTransition, revealing the panel.
        transitionFrameLayout.showTo(tabInteractive).start();
        EventTracker.logCategoryEvent("编辑页面", "交互式教程_点击");
    }

    @OnLongClick(R.id.tvTitle)
    public boolean onTitleLongClick() {
        return false;
    }

    @OnClick(R.id.tvDelete)
    void clickDelete() {
        // Batch actions work only when page 3 is the ProjectsFragment; the callback leaves
        // selection mode after a confirmed delete and refreshes the empty-state view.
        if (fragments != null && fragments.size() > 3 && fragments.get(3) instanceof ProjectsFragment) {
            ProjectsFragment projectsFragment = (ProjectsFragment) fragments.get(3);
            projectsFragment.batchDelete(del -> MainActivity.this.onDeleteConfirmed(projectsFragment, del));
        }
    }

    private void onDeleteConfirmed(ProjectsFragment fragment, Boolean del) {
        if (del) {
            exitSelectionMode();
            fragment.updateEmptyState();
        }
    }

    @OnClick(R.id.tvSave)
    void clickSave() {
        if (fragments != null && fragments.size() > 3 && fragments.get(3) instanceof ProjectsFragment) {
            ProjectsFragment projectsFragment = (ProjectsFragment) fragments.get(3);
            // The fragment reports through the callback, and selection mode is left only on true.
            projectsFragment.queryEditState(s -> MainActivity.this.onSaveFinished(s));
        }
    }

    private void onSaveFinished(Boolean s) {
        if (s) {
            exitSelectionMode();
        }
    }

    @OnClick({R.id.tvSelectAll})
    void clickSelectAll() {
        if (fragments != null && fragments.size() > 3 && fragments.get(3) instanceof ProjectsFragment) {
            ((ProjectsFragment) fragments.get(3)).toggleSelectAll();
        }
    }

    @OnClick(R.id.ivCloseInteractive)
    void clickCloseInteractive() {
        // Reverses the panel transition back to the main tabs.
        transitionFrameLayout.hideTo(tabMain, true).start();
        EventTracker.logCategoryEvent("编辑页面", "交互式教程_点击_关闭");
    }

    private void handleFirstClickResult() {
        if (tabMain == null) return;
        // The "firstClickResultHome" preference defaults to true, so this runs once: it stores
        // false and, if no free-limit uses are counted yet while free limit is available, sets the
        // count to 1.
        boolean firstEnterResultPage = PrefsManager.getInstance().getPrefs().getBoolean("firstClickResultHome", true);
        if (firstEnterResultPage) {
            PrefsManager.getInstance().getPrefs().putBoolean("firstClickResultHome", false);
            if (StatusManager.getInstance().getFreeLimitTimes() == 0 && StatusManager.getInstance().isFreeLimitAvailable()) {
                StatusManager.getInstance().setFreeLimitTimes(1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void customProjectBack(CustomProjectEvent event) {
        if (this.viewPager != null) {
            // Returns to the projects page.
            this.viewPager.setCurrentItem(3);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipState(BaseEvent event) {
        // Types 1000 and 1003 refresh the purchase buttons and run the first-result check; the
        // named types switch pages or reload projects, and any other type is ignored.
        switch (event.getEventType()) {
            case 1000:
                refreshPurchaseButtons();
                break;
            case BaseEvent.TemplatePreferenceUpdate:
                if (this.viewPager != null) {
                    this.viewPager.setCurrentItem(2);
                }
                break;
            case 1003:
                handleFirstClickResult();
                break;
            case BaseEvent.EditBackToHome:
                refreshProjects();
                break;
            case BaseEvent.InteractiveFinishBackToHome:
                if (this.viewPager != null) {
                    // The panel is closed before switching to the toolbox so the main tabs are
                    // visible again.
                    clickCloseInteractive();
                    this.viewPager.setCurrentItem(0);
                }
                break;
        }
    }

    public void refreshPurchaseButtons() {
        // With billing ready the purchase entries and banner are hidden and an open sale popup is
        // told. Otherwise the free-limit animation replaces the purchase icon while uses remain,
        // and the banner is shown unless the remove-ads SKU is unlocked.
        if (BillingManager.isBillingReady()) {
            ivPurchase.setVisibility(View.GONE);
            lottieFreeLimit.setVisibility(View.GONE);
            setBannerVisible(false);
            if (popupDialog != null) {
                popupDialog.onPurchased();
            }
        } else {
            if (StatusManager.getInstance().isFreeLimitAvailable()) {
                ivPurchase.setVisibility(View.GONE);
                lottieFreeLimit.setVisibility(View.VISIBLE);
            } else {
                ivPurchase.setVisibility(View.VISIBLE);
                lottieFreeLimit.setVisibility(View.GONE);
            }
            setBannerVisible(true);
            if (BillingManager.isUnlockedSku("com.cerdillac.phototool.removeads")) {
                setBannerVisible(false);
            }
        }
        // The sale icon is bound last, in both branches, against the visibility just set.
        SaleManager.bindSaleIcon(ivPurchase, binding.ivSale, "首页");
    }

    private void checkNotificationSetting() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        boolean enabled = notificationManagerCompat.areNotificationsEnabled();
        Log.i(TAG, "checkNotifySetting: " + enabled);
        // When notifications are on, the schedule state is raised to at least 1 and messaging is
        // started. When they are off, the permission prompt is queued for one second later only
        // while the state is still 0, so a user who once had them enabled is not prompted again.
        int scheduleState = FirebaseMessageManager.getScheduleState();
        if (enabled) {
            if (scheduleState < 1) {
                FirebaseMessageManager.setScheduleState(1);
            }
            FirebaseMessageManager.init();
        } else {
            if (scheduleState == 0) {
                tabMain.postDelayed(this::showNotificationPermission, 1000);
            }
        }
    }

    private void showNotificationPermission() {
        // Skips the prompt if another dialog was shown in this resume cycle and claims the flag
        // otherwise.
        if (!dialogShown) {
            dialogShown = true;

            FirebaseMessageManager.showNotifySettingDialog(MainActivity.this);
        }
    }

    private void openParamsProject() {
        Intent intent = getIntent();

        String params = intent.getStringExtra("params");
        // A non-empty "params" extra opens the feature message dialog and marks a dialog as shown.
        if (!TextUtils.isEmpty(params)) {
            FirebaseMessageManager.showFeatureMessageDialog(this, params);
            dialogShown = true;
        }
    }

    private void scheduleCheck() {
        // The one-second delay runs on tabMain's handler, after the move flow has completed.
        tabMain.postDelayed(MainActivity.this::showInterstitialIfNeeded, 1000);
    }

    private void showQuestionDialog() {
        // Users with billing ready or free limit available have the questionnaire write time
        // cleared and see no reward dialog.
        if (BillingManager.isBillingReady() || StatusManager.getInstance().isFreeLimitAvailable()) {
            QuestionnaireManager.instance.clearWriteTime();
            return;
        }
        if (QuestionnaireManager.instance.isReturnDue()) {
            // The reward is granted after the dialog shows; if building or showing the dialog
            // throws, no reward is granted and the exception is only printed.
            try {
                QuestionDoneDialog dialog = new QuestionDoneDialog(this);
                dialog.show();
                QuestionnaireManager.instance.grantReward();
                dialogShown = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reveals the selection bars, animating height from 0 to 45dp and 50dp, only when they are
     * GONE, so repeated updates while selecting do not restart the animation.
     */
    private void updateSelectAll() {
        // 编辑状态下各组件布局
        if (selectingBar.getVisibility() == View.GONE) {
            AnimationUtil.show(selectingBar, 0, ScreenUtil.dp2px(45));
        }
        if (selectingBottom.getVisibility() == View.GONE) {
            AnimationUtil.show(selectingBottom, 0, ScreenUtil.dp2px(50));
        }
    }

    /** Shows the Templates tab. */
    public void goToTemplates() {
        viewPager.setCurrentItem(2);
    }

    /**
     * 更新编辑状态下底部操作栏的状态
     */
    public void updateSelectionBar(@NonNull List<Project> selectedProjects) {
        // Selection mode locks swiping, hides the add button and hides the spread hint.
        viewPager.setScanScroll(false);
        ivAdd.setVisibility(View.GONE);
        if (spreadView.getVisibility() == View.VISIBLE) {
            spreadView.setVisibility(View.GONE);
        }

        updateSelectAll();

        // The label shows Unselect All when the selection count equals the cached project count,
        // e.g. 3 selected of 3 cached.
        if (selectedProjects.size() == DataManager2.getInstance().getCachedProjects().size()) {
            tvSelectAll.setText(R.string.Unselect_All);
        } else {
            tvSelectAll.setText(R.string.Select_All);
        }
        // Delete and save are enabled only while at least one project is selected.
        if (selectedProjects.size() > 0) {
            tvDelete.setSelected(true);
            tvSave.setSelected(true);
            tvDelete.setClickable(true);
            tvSave.setClickable(true);
        } else {
            tvDelete.setSelected(false);
            tvSave.setSelected(false);
            tvDelete.setClickable(false);
            tvSave.setClickable(false);
        }
        tvSelectedNum.setText("" + selectedProjects.size());
    }

    /**
     * 退出编辑状态并隐藏编辑布局
     */
    private boolean exitSelectionMode() {
        // Returns true only if the projects fragment was in selection mode, which lets
        // onBackPressed consume the back press.
        if (fragments != null && fragments.size() > 3 && fragments.get(3) instanceof ProjectsFragment) {
            ProjectsFragment projectsFragment = (ProjectsFragment) fragments.get(3);
            if (projectsFragment.isEditing()) {
                viewPager.setScanScroll(true);
                ivAdd.setVisibility(View.VISIBLE);
                if (spreadView.getVisibility() == View.INVISIBLE) {
                    spreadView.setVisibility(View.VISIBLE);
                }
                // 编辑状态下隐藏部分布局
                if (selectingBar.getVisibility() == View.VISIBLE) {
                    // Each bar collapses from its current height to 0.
                    AnimationUtil.collapse(selectingBar, selectingBar.getHeight(), 0);
                }
                if (selectingBottom.getVisibility() == View.VISIBLE) {
                    AnimationUtil.collapse(selectingBottom, selectingBottom.getHeight(), 0);
                }
                projectsFragment.exitSelectMode();
                return true;
            }
        }
        return false;
    }

    public void setDialogShown(boolean dialogShown) {
        this.dialogShown = dialogShown;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the tutorial panel, then leaves selection mode, and only then falls
        // through to the default behaviour.
        if (tabInteractive.getVisibility() == View.VISIBLE) {
            clickCloseInteractive();
        } else {
            if (!exitSelectionMode()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * 重载项目
     */
    private void refreshProjects() {
        if (fragments != null && fragments.size() > 3 && fragments.get(3) instanceof ProjectsFragment) {
            ProjectsFragment projectsFragment = (ProjectsFragment) fragments.get(3);
            projectsFragment.reloadProjects();
        }
    }

    private void showSpreadHintIfNeeded() {
        // The stored count drives the hint: 0 is raised to 1 without showing anything, 1 shows the
        // hint after one second and showSpreadView raises it to 2, and 2 or more shows nothing.
        // This runs on a worker thread, and the view change is posted to spreadView.
        int count = StatusManager.getInstance().getInteractiveInitTimes();
        if (count == 0) {
            // 初次跳过
            StatusManager.getInstance().setInteractiveInitTimes(count + 1);
        } else if (count == 1) {
            spreadView.postDelayed(() -> {
                showSpreadView(count);
            }, 1000);
        }
    }

    private void showSpreadView(int count) {
        // Guards against a view that is no longer bound when the delayed call arrives.
        if (spreadView == null) return;

        spreadView.setVisibility(View.VISIBLE);

        StatusManager.getInstance().setInteractiveInitTimes(count + 1);

        // The hint is hidden two seconds after it appears.
        spreadView.postDelayed(this::hideSpreadView, 2000);
    }

    private void hideSpreadView() {
        spreadView.setVisibility(View.GONE);
    }

    public void showFeaturesTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
    }

    public void showToolboxTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Builds a non-cancelable tutorial dialog. Tapping OK with id 0 picks interactive 1 and any
     * other id picks 2, then dismisses the dialog. An interactive already downloaded is passed
     * straight to the callback; otherwise it is downloaded first.
     */
    private static Dialog showInteractiveTutorial(final Activity activity, final ResultCallback<Interactive> onShowResult) {
        String tips = activity.getString(R.string.interactive_tutorial_tips);
        final InteractiveTutorialDialog dialog = new InteractiveTutorialDialog(activity, tips,
                activity.getString(R.string.Try_Now), activity.getString(R.string.Skip));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.pop_interactive_tutorial_anim_style);
        }
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOkListener(id -> {
            EventTracker.logCategoryEvent("编辑页面", "交互式教程_弹窗_体验");

            int findId = id == 0 ? 1 : 2;
            Interactive interactive = InteractiveManager.getInstance().findInteractiveById(findId);

            dialog.dismiss();

            // Nothing more happens if the chosen interactive is not known to InteractiveManager.
            if (interactive == null) {
                return;
            }

            if (interactive.downloadState != DownloadStatus.SUCCESS) {
                interactive.downloadAndLoading(activity, (success) -> {
                    if (interactive.downloadState == DownloadStatus.SUCCESS) {
                        if (!success && onShowResult != null) {
                            onShowResult.onResult(interactive);
                        }
                    }
                });
            } else {
                if (onShowResult != null) {
                    onShowResult.onResult(interactive);
                }
            }
        });
        dialog.setCancelListener(id -> {
            EventTracker.logCategoryEvent("编辑页面", "交互式教程_弹窗_跳过");
            dialog.dismiss();
        });
        EventTracker.logCategoryEvent("编辑页面", "交互式教程_弹窗");
        return dialog;
    }

    public static void showInteractiveTutorialIfReady(final Activity activity, final ResultCallback<Interactive> onShowResult) {
        // The lookups run on a worker thread, and the dialog is shown on the main thread only when
        // both interactives 1 and 2 exist and neither is finished.
        ThreadUtil.execute(() -> {
            final Interactive interactive1 = InteractiveManager.getInstance().findInteractiveById(1);
            final Interactive interactive2 = InteractiveManager.getInstance().findInteractiveById(2);
            if (interactive1 == null || interactive2 == null) {
                return;
            }

            if (interactive1.isFinished || interactive2.isFinished) {
                return;
            }

            ThreadUtil.postToMain(() -> {
                showInteractiveTutorial(activity, onShowResult);
            });
        });
    }

    private void initTransition() {
        // The spread-hint check runs off the main thread.
        ThreadUtil.execute(this::showSpreadHintIfNeeded);

        CellMesh mesh = new CellMesh(new DefaultMeshProvider());

        ClipPathAdapter adapter = new ClipPathAdapter(mesh);
        // The clip-path transition between tabMain and the panel uses a cell mesh of 67.5dp by
        // 22.5dp cells.
        adapter.setGridSize(ScreenUtil.dp2px(67.5f), ScreenUtil.dp2px(22.5f));
        transitionFrameLayout.setAdapter(adapter);
    }
}
