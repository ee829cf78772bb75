/*
 * Shows one advanced tutorial as swipeable pages of guide videos or still images, downloading any
 * guide file not yet on disk, and lets the user start practicing from it. The fromEdit extra picks
 * the flow: either the result goes back to the caller, or a new project or EditActivity is opened.
 * The material download button starts one download per missing material through
 * MaterialDownloadListener. Its posted tasks change downloadedCount, downloadFailed and
 * downloadLatch on the main thread, while a worker waits on the latch and then posts openProject.
 * Before leaving for another screen, the static restore fields on TutorialAdvanceActivity are set
 * to this tutorial and its current page.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TutorialAdvance;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.dialog.ProgressDialog;
import prilaren.com.pack.event.ChoseMaterialEvent;
import prilaren.com.pack.helper.ToolboxReorderHelper;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.view.CircleProgressView;
import prilaren.com.pack.view.VideoView.MutedVideoView;

public class GuideAdvanceActivity extends Activity {

    /**
     * Read from the launching intent; when true, the outcome goes back to the caller instead of
     * opening new editing screens.
     */
    private boolean fromEdit;
    /**
     * Picks which analytics events are logged when creation starts; 1 and 2 are the only values
     * acted on.
     */
    private int fromTutorialType;
    private TutorialAdvance tutorialAdvance;

    @BindView(R.id.pagePointer)
    RadioGroup pagePointer;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    /**
     * One slot per page in page order; image pages hold null so a ViewPager index maps straight to
     * its video.
     */
    private List<MutedVideoView> videoViews;
    /**
     * Created on the first material that needs a new download and reused after that; stays null if
     * no download was ever started.
     */
    ProgressDialog progressDialog;
    /**
     * Replaced on each clickDownloadMaterials and sized to the material count. It is counted down once per
     * material, whether the material succeeds or fails, and awaited off the main thread.
     */
    volatile CountDownLatch downloadLatch;
    /**
     * Set from the tutorial on each download click and read again by openProject once the latch
     * opens.
     */
    List<TutorialAdvance.Material> materials;
    /**
     * Cleared on each click and set by MaterialDownloadFailTask; a single failure is enough to
     * make openProject show the error dialog.
     */
    boolean downloadFailed;
    /**
     * Count of finished materials, used by DownloadProgressTask as the whole-material part of the
     * combined progress.
     */
    volatile int downloadedCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_advance);
        ButterKnife.bind(this);

        fromEdit = getIntent().getBooleanExtra("fromEdit", false);
        fromTutorialType = getIntent().getIntExtra("fromTutorialType",0);
        tutorialAdvance = (TutorialAdvance)getIntent().getSerializableExtra("tutorialAdvance");
        // Without a tutorial nothing is set up, so the pages and title stay empty.
        if (tutorialAdvance == null) {
            return;
        }
        setupContent();
    }

    @Override
    protected void onPause() {
        // Paused before super so no guide video keeps playing while hidden; onResume restarts only
        // the current page's video.
        pauseAllVideos();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        playCurrentVideo();
    }

    @Override
    public void onBackPressed() {
        // Back acts like the back icon, so the restore state is cleared either way.
        clickBack();
    }

    @OnClick(R.id.ivBack)
    void clickBack() {
        finish();
        // Clearing the restore tutorial and page means leaving this way is not restored later.
        TutorialAdvanceActivity.restoreTutorial = null;
        TutorialAdvanceActivity.restorePage = 0;
    }

    @OnClick(R.id.btnMaterials)
    void clickMaterials() {
        openMaterialPage();
        EventTracker.logTaggedEvent("进阶教程", tutorialAdvance.name, "素材下载");
        EventTracker.logTaggedEvent("进阶教程", "素材下载", "总");
    }

    @OnClick(R.id.btnDo1)
    void clickNewProject() {
        if (!fromEdit) {
            Intent intent = new Intent(GuideAdvanceActivity.this, NewProjectActivity.class);
            intent.putExtra("fromTutorialType", fromTutorialType);
            // Request 8002 lets a RESULT_OK from the new project screen close this screen too,
            // through onActivityResult.
            startActivityForResult(intent, 8002);
            if (fromTutorialType == 1){
                EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "P图学院", "开始创作");
            }else if(fromTutorialType == 2){
                EventTracker.logTaggedEvent("Features", "P图学院", "开始创作");
                EventTracker.logTaggedEvent("Features", "P图学院", "立即实践");
            }
        } else {
            // In edit mode no new screen is opened; success is reported to the caller right away.
            setResult(RESULT_OK);
            finish();
        }
        // Recorded on both paths so the tutorial can be reopened at the page shown now.
        TutorialAdvanceActivity.restoreType = 1;
        TutorialAdvanceActivity.restoreTutorial = tutorialAdvance;
        TutorialAdvanceActivity.restorePage = viewPager.getCurrentItem();
    }

    @OnClick(R.id.btnDo)
    void clickDownloadMaterials() {
        // Each click starts a fresh round: the latch gets one count per material and both counters
        // are reset. Example: three materials, one already on disk. The latch starts at 3, this
        // loop counts it down to 2 and sets downloadedCount to 1, and the two listeners count down
        // the rest.
        materials = tutorialAdvance.materials;
        final int materialsCount = materials.size();
        downloadLatch = new CountDownLatch(materials.size());
        downloadFailed = false;
        downloadedCount = 0;
        for (TutorialAdvance.Material material : materials) {
            if (material.downloadState != DownloadStatus.SUCCESS) {
                // A file already on disk counts as downloaded, whatever state was stored.
                File file = new File(material.getFilePath());
                if (file.exists()){
                    material.downloadState = DownloadStatus.SUCCESS;
                }
            }
            if (material.downloadState != DownloadStatus.SUCCESS) {
                // Only materials in the FAIL state get a new download here, and their state
                // becomes ING right after, so another click does not start them again.
                if (material.downloadState == DownloadStatus.FAIL) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(GuideAdvanceActivity.this, getString(R.string.Downloading));
                        // Cancelling only hides the dialog; downloads and the waiting worker go
                        // on, and openProject still runs once the latch reaches zero.
                        progressDialog.setCancelCallback(new ProgressDialog.CancelCallback() {
                            @Override
                            public void onCancel() {
                                progressDialog.hide();
                            }
                        });
                        progressDialog.show();
                    } else if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    DownloadManager.getInstance().download(material.fileName, material.getFileUrl(),
                            material.getFilePath(), new MaterialDownloadListener(this, material, materialsCount));
                    material.downloadState = DownloadStatus.ING;
                } else {
                    // Any other unfinished state only brings the dialog back, if one exists; no
                    // download is started for it here.
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                }
            } else {
                // Materials already available count toward the latch and the progress base at
                // once.
                downloadLatch.countDown();
                downloadedCount++;
            }
        }
        // The wait runs on a worker thread because await blocks until every count has been taken.
        ThreadUtil.execute(() -> awaitDownloadsThenOpen(materialsCount));
    }

    private void setupContent() {
        tvTitle.setText(tutorialAdvance.getLocalizedName());
        setupPages();
        restorePageState();
    }

    private void setupPages() {
        // Without guides no pages are built and videoViews stays null, so the later video helpers
        // and the last-page check skip their work.
        if (tutorialAdvance.guides == null) {
            return;
        }

        final List<View> pageViews = new ArrayList<>();
        videoViews = new ArrayList<>();
        final List<RadioButton> pointers = new ArrayList<>();
        for (int index = 0; index < tutorialAdvance.guides.size(); index++) {
            TutorialAdvance.Guide guide = tutorialAdvance.guides.get(index);
            File videoFile = new File(guide.getFilePath());

            // Inflated with the pager for layout params but not attached; instantiateItem adds it
            // to the pager later.
            final View pageView = getLayoutInflater().inflate(R.layout.page_guide_advance_videos, viewPager, false);
            final View tabContent = pageView.findViewById(R.id.tabContent);

            final MutedVideoView videoView = pageView.findViewById(R.id.texture_video);
            // Both media views start hidden and are shown only once a local file is there.
            videoView.setVisibility(View.GONE);

            final ImageView imageView = pageView.findViewById(R.id.image_view);
            imageView.setVisibility(View.GONE);

            TextView tvName = pageView.findViewById(R.id.tv_name);
            tvName.setText(guide.getLocalizedName());
            TextView tvTips = pageView.findViewById(R.id.tv_tips);
            tvTips.setText(guide.getLocalizedTips());

            CircleProgressView progressView = pageView.findViewById(R.id.circleProgressView);
            // The download widgets also start hidden; downloadGuide shows them when a download is
            // needed.
            progressView.setVisibility(View.GONE);
            TextView tvProgress = pageView.findViewById(R.id.tvProgress);
            tvProgress.setVisibility(View.GONE);
            progressView.setTvProgress(tvProgress);

            TextView tvDownloadTips = pageView.findViewById(R.id.tvDownloadTips);
            tvDownloadTips.setVisibility(View.GONE);

            // Pointers are disabled, so they only mark the page and can't be tapped; the first one
            // starts checked.
            final RadioButton pointer = new RadioButton(this);
            pointer.setBackgroundColor(Color.TRANSPARENT);
            pointer.setButtonDrawable(R.drawable.selector_page_point);
            pointer.setEnabled(false);
            int padding = ScreenUtil.dp2px(5.0F);
            pointer.setPadding(padding, padding, padding, padding);
            pointers.add(pointer);
            pagePointer.addView(pointer);
            if (index == 0) {
                pointer.setChecked(true);
            }

            final int videoIndex = index;
            // Posted so the tab's width and height are read after layout. Both media views then
            // take the size calculateCropRect returns for that box and the fixed ratio.
            tabContent.post(() -> {
                LayoutUtils.CropRect cropRect = LayoutUtils.calculateCropRect(tabContent.getWidth(), tabContent.getHeight(), 0.74358976F);
                videoView.getLayoutParams().width = (int) cropRect.width;
                videoView.getLayoutParams().height = (int) cropRect.height;
                videoView.setLayoutParams(videoView.getLayoutParams());

                // imageView 图片缩放
                imageView.getLayoutParams().width = (int) cropRect.width;
                imageView.getLayoutParams().height = (int) cropRect.height;
                imageView.setLayoutParams(imageView.getLayoutParams());
            });

            // Image guides get no video: a null slot is added to videoViews to keep its indexes in
            // line with the pages.
            if (guide.type == TutorialAdvance.Type.IMAGE) {    // 如果是静态图
                if (!videoFile.exists()) {
                    downloadGuide(guide, progressView, tvProgress, tvDownloadTips, filePath -> loadImage(imageView, filePath));
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(this).load(videoFile.getAbsoluteFile()).into(imageView);
                }

                videoViews.add(null);
                pageViews.add(pageView);
            } else {    // 如果是视频
                // After preparing, only the first page starts by itself; other pages start when
                // they are selected.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        videoView.seekTo(0);
                        if (videoIndex == 0) videoView.start();
                    }
                });
                // Restarting on completion loops the guide video.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        videoView.start();
                    }
                });
                // The error is always reported as handled after trying recoverPlayback; an
                // exception from that call is only printed.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        try {
                            videoView.recoverPlayback();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        return true;
                    }
                });

                pageView.setOnClickListener(v -> {
                    // dummy listener to consume click
                });

                if (videoFile.exists()) {
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(videoFile.getAbsolutePath());
                } else {
                    // The video is shown and loaded only from the success callback, which
                    // downloadGuide runs on the main thread.
                    downloadGuide(guide, progressView, tvProgress, tvDownloadTips, filePath -> {
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoPath(filePath);
                    });
                }

                videoViews.add(videoView);
                pageViews.add(pageView);
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                // Every video is paused first, then the selected page's video restarts from the
                // beginning. Image pages have a null slot and only update the pointer and the
                // logs.
                pauseAllVideos();
                // getCount returns pageViews.size(), so this modulo leaves a valid position
                // unchanged.
                index = index % pageViews.size();
                final MutedVideoView videoView = videoViews.get(index);
                if (videoView != null) {
                    videoView.seekTo(0);
                    videoView.start();
                }
                if (index < pointers.size() && pointers.get(index) != null) {
                    pointers.get(index).setChecked(true);
                }
                if (index == 0) {
                    EventTracker.logTaggedEvent("教程", tutorialAdvance.name, "首页展示次数");
                }
                // Logged when the last page is shown; videoViews has one slot per page, so its
                // size minus one is the last index.
                if (videoViews != null && index == videoViews.size() - 1) {
                    EventTracker.logTaggedEvent("教程", tutorialAdvance.name, "尾页展示次数");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pages are the prebuilt views themselves, so isViewFromObject compares identity and
        // the adapter only attaches and detaches them.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(pageViews.get(position % pageViews.size()));
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View v = pageViews.get(position % pageViews.size());
                container.addView(v);
                return v;
            }
        });
        // With the limit equal to the page count, the pager keeps every page attached, so no page
        // view is removed while its video plays or its download runs.
        viewPager.setOffscreenPageLimit(pageViews.size());

        // One page needs no indicator; INVISIBLE still keeps its space in the layout.
        if (pointers.size() <= 1) {
            pagePointer.setVisibility(View.INVISIBLE);
        } else {
            pagePointer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the page's download widgets and starts downloading one guide file. The listener posts
     * each UI change to the main thread and drops it once the activity is finishing or destroyed.
     */
    private void downloadGuide(TutorialAdvance.Guide guide, CircleProgressView progressView,
                               TextView tvProgress, TextView tvDownTips,
                               ResultCallback<String> downloadSuccess) {
        File guideFile = new File(guide.getFilePath());
        final String filePath = guideFile.getAbsolutePath();
        final DownloadManager.DownloadListener listener =
                (fileName, bytesRead, totalBytes, downloadStatus) -> {
                    if (downloadStatus == DownloadStatus.SUCCESS) {
                        if (isDestroyed() || isFinishing())
                            return;
                        ThreadUtil.postToMain(() -> {
                            if (progressView != null)
                                progressView.setVisibility(View.GONE);
                            if (tvProgress != null)
                                tvProgress.setVisibility(View.GONE);
                            // A SUCCESS status still checks that the file is on disk; if it is
                            // missing, the tips view shows a network error instead of running
                            // downloadSuccess.
                            if (guideFile.exists()) {
                                if (tvDownTips != null) {
                                    tvDownTips.setVisibility(View.GONE);
                                    downloadSuccess.onResult(filePath);
                                }
                            } else {
                                if (tvDownTips != null) {
                                    tvDownTips.setText(R.string.network_error);
                                }
                            }
                        });
                    } else if (downloadStatus == DownloadStatus.FAIL) {
                        android.util.Log.e("download failed", guide.getFileUrl());
                        if (isDestroyed() || isFinishing())
                            return;
                        ThreadUtil.postToMain(() -> {
                            if (progressView != null)
                                progressView.setVisibility(View.GONE);
                            if (tvProgress != null)
                                tvProgress.setVisibility(View.GONE);
                            if (tvDownTips != null) {
                                tvDownTips.setText(R.string.network_error);
                            }
                        });
                    } else {
                        // Any status other than SUCCESS or FAIL is progress; for example, 300 of
                        // 1200 bytes sets the circle to 0.25.
                        Log.e(fileName, bytesRead + "--" + totalBytes + "--" + ((float) bytesRead / totalBytes) + downloadStatus);
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }
                        ThreadUtil.postToMain(() -> {
                            float progress = (float) bytesRead / totalBytes;
                            if (progressView != null && tvProgress != null) {
                                progressView.setProgress(progress);
                            }
                        });
                    }
                };
        // Made visible before the download starts; the success and failure branches hide the
        // progress widgets again.
        progressView.setVisibility(View.VISIBLE);
        tvProgress.setVisibility(View.VISIBLE);
        tvDownTips.setVisibility(View.VISIBLE);
        DownloadManager.getInstance().download(guide.fileName, guide.getFileUrl(), filePath, listener);
    }

    /**
     * Uses the page saved when this screen was last left: it logs a first- or last-page view for
     * it and jumps there. It then resets restorePage to 0, so a later fresh open starts at the
     * first page.
     */
    private void restorePageState() {
        if (TutorialAdvanceActivity.restorePage == 0) {
            EventTracker.logTaggedEvent("教程", tutorialAdvance.name, "首页展示次数");
        }
        if (videoViews != null && TutorialAdvanceActivity.restorePage == videoViews.size() - 1) {
            EventTracker.logTaggedEvent("教程", tutorialAdvance.name, "尾页展示次数");
        }

        viewPager.setCurrentItem(TutorialAdvanceActivity.restorePage);
        TutorialAdvanceActivity.restorePage = 0;
        // If the material page was opened before, it is opened again on top.
        if (TutorialAdvanceActivity.restoreMaterialPage) {
            openMaterialPage();
        }
    }

    /**
     * Opens the material list with the same launch extras under request 8002. It also records the
     * restore state with restoreMaterialPage set, so restorePageState opens the list again.
     */
    private void openMaterialPage() {
        Intent intent = new Intent(GuideAdvanceActivity.this, GuideMaterialActivity.class);
        intent.putExtra("fromEdit", fromEdit);
        intent.putExtra("fromTutorialType",fromTutorialType);
        intent.putExtra("tutorialAdvance", tutorialAdvance);
        startActivityForResult(intent, 8002);
        TutorialAdvanceActivity.restoreType = 1;
        TutorialAdvanceActivity.restoreTutorial = tutorialAdvance;
        TutorialAdvanceActivity.restorePage = viewPager.getCurrentItem();
        TutorialAdvanceActivity.restoreMaterialPage = true;
    }

    private void playCurrentVideo() {
        if (videoViews == null || videoViews.isEmpty()) {
            return;
        }
        // The modulo keeps the index inside videoViews; the video starts only if the slot is not
        // null and canPause returns true.
        final int index = viewPager.getCurrentItem() % videoViews.size();
        final MutedVideoView videoView = videoViews.get(index);
        if (videoView != null && videoView.canPause()) {
            videoView.start();
        }
    }

    private void pauseAllVideos() {
        // Image pages leave null slots, so each entry is checked before pausing.
        if (videoViews != null && videoViews.size() > 0) {
            for (MutedVideoView videoView : videoViews) {
                if (videoView != null && videoView.canPause()) {
                    videoView.pause();
                }
            }
        }
    }

    private void loadImage(ImageView imageView, String imagePath) {
        imageView.setVisibility(View.VISIBLE);
        Glide.with(this).load(imagePath).into(imageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful child result matters. For request 8002, from NewProjectActivity or
        // GuideMaterialActivity, this screen passes RESULT_OK up and closes.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 8002) {
            setResult(RESULT_OK);
            finish();
        }
    }

    // Runs off the main thread: waits until every material download has finished.
    private void awaitDownloadsThenOpen(int materialsCount) {
        // An interrupt ends the wait early and is only printed; openProject is still posted to the
        // main thread.
        try {
            downloadLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ThreadUtil.postToMain(() -> openProject(materialsCount));
    }

    /**
     * Runs on the main thread after the latch opens, first closing the download dialog if it is
     * showing.
     */
    private void openProject(int materialsCount) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Any failed download, or no materials outside edit mode, shows an error dialog instead; a
        // new project needs at least the first material's file.
        if (downloadFailed || (!fromEdit && materials.isEmpty())) {
            new ErrorTipsDialog(GuideAdvanceActivity.this,
                    getString(R.string.Something_went_wrong),
                    getString(R.string.Got_it)).show();
            return;
        }

        if (!fromEdit) {
            Intent intent = new Intent(GuideAdvanceActivity.this, EditActivity.class);
            // The first material becomes the base image. Its aspect ratio is fit into a 1080 by
            // 1920 box by calculateCropRect, and the project is resized to that result.
            Project project = DataManager2.getInstance().createImageProject(materials.get(0).getFilePath());
            LayoutUtils.CropRect cropRect = LayoutUtils.calculateCropRect(1080.0F, 1920.0F, project.width / (float) project.height);
            project.width = (int) cropRect.width;
            project.height = (int) cropRect.height;

            // Every other material becomes its own image layer; with three materials, materials 1
            // and 2 are added on top of the base.
            if (materialsCount > 1) {
                for (int i = 1; i < materialsCount; i++) {
                    project.addImageLayer(materials.get(i).getFilePath());
                }
            }

            // hasImported is replaced by a new map holding only this tutorial's name.
            project.hasImported = new HashMap<>();
            project.hasImported.put(tutorialAdvance.name, true);
            intent.putExtra("fromTutorialType", fromTutorialType);
            intent.putExtra("projectId", project.id);
            startActivity(intent);
            if (fromTutorialType == 1) {
                EventTracker.logTaggedEvent(ToolboxReorderHelper.instance.getVersionName(), "P图学院", "开始创作");
            } else if (fromTutorialType == 2) {
                EventTracker.logTaggedEvent("Features", "P图学院", "开始创作");
                EventTracker.logTaggedEvent("Features", "P图学院", "立即实践");
            }
        } else {
            // In edit mode the materials go back to the editor through an event, and the screen
            // closes with RESULT_OK.
            EventBus.getDefault().post(new ChoseMaterialEvent(materials, tutorialAdvance.name));
            setResult(RESULT_OK);
            finish();
        }
        // Recorded on both paths so the tutorial can be reopened at the page shown now.
        TutorialAdvanceActivity.restoreType = 1;
        TutorialAdvanceActivity.restoreTutorial = tutorialAdvance;
        TutorialAdvanceActivity.restorePage = viewPager.getCurrentItem();
    }
}
