/*
 * Shows a finished project image, saves a copy of it to the gallery, and offers ways to share it.
 * onCreate looks up the cached project by the id passed in the intent and builds a two-page pager:
 * page 0 holds the plain result and page 1 holds a template frame. A worker thread then writes the
 * image as JPEG or PNG, posts the saved file back to both pages, and picks at most one first-run
 * prompt from counters kept in PrefsManager. Share buttons turn either the original image or a
 * capture of the template page into a file and log analytics events chosen from the intent's
 * origin fields. The bottom bar is refreshed on resume and whenever event type 1000 arrives on the
 * event bus.
 */
package prilaren.com.pack.activity;

import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;
import com.prilaren.ad.admob.banner.BannerAdActivity;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.databinding.ActivityResultShareBinding;
import prilaren.com.pack.dialog.OutputFormatTipsDialog;
import prilaren.com.pack.dialog.rate.RateDialog;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.helper.ToolboxReorderHelper;
import prilaren.com.pack.helper.click.FastClickHelper;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.manager.SaleManager;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ShareDialog;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.util.PrefsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import share.file.uri.ShareUriHelper;

/**
 * Extends the banner-ad activity, whose setBannerVisible is switched in updateBottomView.
 */
public class ResultShareActivity extends BannerAdActivity {

    /**
     * Only the values 1 and 3 log a collage share event in buildShareUri; any other value logs
     * nothing extra.
     */
    private int fromCollageType;
    /**
     * Only 1 and 2 log tutorial share events; 2 logs two events.
     */
    private int fromTutorialType;
    /**
     * Any value above zero marks an entry from the toolbox, and it takes precedence over
     * featureName, templateProjectName and analysisCategory when share events are logged.
     */
    private int toolboxIndex = 0;

    private String analysisCategory;
    private String featureName;
    private String templateProjectName;
    private Project project;
    /**
     * True from showSwipeHint until the first finger-up or cancel seen by dispatchTouchEvent.
     */
    private boolean swipeHintShowing;
    /**
     * Stays null until adjustPageLayout has run for the template page, so a share before then
     * falls back to the original image file.
     */
    private View templateView;

    /**
     * Used only when toolboxIndex is above zero, to log an extra share event for template photos.
     */
    private int haveUseToolboxDemo = 0;
    private ActivityResultShareBinding binding;
    /**
     * Holds the animator started by playSaveTipsAnimation; onDestroy cancels it so it does not
     * outlive the activity.
     */
    private ObjectAnimator freeLifeAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        binding = ActivityResultShareBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ButterKnife.bind(this);
        // Registration happens before the project check, so the early finish() path still reaches
        // the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        fromCollageType = getIntent().getIntExtra("fromCollageType", 0);
        fromTutorialType = getIntent().getIntExtra("fromTutorialType", 0);
        toolboxIndex = getIntent().getIntExtra("toolboxIndex", 0);
        haveUseToolboxDemo = getIntent().getIntExtra("haveUseToolboxDemo", 0);
        analysisCategory = getIntent().getStringExtra("analysisCategory");
        featureName = getIntent().getStringExtra("featureName");
        templateProjectName = getIntent().getStringExtra("templateProjectName");
        long projectId = getIntent().getLongExtra("projectId", 0L);
        // After removal, any later read of projectId from this intent returns the default 0.
        getIntent().removeExtra("projectId");
        // If the project is not in DataManager2's cache, the activity finishes before setupPager,
        // so every later method can use project without a null check.
        project = DataManager2.getInstance().findCachedProject(projectId);
        if (project == null) {
            ToastUtil.showToast("Project error.");
            finish();
            return;
        }

        setupPager();

        EventTracker.logEvent("分享页_进入");
        if (toolboxIndex > 0)
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), ToolboxReorderHelper.getToolboxName(toolboxIndex), "_进入分享页");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so purchase state changed in VipActivity (opened from ivPurchase)
        // shows once the user returns.
        updateBottomView();
    }

    @Override
    protected void onDestroy() {
        if (null != freeLifeAnimator)
            freeLifeAnimator.cancel();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the hint is active, touches are seen before any child view. A press hides the
        // hint, and lifting the finger forces page 1, ends hint mode and schedules
        // onSwipeHintTimeout 1000 ms later. The event is still passed on normally.
        if (swipeHintShowing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (binding.swipeHint.getVisibility() == View.VISIBLE) {
                        binding.swipeHint.setVisibility(View.GONE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (binding.viewPager.getCurrentItem() != 1) {
                        binding.viewPager.setCurrentItem(1);
                    }
                    swipeHintShowing = false;
                    ThreadUtil.postToMainDelayed(this::onSwipeHintTimeout, 1000);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @OnClick({R.id.btnOk, R.id.tvSharePinterest, R.id.tvShareFacebook, R.id.tvShareWhatsapp,
            R.id.tvShareOther, R.id.ivBack, R.id.ivPurchase, R.id.ivHome})
    void onClick(View view) {
        int id = view.getId();
        // Repeated taps within FastClickHelper's interval are dropped.
        if (FastClickHelper.isFastClick(view)) {
            return;
        }
        switch (id) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnOk:
                boolean shared = shareToApp("com.instagram.android", "ins");
                // The tag text goes to the clipboard only when the share call reported success; a
                // clipboard failure is printed and does not affect the share.
                if (shared) {
                    try {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cm != null) {
                            ClipData clipData = ClipData.newPlainText("Label", getString(R.string.Tags_share_ins));
                            cm.setPrimaryClip(clipData);
                            ToastUtil.showToast(R.string.Tags_copied_clipboard);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                break;
            case R.id.tvShareFacebook:
                shareToApp("com.facebook.katana", "facebook");
                break;
            case R.id.tvSharePinterest:
                shareToApp("com.pinterest", "pinterest");
                break;
            case R.id.tvShareWhatsapp:
                shareToApp("com.whatsapp", "whatsapp");
                break;
            case R.id.tvShareOther:
                // Goes through ShareDialog with a plain file path rather than a URI, so only
                // createShareFile's event is logged here and none of buildShareUri's events.
                File shareFile = createShareFile("other");
                new ShareDialog(this).show(shareFile.getPath(), false, null,
                        getString(R.string.installed_app_first));
                break;
            case R.id.ivHome:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);

                // Subscribers elsewhere react to event type 1003; this activity is not finished
                // here.
                EventBus.getDefault().post(new BaseEvent(1003));
                break;
            case R.id.ivPurchase:
                VipActivity.launch(this, false);
                break;
        }
    }

    /**
     * The URI passed on may be null when ShareUriHelper throws; the returned flag is whatever
     * FeatureFlags.shareToPackage reports.
     */
    private boolean shareToApp(String packageName, String channel) {
        return FeatureFlags.shareToPackage(this, packageName, buildShareUri(channel), "image/*");
    }

    /**
     * A capture is used only when page 1 is current and templateView has been laid out; otherwise
     * the project's own image path is returned. Each capture overwrites the same share.jpg in the
     * app's external files directory, and a null capture also falls back to the original file.
     */
    private File createShareFile(String channel) {
        File file;
        if (templateView != null && binding.viewPager.getCurrentItem() == 1) {
            Bitmap bitmap = BitmapUtil.captureView(templateView);
            if (bitmap == null) {
                file = new File(project.getImagePath());
            } else {
                String path = getExternalFilesDir("share") + "/share.jpg";
                prilaren.com.pack.util.FileUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
                file = new File(path);
            }
            EventTracker.logEvent("分享页_套模板_分享到" + channel);
        } else {
            file = new File(project.getImagePath());
            EventTracker.logEvent("分享页_原图_分享到" + channel);
        }
        return file;
    }

    /**
     * Builds the share file first, then logs events. Collage and tutorial events are logged
     * independently, while origin events follow the precedence toolboxIndex, then featureName,
     * then templateProjectName, then analysisCategory. A total-share event is always logged last.
     */
    @Nullable
    private Uri buildShareUri(String channel) {
        File file = createShareFile(channel);
        EventTracker.logTaggedEvent("完成页", "点击", "分享");
        if (getIntent().getIntExtra("newPackType", 0) != 0)
            EventTracker.logEvent("首页弹窗_分享");

        // 拼图分享
        if (fromCollageType == 1) {
            EventTracker.logEvent(ToolboxReorderHelper.instance.getVersionName() + "_拼图_分享");
        } else if (fromCollageType == 3) {
            EventTracker.logEvent("模板_拼图_分享");
        }

        // P图学院 分享
        if (fromTutorialType == 1) {
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "P图学院", "分享");
        } else if (fromTutorialType == 2) {
            EventTracker.logTaggedEvent("Features", "P图学院", "分享");
            EventTracker.logTaggedEvent("Features", "教程", "分享");
        }

        if (toolboxIndex > 0) {
            // 首页-总分享
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "总", "分享");
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), ToolboxReorderHelper.getToolboxName(toolboxIndex), "分享");
            if (haveUseToolboxDemo > 0) {
                EventTracker.logTaggedEvent("首页工具箱", ToolboxReorderHelper.getToolboxName(toolboxIndex), "模板照片_分享");
            }
        } else if (featureName != null) {
            // features统计
            EventTracker.logTaggedEvent("Features", featureName, "分享");
            EventTracker.logTaggedEvent("Features", "总分享", "");
            // 已经看过demo的，分享完才统计
            if (getIntent().getBooleanExtra("haveUseFeatureDemo", false)) {
                EventTracker.logTaggedEvent("Features", featureName, "模板照片_分享");
            }
        } else if (templateProjectName != null) {
            // Region values 1 and 2 log under one region tag; every other value logs under the
            // other.
            if (FeatureFlags.getRegion() == 1 || FeatureFlags.getRegion() == 2) {
                EventTracker.logTaggedEvent("中区", "Templates", templateProjectName + "_分享");
                EventTracker.logTaggedEvent("中区", "Templates", "总分享");
            } else {
                EventTracker.logTaggedEvent("美区", "Templates", templateProjectName + "_分享");
                EventTracker.logTaggedEvent("美区", "Templates", "总分享");
            }
        } else if (analysisCategory != null) {
            EventTracker.logTaggedEvent(analysisCategory, "分享", "");
        }

        // 总分享
        EventTracker.logTaggedEvent("总次数", "分享", "");
        Uri imageUri = null;
        try {
            // Wraps the file in a shareable URI for the image MIME type; any exception is logged
            // and null is returned instead.
            imageUri = ShareUriHelper.getUri(this, "image/*", file);
        } catch (Exception e) {
            Log.e("ResultActivity", "getShareUri: ", e);
        }
        return imageUri;
    }

    private void setupPager() {
        // Both lists are filled in page order before the worker thread starts, so images.get(0) is
        // page 0's ImageView.
        final List<View> pages = new ArrayList<>();
        final List<ImageView> images = new ArrayList<>(); // 显示保存结果的图片

        pages.add(createPageView(R.layout.page_result_free_image_0, images));
        pages.add(createPageView(R.layout.page_result_free_image_1, images));

        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // INVISIBLE rather than GONE keeps the saved text's space, so the layout does not
                // shift when swiping to the template page.
                if (position == 1) {
                    EventTracker.logEvent("分享页_转到套模板");
                    binding.tvSaved.setVisibility(View.INVISIBLE);
                } else {
                    binding.tvSaved.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // no-op
            }
        });

        // Pages are fixed view instances reused across instantiate and destroy; instantiateItem
        // returns the view itself, which is why isViewFromObject can compare identity.
        binding.viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(pages.get(position));
            }
        });
        // With a limit equal to the page count (2), both pages stay attached, so neither view is
        // destroyed while swiping and the template view stays valid for capture.
        binding.viewPager.setOffscreenPageLimit(pages.size());

        // Starts hidden; only showSwipeHint makes it visible, and only on the first entry counted
        // in saveResultImage.
        binding.swipeHint.setVisibility(View.GONE);

        // Saving and the prompt checks run off the main thread; each UI step inside is posted
        // back.
        ThreadUtil.execute(() -> saveResultImage(images));
    }

    private View createPageView(int layoutId, List<ImageView> collector) {
        // Inflating with the pager as parent but not attaching it gives the root the right layout
        // params type without adding it twice, since the adapter adds it later.
        View view = getLayoutInflater().inflate(layoutId, binding.viewPager, false);
        ImageView ivResult = view.findViewById(R.id.ivResult);
        collector.add(ivResult);

        View mask = view.findViewById(R.id.tabContent);
        // Posted so that it runs after the first layout pass, when tabContent has a measured width
        // and height.
        mask.post(() -> adjustPageLayout(mask, layoutId, ivResult));
        return view;
    }

    private void adjustPageLayout(View pageView, int layoutId, ImageView ivResult) {
        int pageWidth = pageView.getWidth();
        int pageHeight = pageView.getHeight();
        // This ratio is 890/1082, the template's own width to height, so the page box and the
        // template art share one shape.
        float pageRatio = 0.82255083f;
        ViewGroup.LayoutParams pageLps = pageView.getLayoutParams();
        LayoutUtils.CropRect cropRect = LayoutUtils.fitRatio(pageWidth, pageHeight, pageRatio);
        pageLps.width = (int) cropRect.width;
        pageLps.height = (int) cropRect.height;
        pageView.setLayoutParams(pageLps);

        switch (layoutId) {
            case R.layout.page_result_free_image_0: {
                BitmapFactory.Options bitmapBounds = BitmapUtil.getImageBounds(project.getImagePath());
                // Reads only the file's bounds. For example, a 4000x3000 image gives 1.333, and
                // the result view is fitted to that ratio inside the page box.
                float ratio = (float) bitmapBounds.outWidth / bitmapBounds.outHeight;
                cropRect = LayoutUtils.fitRatio(cropRect.width, cropRect.height, ratio);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivResult.getLayoutParams();
                layoutParams.width = (int) cropRect.width;
                layoutParams.height = (int) cropRect.height;
                ivResult.setLayoutParams(layoutParams);
                break;
            }
            case R.layout.page_result_free_image_1: {
                // Set here, after layout, so createShareFile only captures a page that has a real
                // size.
                templateView = pageView;

                // 模板尺寸 890x1082，结果图区域位于 (37, 86)，大小 816x811
                float pageSx = cropRect.width / 890;
                float pageSy = cropRect.height / 1082;

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivResult.getLayoutParams();
                layoutParams.leftMargin = Math.round(37 * pageSx);
                layoutParams.topMargin = Math.round(86 * pageSy);
                layoutParams.width = Math.round(816 * pageSx);
                layoutParams.height = Math.round(811 * pageSy);
                ivResult.setLayoutParams(layoutParams);
                break;
            }
        }
    }

    /**
     * Runs off the main thread, which is why every UI change here goes through
     * binding.swipeHint.post. At most one first-run prompt chain starts: the output-format popup
     * wins, the non-incentive rate check runs only if it was not shown, and the swipe-hint counter
     * runs only if neither was.
     * Both checks write their one-shot prefs as a side effect.
     */
    private void saveResultImage(List<ImageView> images) {
        // The prompt counter goes 0, 1, 2 and then stops. Entry 0 shows the swipe hint after 60
        // ms, entry 1 switches to the template page after 1500 ms, and every entry from then on
        // shows the post-save dialogs.
        if (!checkOutputFormatPopup() && !checkNonIncentiveRate()) {
            int resultFreeEnterTimes = PrefsManager.getInstance().getEditor().getInt("resultFreeEnterTimes", 0);
            if (resultFreeEnterTimes == 0) {
                ThreadUtil.postToMainDelayed(this::showSwipeHint, 60);
            } else if (resultFreeEnterTimes == 1) {
                ThreadUtil.postToMainDelayed(this::switchToTemplatePage, 1500);
            }
            if (resultFreeEnterTimes < 2) {
                PrefsManager.getInstance().getEditor().putInt("resultFreeEnterTimes", resultFreeEnterTimes + 1);
            } else {
                ThreadUtil.postToMainDelayed(this::showPostSaveDialogs, 60);
            }
        }

        String path = project.getImagePath();
        boolean jpg;
        // Output format 0 picks JPEG unless the source has alpha, 2 forces JPEG, and any other
        // value gives PNG.
        switch (StatusManager.getInstance().getOutputFormat()) {
            case 0:
                jpg = !BitmapUtil.hasAlpha(path);
                break;
            case 2:
                jpg = true;
                break;
            default:
                jpg = false;
        }
        String format = jpg ? "jpg" : "png";
        binding.swipeHint.post(() -> showSavedText(format));

        // The file name is the current time in milliseconds plus the chosen extension, so each
        // save writes a new file.
        String destPath = PathManager.getInstance().getDcimDir() + System.currentTimeMillis() + "." + format;
        boolean isPng = format.equals("png");
        if (isPng) {
            BitmapUtil.saveAsPng(this, path, destPath);
        } else {
            // JPEG has no alpha, so the image is drawn over a white-filled bitmap of the same size
            // and config. If allocating that copy runs out of memory, the loaded bitmap is saved
            // unchanged.
            Bitmap bitmap = BitmapUtil.loadScaledBitmap(path, CanvasSize.MAX_SIZE);
            try {
                Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                Canvas canvas = new Canvas(newBitmap);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, 0, 0, null);
                // The source is recycled as soon as it has been drawn; the variable then points at
                // the copy, which is recycled after saving.
                BitmapUtil.recycleBitmap(bitmap);
                bitmap = newBitmap;
            } catch (OutOfMemoryError e) {
                LogUtil.error("ResultActivity", "initView: ", e);
            }
            BitmapUtil.saveAsJpg(this, bitmap, destPath);
            BitmapUtil.recycleBitmap(bitmap);
        }

        // Set to 1 the first time any image is saved here; a nonzero value is left as it is.
        if (0 == PrefsManager.getInstance().getEditor().getInt("rt.app.sp.showrtpopflag", 0)) {
            PrefsManager.getInstance().getEditor().putInt("rt.app.sp.showrtpopflag", 1);
        }
        // Both pages load the newly written gallery file, not the project's source file.
        binding.swipeHint.post(() -> loadResultImages(isPng, images, destPath));
    }

    /**
     * savedPath holds the local destination file written by saveResultImage.
     */
    private void loadResultImages(boolean isPng, List<ImageView> images, String savedPath) {
        // Callbacks posted from the worker thread can run after the activity has finished, so they
        // stop here.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // For JPEG output the template page background turns white; for PNG the layout's own
        // background is left.
        if (!isPng && templateView != null) {
            templateView.setBackgroundColor(Color.WHITE);
        }
        for (ImageView image : images) {
            Glide.with(this)
                    .load(savedPath)
                    .into(image);
        }
    }

    private void showSavedText(String format) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        binding.tvSaved.setText(getString(R.string.Successfully_Saved, "(" + format + ")"));
    }

    private void updateBottomView() {
        // The banner is hidden once the remove-ads item is owned.
        setBannerVisible(!BillingManager.isUnlockedSku("com.cerdillac.phototool.removeads"));
        // The purchase icon is hidden when billing is ready or a free limit is available;
        // SaleManager then binds its sale view on the same icon.
        if (BillingManager.isBillingReady() || StatusManager.getInstance().isFreeLimitAvailable()) {
            binding.ivPurchase.setVisibility(View.GONE);
        } else {
            binding.ivPurchase.setVisibility(View.VISIBLE);
        }
        SaleManager.bindSaleIcon(binding.ivPurchase, binding.saleView, "完成页");
    }

    /**
     * Reached only from saveResultImage, on the third entry and every one after it.
     */
    private void showPostSaveDialogs() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        playSaveTipsAnimation();
        checkFreeLifeRate();
    }

    private void playSaveTipsAnimation() {
        // The shake plays only on the first two calls; the counter stops at 2.
        int savedTimes = PrefsManager.getInstance().getEditor().getInt("animSaveTipsTimes", 0);
        if (savedTimes == 0 || savedTimes == 1) {
            PrefsManager.getInstance().getEditor().putInt("animSaveTipsTimes", savedTimes + 1);
            // The keyframes stay flat, shake twice by 10 pixels each way, then settle. With a
            // repeat count of 2 it plays three times, 1500 ms each, 4.5 s in all.
            freeLifeAnimator = ObjectAnimator.ofFloat(binding.tvSaved, "translationY", 0, 0, 0, 0, 0, 10, 0, -10, 0, 10, 0, -10, 0, 0, 0, 0, 0);
            freeLifeAnimator.setRepeatCount(2);
            freeLifeAnimator.setDuration(1500);
            freeLifeAnimator.start();
        }
    }

    private void switchToTemplatePage() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Runs on the second entry; the free-life rate check follows the automatic switch.
        binding.viewPager.setCurrentItem(1);
        checkFreeLifeRate();
    }

    private void showSwipeHint() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Arms dispatchTouchEvent, which then ends hint mode on the next finger-up.
        swipeHintShowing = true;
        binding.swipeHint.setVisibility(View.VISIBLE);
        EventTracker.logEvent("分享页_提示左滑");
    }

    private void onSwipeHintTimeout() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Runs one second after the user lifts the finger during the hint.
        checkFreeLifeRate();
    }

    private boolean checkOutputFormatPopup() {
        // The default of true makes the tip show on the first run. The flag is cleared before the
        // dialog is posted, so it shows once while the stored value remains false.
        if (PrefsManager.getInstance().getEditor().getBoolean("isShowOutputFormat", true)) {
            PrefsManager.getInstance().getEditor().putBoolean("isShowOutputFormat", false);
            binding.swipeHint.postDelayed(this::showOutputFormatDialog, 60);
            return true;
        }
        return false;
    }

    private boolean checkNonIncentiveRate() {
        boolean shown = false;
        // All four conditions must hold: no free limit, no finished rating, a lucky number at or
        // below the configured threshold, and no earlier display. The flag is written before
        // posting, so the dialog shows at most once.
        if (!StatusManager.getInstance().isFreeLimitAvailable() &&
                StatusManager.getInstance().getRateUsFlag() != Integer.MAX_VALUE &&
                StatusManager.getInstance().getLuckyNumFor("popNonIncentiveRate") <= ConfigManager.getInstance().getConfig().nonIncentiveRate &&
                !PrefsManager.getInstance().getEditor().getBoolean("havePopNonIncentiveRate", false)
        ) {
            shown = true;
            PrefsManager.getInstance().getEditor().putBoolean("havePopNonIncentiveRate", true);
            binding.swipeHint.postDelayed(this::showRateDialog, 60);
        }
        return shown;
    }

    private boolean checkFreeLifeRate() {
        if (StatusManager.getInstance().isFreeLifeTime() && StatusManager.getInstance().getRateUsFlag() != Integer.MAX_VALUE) {
            // The counter defaults to 2 and grows by one on each call while the conditions hold.
            // The dialog appears when the read value is 2, 5 or 9, that is on the 1st, 4th and 8th
            // qualifying call.
            int checkFreeLifeRateTimes = PrefsManager.getInstance().getEditor().getInt("checkFreeLifeRateTimes", 2);
            PrefsManager.getInstance().getEditor().putInt("checkFreeLifeRateTimes", checkFreeLifeRateTimes + 1);
            if (checkFreeLifeRateTimes == 2 || checkFreeLifeRateTimes == 5 || checkFreeLifeRateTimes == 9) {
                // The lambda captures the value that was read and the value that was stored, for
                // showFreeLifeDialog.
                binding.swipeHint.postDelayed(() -> showFreeLifeDialog(checkFreeLifeRateTimes, checkFreeLifeRateTimes + 1), 60);
                return true;
            }
        }
        return false;
    }

    private void showOutputFormatDialog() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        new OutputFormatTipsDialog(this).show();
    }

    private void showRateDialog() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        EventTracker.logEvent("新非激励性弹窗_触发");
        new RateDialog(this)
                .setOptions(true, false, option -> {
                    switch (option) {
                        case LIKE:
                            // A MAX_VALUE rate flag makes checkNonIncentiveRate and
                            // checkFreeLifeRate both fail from then on.
                            StatusManager.getInstance().setRateUsFlag(Integer.MAX_VALUE);
                            EventTracker.logEvent("新非激励性评星引导_去评价");
                            break;
                        case UNLIKE:
                            EventTracker.logEvent("新非激励性弹窗_去吐槽");
                            break;
                        case CLOSE:
                            EventTracker.logEvent("新非激励性评星引导_取消");
                            break;
                    }
                })
                .showAt(binding.swipeHint);
    }

    private void showFreeLifeDialog(int times, int nextTimes) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Maps trigger values 2, 5 and 9 to attempt numbers 1, 2 and 3; only the third attempt
        // uses the No thanks button text.
        int timesTxt = 1;
        if (times == 5) {
            timesTxt = 2;
        } else if (times == 9) {
            timesTxt = 3;
        }

        EventTracker.logEvent("双印限免_非激励_第" + timesTxt + "次触发");

        int finalTimesTxt = timesTxt;
        new RateDialog(this)
                .setButtonText(getString(timesTxt == 3 ? R.string.No_thanks : R.string.Later))
                .setOptions(true, false, option -> {
                    switch (option) {
                        case LIKE:
                            EventTracker.logEvent("双印限免_非激励_第" + finalTimesTxt + "次触发_评星");

                            StatusManager.getInstance().setRateUsFlag(Integer.MAX_VALUE);
                            // A rating pushes the counter to 10, past the last trigger of 9, so no
                            // further free-life prompts fire. On the third attempt nextTimes is
                            // already 10, and checkFreeLifeRate has stored it.
                            if (nextTimes != 10) {
                                PrefsManager.getInstance().getEditor().putInt("checkFreeLifeRateTimes", 10);
                            }
                            break;
                        case UNLIKE:
                        case CLOSE:
                            EventTracker.logEvent("双印限免_非激励_第" + finalTimesTxt + "次触发_关闭");
                            break;
                    }
                })
                .showAt(binding.swipeHint);

    }

    /**
     * Delivered on the main thread; only event type 1000 refreshes the bottom view, and other
     * types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipState(BaseEvent baseEvent) {
        switch (baseEvent.getEventType()) {
            case 1000:
                updateBottomView();
                break;
        }
    }
}
