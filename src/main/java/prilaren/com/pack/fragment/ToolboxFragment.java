/*
 * Shows the home toolbox: a looping banner video at the top and a column of tappable tool banners.
 * Each banner carries an integer tag, and that tag routes a tap to a project-creation screen, a
 * filter preview dialog, the sticker store, the collage picker or the tutorial. newInstance picks
 * the concrete class from a StatusManager value, and subclasses can swap the layout and banner
 * mode through getLayoutResId and getBannerMode. onCreateView binds views, then sizes and orders
 * the banners and starts the video. videoCompletionCount ties the completion listener to onResume
 * so that playback ends after four runs. Sticker store results come back through onActivityResult
 * with request code 500 and open the editor on a new project.
 */
package prilaren.com.pack.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.activity.EditActivity;
import prilaren.com.pack.activity.NewProjectActivity;
import prilaren.com.pack.activity.StickerStoreActivity;
import prilaren.com.pack.activity.TutorialAdvanceActivity;
import prilaren.com.pack.activity.collage.CollagePhotosActivity;
import prilaren.com.pack.bean.PictureDemoFilterItem;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.ToolboxItem;
import prilaren.com.pack.dialog.AgingShowDialog;
import prilaren.com.pack.dialog.ExposureShowDialog;
import prilaren.com.pack.dialog.GlitchFiltersShowDialog;
import prilaren.com.pack.dialog.MagicFiltersShowDialog;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.helper.AgingHelper;
import prilaren.com.pack.helper.ToolboxReorderHelper;
import prilaren.com.pack.helper.compat.CompatHelper;
import prilaren.com.pack.helper.click.FastClickHelper;
import prilaren.com.pack.helper.PictureDemoHelper;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.view.VideoView.MutedVideoView;
import com.prilaren.utils.LogUtil;

public class ToolboxFragment extends Fragment {
    @BindView(R.id.rl_banner)
    @Nullable
    RelativeLayout rlBanner;
    @BindView(R.id.mutedVideoView)
    @Nullable
    MutedVideoView mutedVideoView;
    @BindView(R.id.ivBanner_mask_2)
    @Nullable
    ImageView ivBannerMask2;
    @BindView(R.id.tv_cutout)
    @Nullable
    TextView tvCutout;
    @BindView(R.id.tv_edit)
    @Nullable
    TextView tvEdit;
    /**
     * Each banner's tag, parsed as an int, is its toolbox index; both onViewClicked and
     * updateBannerLayout rely on that.
     */
    @BindViews({R.id.rvBannerCutout, R.id.rvBannerEraser, R.id.rvBannerArt, R.id.rvBannerCollage,
            R.id.rvBannerGlitch, R.id.rvBannerFilter, R.id.rvBannerDouble,
            R.id.rvBannerAdjust,
            R.id.rvBannerBrush, R.id.rvBannerShape, R.id.rvBannerSticker, R.id.rvBannerText,
            R.id.rvBannerRecolor, R.id.rvBannerSky, R.id.rvBannerBackground, R.id.rvBannerFrame
    })
    @Nullable
    List<RelativeLayout> rlBannerList;
    @BindView(R.id.bannerContainer)
    LinearLayout bannerContainer;
    @BindView(R.id.rvBannerCutout)
    @Nullable
    View rvBannerCutout;
    @Nullable
    @BindView(R.id.rvBannerEraser)
    View rvBannerEraser;
    @BindView(R.id.rvBannerFilter)
    @Nullable
    View rvBannerFilter;
    @BindView(R.id.rvBannerArt)
    @Nullable
    View rvBannerArt;

    private Unbinder unbinder;

    /**
     * Counts finished plays of the banner video; at 4 the video stops, and onResume no longer
     * restarts it.
     */
    private int videoCompletionCount = 0;


    /**
     * Value 0 and any unknown value fall back to this base class; for example 3 yields
     * Toolbox3Fragment.
     */
    public static ToolboxFragment newInstance() {
        int versionCode = StatusManager.getInstance().getToolboxTestVersion114();

        switch (versionCode) {
            case 1:
                return new Toolbox1Fragment();
            case 2:
                return new Toolbox2Fragment();
            case 4:
                return new Toolbox4Fragment();
            case 3:
                return new Toolbox3Fragment();
            case 0:
            default:
                return new ToolboxFragment();
        }
    }


    /**
     * Looks the hint up directly rather than through a binding, so a layout without it simply
     * returns; with the flag off, the hint is hidden.
     */
    private void showProjectFindHint(View v) {
        TextView tvProjectFindHint = v.findViewById(R.id.tvProjectFindHint);
        if (tvProjectFindHint == null){
            return;
        }
        if (!FeatureFlags.isProjectFindHintEnabled()){
            tvProjectFindHint.setVisibility(View.GONE);
            return;
        }

        tvProjectFindHint.setVisibility(View.VISIBLE);
        CompatHelper.setHomeCompatHint(tvProjectFindHint);
    }


    /**
     * The edit label stays invisible until onVideoPrepared has sized it to the video.
     */
    private void initVideo() {
        if (mutedVideoView == null) {
            return;
        }

        if (tvEdit != null) {
            tvEdit.setVisibility(View.INVISIBLE);
        }


        if (rlBanner != null)
            rlBanner.setOnClickListener(this::onBannerClicked);


        // The local copy is the view the listeners below capture and pass on.
        MutedVideoView mutedVideoView = this.mutedVideoView;
        // Errors stop playback, and any failure to stop is only logged; returning true reports the
        // error as handled.
        mutedVideoView.setOnErrorListener((mp, what, extra) -> {
            try {
                mutedVideoView.stopPlay();
            } catch (Exception e) {
                LogUtil.d("ToolboxFragment", "initVideo: 1=" + e);

            }


            return true;
        });

        mutedVideoView.setOnCompletionListener(mp -> ToolboxFragment.this.onVideoCompletion(mutedVideoView, mp));

        mutedVideoView.setOnInfoListener((mp, what, extra) -> {
            Log.e("ToolboxFragment", "onInfo: " + what);
            return false;
        });

        mutedVideoView.setOnPreparedListener(mp -> ToolboxFragment.this.onVideoPrepared(mutedVideoView, mp));

        String banner = "tutorials/home_toolbox_banner2_video.mp4";

        // The value 4 selects a different banner video asset.
        if (StatusManager.getInstance().getToolboxTestVersion114() == 4) {
            banner = "tutorials/top_banner_cutout.mp4";
        }
        // A failure to set the asset is logged and swallowed, so view creation continues without
        // the video.
        try {
            mutedVideoView.setVideoAssetPath(banner);
        } catch (Throwable e) {
            LogUtil.d("ToolboxFragment", "initVideo: " + e);
        }
    }

    /**
     * Banners are resized before they are reordered, and the video is set up last.
     */
    private void initViews() {
        resizeBanners();
        updateBannerLayout();
        initVideo();
    }

    /**
     * Fits the video to the banner width and then lays the two text labels out as fractions of
     * that size.
     */
    private void onVideoPrepared(MutedVideoView mutedVideoView, MediaPlayer mp) {
        Log.e("ToolboxFragment", "onPrepared: 1=");
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mutedVideoView.getLayoutParams();


        // Example: screen width 1080 and dp2px(30) = 90 give width 990; a 690x290 video then gives
        // height 990*290/690 = 416.
        layoutParams.width = MyApplication.screenWidth - ScreenUtil.dp2px(30.0f);
        layoutParams.height = (int) ((float) layoutParams.width * mp.getVideoHeight() / mp.getVideoWidth());

        mutedVideoView.setLayoutParams(layoutParams);


        LogUtil.d("ToolboxFragment", "onPrepared: 2=");

        if (tvEdit != null) {
            tvEdit.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams) tvEdit.getLayoutParams();

            // With the 990x416 example: width 370, height 83, top margin 244, start margin 59.
            editParams.width = (int) (layoutParams.width * 0.37463978f);
            editParams.height = (int) (layoutParams.height * (4f / 20f));
            editParams.topMargin = (int) (layoutParams.height * 0.5885714f);
            editParams.setMarginStart((int) (layoutParams.width * 0.06051873f));

            tvEdit.setLayoutParams(editParams);
            tvEdit.setText(getString(R.string.Start_Editing) + " >");

            // Continuing the example: width 370+59 = 429, bottom margin 416*0.4857 = 202, start 59
            // - 59/2 = 30.
            RelativeLayout.LayoutParams cutoutParams = (RelativeLayout.LayoutParams) tvCutout.getLayoutParams();
            cutoutParams.width = editParams.width + editParams.getMarginStart();

            cutoutParams.bottomMargin = (int) (layoutParams.height * 0.4857143f);
            cutoutParams.setMarginStart((int) (layoutParams.width * 0.06051873f) - editParams.getMarginStart() / 2);


            tvCutout.setLayoutParams(cutoutParams);

        }


        try {

            // Playback restarts from the start, and the mask over the banner is hidden 800 ms
            // later.
            ThreadUtil.postToMainDelayed(this::hideBannerMask, 800L);

            mutedVideoView.seekTo(0);
            mutedVideoView.start();
        } catch (Exception e) {
            LogUtil.d("ToolboxFragment", "onPrepared: 3=" + e);

        }
    }


    /**
     * A tap on the video banner logs and opens tool 7, the same as clickToolbox7.
     */
    private void onBannerClicked(View view) {
        clickToolbox7();
    }

    /**
     * Each finished play increments the counter. The fourth one shows the mask and stops. Earlier
     * ones replay only while the fragment is visible; otherwise onResume picks playback up again.
     */
    private void onVideoCompletion(MutedVideoView mutedVideoView, MediaPlayer mp) {
        Log.e("ToolboxFragment", "onCompletion: " + videoCompletionCount);
        videoCompletionCount++;
        try {
            if (videoCompletionCount >= 4) {
                if (ivBannerMask2 != null) {
                    ivBannerMask2.setVisibility(View.VISIBLE);
                }
                mutedVideoView.stopPlay();
            } else if (isVisible()) {
                mutedVideoView.seekTo(0);
                mutedVideoView.start();
            }
        } catch (Exception e) {
            LogUtil.d("ToolboxFragment", "initVideo: 2=" + e);
        }
    }

    private void hideBannerMask() {
        if (ivBannerMask2 != null) {
            ivBannerMask2.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding must come before initViews, because every step there reads the bound fields.
        View view = inflater.inflate(getLayoutResId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        initViews();
        showProjectFindHint(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding releases the bound views, so later callbacks see them as null.
        unbinder.unbind();
    }


    /**
     * Pauses only a video that can pause and is playing; any error is logged, not thrown.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            if (mutedVideoView != null && mutedVideoView.canPause()) {
                if (mutedVideoView.isPlaying()) {
                    mutedVideoView.pause();
                }
            }
        } catch (Throwable e) {
            Log.e("ToolboxFragment", "onPause: ", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            LogUtil.d("ToolboxFragment", "onResume: 1=");

            // Resumes only a seekable video that is not playing and has fewer than four
            // completions; in every other case the mask is shown over the banner.
            if (mutedVideoView != null && mutedVideoView.canSeekBackward()) {
                if (!mutedVideoView.isPlaying() && videoCompletionCount < 4) {
                    mutedVideoView.resumePlay();
                    LogUtil.d("ToolboxFragment", "onResume: 2=");
                } else if (ivBannerMask2 != null) {
                    ivBannerMask2.setVisibility(View.VISIBLE);
                }
            } else if (ivBannerMask2 != null) {
                ivBannerMask2.setVisibility(View.VISIBLE);
            }

            // Re-applies the banner order each time the fragment resumes, so order changes made
            // elsewhere show on return.
            updateBannerLayout();
        } catch (Throwable e) {

            Log.e("ToolboxFragment", "onResume: 3=", e);
        }
        LogUtil.d("ToolboxFragment", "onResume:toolbox ");
    }


    /**
     * Routes by the tag number: 100 opens the shop without logging, 101 opens the collage picker,
     * and 4 and 8–17 have their own handlers. Any other tag, for example 3, starts
     * NewProjectActivity with toolboxIndex 3.
     */
    @OnClick({R.id.rvBannerCutout, R.id.rvBannerEraser, R.id.rvBannerArt, R.id.rvBannerCollage,
            R.id.rvBannerGlitch, R.id.rvBannerFilter, R.id.rvBannerDouble,
            R.id.rvBannerAdjust,
            R.id.rvBannerBrush, R.id.rvBannerShape, R.id.rvBannerSticker, R.id.rvBannerText,
            R.id.rvBannerRecolor, R.id.rvBannerSky, R.id.rvBannerBackground, R.id.rvBannerFrame
    })
    @Optional
    public void onViewClicked(View view) {
        // Returns early when FastClickHelper reports a fast click on this view.
        if (FastClickHelper.isFastClick(view)) return;
        // The tag must be a numeric string; Integer.parseInt throws NumberFormatException
        // otherwise.
        int toolboxIndex = Integer.parseInt(view.getTag().toString());
        if (toolboxIndex == 100) {
            openShop(0);
        } else if (toolboxIndex == 101) {
            logToolboxClick(toolboxIndex);

            openCollagePhotos();
        } else {
            // Every tag other than 100 and 101 is logged here, before the tool-specific handler
            // runs.
            logToolboxClick(toolboxIndex);

            if (toolboxIndex == 4) {
                openStickerStore();
            } else if (toolboxIndex == 8) {
                showAgingDialog();
            } else if (toolboxIndex == 9) {
                showMagicDialog();
            } else if (toolboxIndex == 10) {
                Intent intent = new Intent(getContext(), TutorialAdvanceActivity.class);
                intent.putExtra("fromTutorialType", 1);
                startActivity(intent);
                EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "P图学院", "点击");
            } else if (toolboxIndex == 11) {
                showGlitchDialog();
            } else if (toolboxIndex == 12) {
                showExposureDialog();
            } else if (toolboxIndex == 13) {
                openToolbox13();
            } else if (toolboxIndex == 14) {
                openToolbox14();
            } else if (toolboxIndex == 15) {
                openToolbox15();
            } else if (toolboxIndex == 16) {
                openToolbox16();
            } else if (toolboxIndex == 17) {
                openToolbox17();
            } else {
                openToolbox(toolboxIndex);
            }
        }
    }


    /**
     * The base class returns 0; any other value makes updateBannerLayout keep the layout's own
     * banner order.
     */
    protected int getBannerMode() {
        return 0;
    }

    /**
     * banner相关的view布局摆放顺序
     */
    public void updateBannerLayout() {
        // With at least four visible items, the container is rebuilt in their order. Items whose
        // tag matches no banner are skipped, and banners not in the list are dropped. Example:
        // tags [7,1,2,11] leave exactly those four banners, in that order. Otherwise all banners
        // are re-added in binding order.
        if (rlBannerList == null) {
            return;
        }

        int bannerMode = getBannerMode();
        if (bannerMode != 0) {
            return;
        }


        List<ToolboxItem> toolboxItems = ToolboxReorderHelper.instance.getVisibleItems();

        if (toolboxItems != null && toolboxItems.size() >= 4) {
            // Clearing first detaches the banners, so addView does not fail on a view that still
            // has a parent.
            bannerContainer.removeAllViews();
            for (int i = 0; i < toolboxItems.size(); i++) {
                int index = toolboxItems.get(i).tag;
                RelativeLayout selectBannerView = null;
                for (int j = 0; j < rlBannerList.size(); j++) {
                    if (Integer.parseInt(rlBannerList.get(j).getTag().toString()) == index) {
                        selectBannerView = rlBannerList.get(j);
                        break;
                    }
                }
                if (selectBannerView != null) {
                    bannerContainer.addView(selectBannerView);
                }
            }

        } else {
            bannerContainer.removeAllViews();
            for (int i = 0; i < rlBannerList.size(); i++) {
                bannerContainer.addView(rlBannerList.get(i));
            }
        }
    }

    //toolbox 11
    public void showGlitchDialog() {
        // Logs the click event, then shows the dialog; a selected filter goes to
        // onGlitchFilterSelected.
        EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), ToolboxReorderHelper.getToolboxName(11), "点击");

        GlitchFiltersShowDialog dialog = new GlitchFiltersShowDialog(getContext(), R.style.Dialog);
        dialog.show();
        dialog.filterSelectListener = this::onGlitchFilterSelected;
    }


    //aging filter 8
    private void onAgingFilterApply(View view) {
        // Applying the aging preview opens tool 8 after an apply event.
        EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "变老滤镜", "apply");
        openToolbox(8);
    }

    private void onExposureFilterApply(View view) {
        // openToolbox skips its click event for 12, so the exposure flow logs its click in
        // showExposureDialog and its apply event here.
        EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "双曝滤镜", "apply");
        openToolbox(12);
    }

    //toolbox 9
    private void onMagicFilterSelected(PictureDemoFilterItem item, int position, boolean hasSubList) {
        if (hasSubList) {
            position = -1;
        }
        Intent intent = new Intent(getContext(), NewProjectActivity.class);
        intent.putExtra("toolboxIndex", 9);
        intent.putExtra("toolboxSubIndex", position);
        startActivity(intent);
        if (hasSubList) {
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), ToolboxReorderHelper.getToolboxName(9), "新建");
        } else {
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), ToolboxReorderHelper.getToolboxName(9), item.name);
        }

        EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), ToolboxReorderHelper.getToolboxName(9), "进入选图");
    }

    private void onGlitchFilterSelected(PictureDemoFilterItem item, int position, boolean hasSubList) {
        if (hasSubList) {
            position = -1;
        }
        Intent intent = new Intent(getContext(), NewProjectActivity.class);
        intent.putExtra("toolboxIndex", 11);
        intent.putExtra("toolboxSubIndex", position);
        startActivity(intent);

        if (hasSubList) {
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), ToolboxReorderHelper.getToolboxName(11), "新建");
        } else {
            // names holds six entries, so position is read as 0 to 5 here; for example, 2 logs
            // Glitch.
            String[] names = {"Featured", "Malfunction", "Glitch", "Rhythm", "Psychedelic", "Art"};
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), ToolboxReorderHelper.getToolboxName(11), names[position]);
        }

        EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), ToolboxReorderHelper.getToolboxName(11), "进入选图");
    }

    /**
     * Logs two events: an overall toolbox click and the tool's name under the home toolbox
     * category.
     */
    private void logToolboxClick(int toolboxIndex) {
        EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "总", "点击");
        EventTracker.logTaggedEvent("首页", "工具箱", ToolboxReorderHelper.getToolboxName(toolboxIndex));
    }


    /**
     * Starts NewProjectActivity with the tool index; 12 is left out of the click event because its
     * dialog already logged one.
     */
    private void openToolbox(int toolboxIndex) {
        Intent intent = new Intent(getContext(), NewProjectActivity.class);
        intent.putExtra("toolboxIndex", toolboxIndex);
        startActivity(intent);
        if (toolboxIndex != 12) {
            EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), ToolboxReorderHelper.getToolboxName(toolboxIndex), "点击");
        }
    }

    public void openToolbox1() {
        openToolbox(1);
    }

    public void openToolbox2() {
        openToolbox(2);
    }

    public void openToolbox7() {
        openToolbox(7);
    }

    public void openToolbox13() {
        openToolbox(13);
    }

    public void openToolbox14() {
        openToolbox(14);
    }

    public void openToolbox15() {
        openToolbox(15);
    }

    public void openToolbox16() {
        openToolbox(16);
    }

    public void openToolbox17() {
        openToolbox(17);
    }

    /**
     * Opens the collage picker with a selection count of 10.
     */
    public void openCollagePhotos() {
        Intent intent = new Intent(getContext(), CollagePhotosActivity.class);
        intent.putExtra("selectPhotosCount", 10);
        startActivity(intent);

        EventTracker.logEvent(ToolboxReorderHelper.instance.getVersionName() + "_拼图_点击");

    }

    /**
     * Unlike openShopWithGroup, this sends no fromFlag and does not check the activity state; the
     * result returns with code 500.
     */
    public void openStickerStore() {
        Intent intent = new Intent(getActivity(), StickerStoreActivity.class);
        intent.putExtra("sourceFlag", 1);
        startActivityForResult(intent, 500);
    }

    public void openShop(int requestCode) {
        openShopWithGroup(requestCode, null);
    }

    public void openShopWithGroup(int requestCode, @Nullable StickerGroup stickerGroup) {
        Activity activity = getActivity();
        // Returns without navigating when the host activity is gone or closing.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) return;

        Intent intent = new Intent(activity, StickerStoreActivity.class);
        intent.putExtra("sourceFlag", 1);
        intent.putExtra("fromFlag", requestCode);

        // The category extra is added only when a group is given; openShop passes none and
        // fromFlag 0.
        if (stickerGroup != null) {
            intent.putExtra("stickerGroupCategory", stickerGroup.category);
        }

        startActivityForResult(intent, 500);
    }

    public void showExposureDialog() {
        EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), ToolboxReorderHelper.getToolboxName(12), "点击");

        ExposureShowDialog dialog = new ExposureShowDialog(getContext(), R.style.Dialog);
        dialog.show();
        dialog.doneClickListener = view -> onExposureFilterApply(view);
        // Replaces the shared helper's glitchListener, so only the latest exposure dialog is
        // dismissed on completion.
        PictureDemoHelper.instance.glitchListener = new PictureDemoHelper.Listener() {
            @Override
            public void onComplete() {
                dialog.dismiss();
            }
        };
    }

    public void showMagicDialog() {
        EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), ToolboxReorderHelper.getToolboxName(9), "点击");
        MagicFiltersShowDialog dialog = new MagicFiltersShowDialog(getContext(), R.style.Dialog);
        dialog.show();
        dialog.filterSelectListener = ToolboxFragment.this::onMagicFilterSelected;
        // Replaces any earlier magicListener with one that does nothing.
        PictureDemoHelper.instance.magicListener = new PictureDemoHelper.Listener() {
            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Logs no click event of its own; the apply button opens tool 8, and the AgingHelper callback
     * dismisses the dialog.
     */
    public void showAgingDialog() {


        AgingShowDialog dialog = new AgingShowDialog(getContext(), R.style.Dialog);
        dialog.show();

        dialog.doneClickListener = view -> onAgingFilterApply(view);

        AgingHelper.getInstance().callback = new AgingHelper.DoneCallback() {
            @Override
            public void onDone() {
                dialog.dismiss();
            }
        };
    }

    protected void resizeBanners() {
        if (rlBannerList == null) {
            return;
        }

        // resize banners.
        int imgHeight = (MyApplication.screenWidth - ScreenUtil.dp2px(30.0f)) * 29 / 69;
        for (int i = 0; i < rlBannerList.size(); i++) {
            RelativeLayout banner = rlBannerList.get(i);
            // The cast requires each banner to sit in a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
            layoutParams.height = ScreenUtil.dp2px(30.0f) + imgHeight;
            banner.setLayoutParams(layoutParams);
        }
    }

    /**
     * The public click entry points log the tool click first and then open it.
     */
    public void clickToolbox1() {
        logToolboxClick(1);

        openToolbox1();
    }

    public void clickToolbox2() {
        logToolboxClick(2);

        openToolbox2();
    }

    public void clickToolbox7() {
        logToolboxClick(7);

        openToolbox7();
    }

    /**
     * showMagicDialog also logs its own click event after this log.
     */
    public void clickToolbox9() {
        logToolboxClick(9);

        showMagicDialog();
    }


    /**
     * Subclasses override this to inflate their own layout; the bindings above tolerate missing
     * views.
     */
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.fragment_toolbox;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only successful returns from the sticker store (code 500); an empty image path
        // ends here.
        if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            String filePath = data.getStringExtra("imagePath");
            if (TextUtils.isEmpty(filePath))
                return;

            // Creates a project from the returned image and opens the editor on the sticker tool,
            // with sub index -1 and the chosen sticker group passed through.
            Project newProject = DataManager2.getInstance().createImageProject(filePath);

            Intent intent = new Intent(getActivity(), EditActivity.class);
            intent.putExtra("projectId", newProject.id);
            intent.putExtra("toolboxIndex", 4);
            intent.putExtra("toolboxSubIndex", -1);
            intent.putExtra("stickerGroup", data.getStringExtra("stickerGroup"));
            startActivity(intent);

        }
    }
}
