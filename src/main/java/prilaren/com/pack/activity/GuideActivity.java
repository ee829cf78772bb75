/*
 * Shows a tutorial as a swipeable pager with one page per guide, each page showing an image or a
 * looping muted video. onCreate reads the tutorial from the launching intent, sets the title and
 * builds the pages. setupPages fills three parallel lists indexed by page: views, video players
 * with null for image pages, and indicator dots. Media missing on disk is fetched by
 * downloadGuide, which hands the saved path back through a callback on the main thread. Page
 * changes, onPause and onResume use the video list to pause every video and play only the current
 * page's video.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.bean.Tutorial;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.view.CircleProgressView;
import prilaren.com.pack.view.VideoView.MutedVideoView;

public class GuideActivity extends Activity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.pagePointer)
    RadioGroup pagePointer;

    /**
     * Null when the intent carries no tutorial; the screen is then left without title or pages.
     */
    private Tutorial tutorial;
    private int tutorialType;
    /**
     * One slot per page, with null for image pages, so a pager position maps straight to its
     * player; stays null if no pages were built.
     */
    private List<MutedVideoView> videoViews;
    private boolean fromEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);

        fromEdit = getIntent().getBooleanExtra("fromEdit", false);
        tutorialType = getIntent().getIntExtra("fromTutorialType", 0);
        tutorial = (Tutorial) getIntent().getSerializableExtra("tutorial");
        // Returning early skips setupPages, so videoViews stays null, and pauseVideos and
        // resumeVideo check for that.
        if (tutorial == null) {
            return;
        }
        setupHeader();

        // Logs an entry event only for tutorial ids 1 to 4; any other id logs nothing.
        if (tutorial.id == 1) {
            EventTracker.logTaggedEvent("教程页", "进入", "图层教程");
        } else if (tutorial.id == 2) {
            EventTracker.logTaggedEvent("教程页", "进入", "橡皮擦教程");
        } else if (tutorial.id == 3) {
            EventTracker.logTaggedEvent("教程页", "进入", "滤镜教程");
        } else if (tutorial.id == 4) {
            EventTracker.logTaggedEvent("教程页", "进入", "笔刷教程");
        }
    }

    @OnClick(R.id.ivBack)
    void clickBack() {
        finish();
    }

    private void setupHeader() {
        tvTitle.setText(tutorial.getLcTitle());
        setupPages();
    }

    private void setupPages() {
        // Without guides, the pager gets no adapter and videoViews stays null.
        if (tutorial.guides == null) {
            return;
        }

        List<View> pageViews = new ArrayList<>();
        videoViews = new ArrayList<>();
        List<RadioButton> pointers = new ArrayList<>();
        for (int i = 0; i < tutorial.guides.size(); i++) {
            final Tutorial.Guide guide = tutorial.guides.get(i);
            final File file = new File(guide.getFilePath());

            // The page is not attached yet; the adapter adds it to the pager later.
            final View page = getLayoutInflater().inflate(R.layout.page_guide_videos, viewPager, false);

            View tabContent = page.findViewById(R.id.tabContent);

            final MutedVideoView videoView = page.findViewById(R.id.texture_video);
            videoView.setVisibility(View.GONE);

            final ImageView imageView = page.findViewById(R.id.image_view);
            imageView.setVisibility(View.GONE);

            TextView tvTitle = page.findViewById(R.id.tv_name);
            tvTitle.setText(guide.getLcName());

            TextView tvTips = page.findViewById(R.id.tv_tips);
            tvTips.setText(guide.getLcTips());

            CircleProgressView circleProgressView = page.findViewById(R.id.circleProgressView);
            circleProgressView.setVisibility(View.GONE);

            TextView tvProgress = page.findViewById(R.id.tvProgress);
            tvProgress.setVisibility(View.GONE);
            circleProgressView.setTvProgress(tvProgress);

            TextView tvDownloadTips = page.findViewById(R.id.tvDownloadTips);
            tvDownloadTips.setVisibility(View.GONE);

            RadioButton radioButton = new RadioButton(this);
            radioButton.setBackgroundColor(Color.TRANSPARENT);
            radioButton.setButtonDrawable(R.drawable.selector_page_point);
            // Disabled so the dots only show the current page and taps cannot change it.
            radioButton.setEnabled(false);
            int padding = ScreenUtil.dp2px(5.0F);
            radioButton.setPadding(padding, padding, padding, padding);
            pointers.add(radioButton);
            pagePointer.addView(radioButton);
            // Only the first dot starts checked; onPageSelected moves the check after that.
            if (i == 0) {
                radioButton.setChecked(true);
            }

            // Size the media views to the page height with a fixed 215:380 aspect ratio
            tabContent.post(() -> {
                // The height is read inside post() because it is zero before layout; for example,
                // a 388 px tall area with 8 px of margin gives h = 380 and w = 380 * 215 / 380 =
                // 215.
                int h = tabContent.getHeight() - ScreenUtil.dp2px(8.0F);
                int w = h * 215 / 380;
                videoView.getLayoutParams().height = h;
                videoView.getLayoutParams().width = w;
                videoView.setLayoutParams(videoView.getLayoutParams());
                imageView.getLayoutParams().height = h;
                imageView.getLayoutParams().width = w;
                imageView.setLayoutParams(imageView.getLayoutParams());
            });
            if (guide.type == Tutorial.Type.IMAGE) {
                if (file.exists()) {
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(this).load(file.getAbsoluteFile()).into(imageView);
                } else {
                    downloadGuide(guide, circleProgressView, tvProgress, tvDownloadTips, path -> loadImage(imageView, path));
                }
                // The null keeps videoViews aligned with pageViews for image pages.
                videoViews.add(null);
                pageViews.add(page);
            } else {
                final int pageIndex = i;
                // Every player seeks to its first frame once prepared, but only the first page
                // starts by itself; the others start when selected.
                videoView.setOnPreparedListener(mp -> {
                    videoView.seekTo(0);
                    if (pageIndex == 0) {
                        videoView.start();
                    }
                });
                // Restarting on completion makes each video loop.
                videoView.setOnCompletionListener(mp -> {
                    videoView.start();
                });
                // Returning true reports the error as handled after the player is released.
                videoView.setOnErrorListener((mp, what, extra) -> {
                    try {
                        videoView.releasePlayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                });

                page.setOnClickListener(v -> {
                });

                // A cached file plays at once; otherwise the player stays hidden until the
                // download callback gives it a path.
                if (file.exists()) {
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(file.getAbsolutePath());
                } else {
                    downloadGuide(guide, circleProgressView, tvProgress, tvDownloadTips, path -> {
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoPath(path);
                    });
                }
                videoViews.add(videoView);
                pageViews.add(page);
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pauseVideos();

                // getCount equals pageViews.size(), so position is always below the size and the
                // modulo keeps it unchanged; with 3 pages, position 2 gives index 2.
                int index = position % pageViews.size();

                MutedVideoView v = videoViews.get(index);
                if (v != null) {
                    v.seekTo(0);
                    v.start();
                }
                // Checking a button in the RadioGroup clears the previously checked dot.
                if (index < pointers.size() && pointers.get(index) != null) {
                    pointers.get(index).setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The adapter reuses the views built above rather than inflating new ones, so each
                // page keeps its player and download state.
                int newPosition = position % pageViews.size();
                View childView = pageViews.get(newPosition);
                container.addView(childView);
                return childView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position % pageViews.size()));
            }
        });

        // With the limit equal to the page count, every page stays instantiated while swiping, so
        // prepared players and running downloads are not torn down.
        viewPager.setOffscreenPageLimit(pageViews.size());

        // With one page or none, the dots are hidden but keep their space.
        if (pointers.size() <= 1) {
            pagePointer.setVisibility(View.INVISIBLE);
        } else {
            pagePointer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the progress ring, percent text and tip, then starts the download to the guide's local
     * path. Status callbacks can arrive off the main thread, so each UI update is posted with
     * ThreadUtil.postToMain. No update is posted once the activity is finishing or destroyed.
     * resultCallback runs only after a successful status and only if the file then exists.
     */
    private void downloadGuide(final Tutorial.Guide guide, final CircleProgressView circleProgressView, final TextView tvProgress, final TextView tvDownloadTips, final ResultCallback<String> resultCallback) {
        final File file = new File(guide.getFilePath());
        circleProgressView.setVisibility(View.VISIBLE);
        tvProgress.setVisibility(View.VISIBLE);
        tvDownloadTips.setVisibility(View.VISIBLE);

        DownloadManager.getInstance().download(guide.fileName, guide.getFileUrl(), file.getAbsolutePath(), (tag, current, total, state) -> {
            if (state == DownloadStatus.SUCCESS) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                ThreadUtil.postToMain(() -> {
                    if (circleProgressView != null) {
                        circleProgressView.setVisibility(View.GONE);
                    }
                    if (tvProgress != null) {
                        tvProgress.setVisibility(View.GONE);
                    }
                    // A success status is not trusted alone; a missing file shows the network
                    // error tip instead of calling back.
                    if (file.exists()) {
                        if (tvDownloadTips != null) {
                            tvDownloadTips.setVisibility(View.GONE);
                            resultCallback.onResult(file.getAbsolutePath());
                        }
                    } else {
                        if (tvDownloadTips != null) {
                            tvDownloadTips.setText(R.string.network_error);
                        }
                    }
                });
            } else if (state == DownloadStatus.FAIL) {
                Log.e("download failed", guide.getFileUrl());
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                ThreadUtil.postToMain(() -> {
                    if (circleProgressView != null) {
                        circleProgressView.setVisibility(View.GONE);
                    }

                    if (tvProgress != null) {
                        tvProgress.setVisibility(View.GONE);
                    }
                    if (tvDownloadTips != null) {
                        tvDownloadTips.setText(R.string.network_error);
                    }

                });
            } else {
                Log.e(tag, current + "--" + total + "--" + ((float) current / total) + state);
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                ThreadUtil.postToMain(() -> {
                    // Progress is a 0 to 1 fraction; for example, 512 of 2048 bytes gives 0.25.
                    float progress = current * 1.0f / total;
                    if (circleProgressView != null && tvProgress != null) {
                        circleProgressView.setProgress(progress);
                    }
                });
            }
        });
    }

    private void loadImage(final ImageView imageView, String path) {
        imageView.setVisibility(View.VISIBLE);
        // Loads from the path string given by the download callback, unlike the cached case, which
        // loads from a File.
        Glide.with(GuideActivity.this).load(path).into(imageView);
    }

    private void pauseVideos() {
        if (videoViews == null) {
            return;
        }
        // Pauses every player, not just the visible one, so only the player started next is
        // playing.
        for (MutedVideoView videoView : videoViews) {
            if (videoView != null && videoView.canPause()) {
                videoView.pause();
            }
        }
    }

    private void resumeVideo() {
        if (videoViews == null || videoViews.size() <= 0) {
            return;
        }
        // canPause below serves as a check that the player is in a state where it can be started
        // again.
        int index = viewPager.getCurrentItem() % videoViews.size();
        MutedVideoView videoView = videoViews.get(index);
        if (videoView != null && videoView.canPause()) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        // Videos are paused before the superclass call so playback stops as soon as the screen
        // loses focus.
        pauseVideos();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeVideo();
    }

}
