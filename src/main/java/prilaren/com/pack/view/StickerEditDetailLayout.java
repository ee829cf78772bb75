/*
 * Sticker panel with three modes: a store teaser (mode 0), the recently used stickers with
 * deletion on (mode 1), and one sticker group's grid (mode 2). create inflates and binds it, and
 * attachTo places it in a parent. For a group, loadStickerGroup fills the list and either shows a
 * download overlay or asks StickerHelper to fetch the group; startDownload drives the overlay's
 * progress from background callbacks reposted to the main thread. refresh replays whichever mode
 * was shown last.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import prilaren.com.pack.adapter.StickerEditListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.feature.text.StickerItem;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.download.DownloadStatus;

public class StickerEditDetailLayout extends RelativeLayout {

    @BindView(R.id.rvList)
    RecyclerView rvList;

    @BindView(R.id.ivDownload)
    RoundedImageView ivDownload;

    @BindView(R.id.tvStickerName)
    TextView tvStickerName;

    @BindView(R.id.tvDownload)
    TextView tvDownload;

    @BindView(R.id.rlDownload)
    RelativeLayout rlDownload;

    @BindView(R.id.vProgress)
    ProgressBar vProgress;

    StickerEditListAdapter adapter;

    /**
     * The group currently on screen; download callbacks compare against it to drop updates for a
     * group the panel has already left.
     */
    StickerGroup stickerGroup;

    Context context;
    ViewGroup parentView;

    /**
     * Handed to the adapter on every setStickerItems call and also receives overlay taps as group
     * clicks, so it should be set before content is shown.
     */
    public StickerEditListAdapter.OnStickerListener listener;
    /**
     * 0 = explore more, 1 = my stickers, 2 = sticker group; read by refresh to decide what to
     * redisplay.
     */
    public int mode;
    public boolean allowSelection;

    public StickerEditDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static StickerEditDetailLayout create(Context context) {
        // Inflated without a parent, so the layout's root element must be this class for the cast
        // to succeed; init then binds the child views, which every other method needs.
        StickerEditDetailLayout view = (StickerEditDetailLayout)
                LayoutInflater
                        .from(context)
                        .inflate(R.layout.layout_sticker_edit_detail, null, false);

        view.init(context);
        return view;
    }

    private void onDownloadClick(StickerGroup sticker, View v) {
        if (listener != null) {
            listener.onStickerGroupClick(sticker);
        }
    }

    private void startDownload(StickerGroup sticker, View v) {
        // Analytics tag is the category with spaces and hyphens turned into underscores and
        // apostrophes dropped, e.g. "Rock 'n-Roll" becomes "Rock_n_Roll".
        EventTracker.logTaggedEvent("贴纸","" + sticker.category.replace(" ", "_")
                .replace("-", "_").replace("'","") ,"下载");
        tvDownload.setText(R.string.Downloading);

        // A second tap while this group is already downloading only shows a toast and restores the
        // label; no second download starts.
        if (sticker.downloadState == DownloadStatus.ING) {
            ToastUtil.show(R.string.Please_waiting_for_downloading);
            tvDownload.setText(R.string.Download);
            return;
        }

        if (sticker.downloadState == DownloadStatus.SUCCESS) {
            loadStickerGroup(sticker);
            return;
        }

        // Marked before the request so taps arriving during the download hit the in-progress
        // branch above.
        sticker.downloadState = DownloadStatus.ING;
        vProgress.setVisibility(View.VISIBLE);
        updateProgress(0);
        StickerHelper.instance.downloadGroup(sticker, new StickerHelper.DownloadCallback() {
            @Override
            public void onFinished(boolean result) {
                // Callbacks can arrive off the main thread, so all view work is reposted to it.
                ThreadUtil.postToMain(() -> onDownloadFinished(sticker, result));
            }

            @Override
            public void onProgress(int total, int finished, float progress) {
                // A zero or negative total is skipped, which also keeps the 1f / total division
                // below from dividing by zero.
                if (total <= 0)
                    return;

                ThreadUtil.postToMain(() -> updateDownloadProgress(sticker, total, finished, progress));
            }

            private void onDownloadFinished(StickerGroup sticker, boolean result) {
                // The result is stored on the group even if the panel has moved on, so a later
                // visit sees SUCCESS or FAIL rather than ING.
                sticker.downloadState = result ? DownloadStatus.SUCCESS : DownloadStatus.FAIL;

                if (sticker != stickerGroup) //头部列表已经切换
                    return;

                vProgress.setVisibility(View.INVISIBLE);
                if (result) {
                    loadStickerGroup(sticker);
                } else {
                    ToastUtil.show(R.string.Network_error_Please_try_again);
                    tvDownload.setText(R.string.Download);
                }
            }

            private void updateDownloadProgress(StickerGroup sticker, int total, int finished, float progress) {
                if (stickerGroup != sticker)
                    return;

                float v = 1f / total;
                // Each of the total parts weighs 1/total; e.g. total 4, finished 1, progress 0.5
                // gives 0.25 * 3 + 0.25 * 0.5 = 0.875, shown as "87.50%" since Locale.US fixes the
                // decimal point.
                float currentProgress = v * (total - finished) + v * progress;

                updateProgress(currentProgress);
                tvDownload.setText(String.format(Locale.US, "%.2f%%", currentProgress * 100));
            }
        });
    }

    private void setStickerItems(List<StickerItem> stickers) {
        // Showing items always hides the download overlay; the adapter is created here only when
        // init has not made one.
        rlDownload.setVisibility(View.INVISIBLE);
        if (adapter == null) {
            adapter = new StickerEditListAdapter();
            rvList.setAdapter(adapter);
        }

        adapter.setItems(stickers);
        adapter.setOnStickerListener(listener);
    }

    /**
     * Overlay for a group not yet on the device: name, preview image, a tap on the overlay
     * reported to the listener, and a tap on the label starting the download.
     */
    private void showDownload(StickerGroup group) {
        rlDownload.setVisibility(View.VISIBLE);
        tvDownload.setText(R.string.Download);
        tvStickerName.setText(group.getName());

        try {
            GlideLoader.loadFileOrUrlView(this, group.getStorePreviewAssetsOrUrl())
                    .placeholder(R.drawable.template_icon_loading_4)
                    .into(ivDownload);
        } catch (Exception e) {
            Log.e("StickerEditDetailLayout", "showDownload: ", e);
        }

        rlDownload.setOnClickListener(v -> onDownloadClick(group, v));
        vProgress.setVisibility(View.INVISIBLE);
        tvDownload.setOnClickListener(v -> startDownload(group, v));
    }

    public void attachTo(ViewGroup parent) {
        // Removing from the old parent first avoids adding a view that still has a parent, which
        // ViewGroup.addView rejects.
        if (parentView != null)
            parentView.removeView(this);
        parentView = parent;
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void init(Context context) {
        this.context = context;
        ButterKnife.bind(this);

        if (adapter == null) {
            adapter = new StickerEditListAdapter();
            GridLayoutManager layoutManager = new GridLayoutManager(context, 4);

            rvList.setLayoutManager(layoutManager);
            rvList.setAdapter(adapter);

            adapter.setItems(new ArrayList<>());
        }
    }

    public void showMyStickers() {
        mode = 1;

        rvList.setVisibility(View.VISIBLE);
        rlDownload.setVisibility(View.INVISIBLE);

        List<StickerItem> recentItems = StickerHelper.instance.getRecentItems();
        // Delete mode is switched on only here; loadStickerGroup switches it off again.
        if (adapter != null)
            adapter.setDeleteMode(true);
        setStickerItems(recentItems);
    }

    public void showExploreMore() {
        mode = 0;

        rlDownload.setVisibility(View.VISIBLE);
        tvDownload.setText(R.string.Explore_More);
        tvStickerName.setText("");
        rvList.setVisibility(View.GONE);
        Glide.with(getContext())
                .load(R.drawable.sticker_store_img)
                .into(ivDownload);
    }

    public void loadStickerGroup(StickerGroup sticker) {
        long start = System.currentTimeMillis();
        // Mode is set before the null checks, so even after an early return refresh comes back
        // here with the stored group.
        mode = 2;

        if (rvList == null)
            return;

        if (adapter == null)
            return;

        if (sticker == null)
            return;

        // allowSelection is copied into the adapter on every load.
        adapter.allowSelection = allowSelection;
        stickerGroup = sticker;
        rvList.setVisibility(View.VISIBLE);
        adapter.setDeleteMode(false);
        setStickerItems(sticker.items);

        // Status 0 shows the download overlay over the list; any other status hides the overlay
        // and still calls downloadGroup, whose success only makes the adapter rebind its items.
        int downloadStatus = StickerHelper.instance.getGroupDownloadStatus(sticker);
        long itemsSetAt = System.currentTimeMillis();
        LogUtil.log("StickerEditDetailLayout", "loadStickerWithGroup: " + sticker.getName() + (itemsSetAt - start) + "ms");
        if (downloadStatus == 0) {
            try {
                showDownload(sticker);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            rlDownload.setVisibility(View.INVISIBLE);
            StickerHelper.instance.downloadGroup(sticker, new StickerHelper.DownloadCallback() {
                @Override
                public void onFinished(boolean result) {
                    //更新adapter
                    ThreadUtil.postToMain(() -> refreshAdapter(result));
                }

                @Override
                public void onProgress(int total, int finished, float progress) {

                }

                private void refreshAdapter(boolean result) {
                    if (result) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            long downloadStartedAt = System.currentTimeMillis();
            LogUtil.log("StickerEditDetailLayout", "loadStickerWithGroup2: " + sticker.getName() + (downloadStartedAt - start) + "ms");
        }
    }

    public void refresh() {
        if (mode == 0) {
            showExploreMore();
        } else if (mode == 1) {
            showMyStickers();
        } else {
            loadStickerGroup(stickerGroup);
        }
    }

    public void updateProgress(float p) {
        // p is a 0..1 fraction; the cast truncates, so 0.875 becomes 87, and the result is clamped
        // to 0..100 before reaching the bar, which this call also makes visible.
        int progress = (int) (p * 100);
        if (vProgress == null)
            return;

        if (vProgress.getVisibility() != View.VISIBLE)
            vProgress.setVisibility(View.VISIBLE);

        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }

        vProgress.setProgress(progress);
    }
}
