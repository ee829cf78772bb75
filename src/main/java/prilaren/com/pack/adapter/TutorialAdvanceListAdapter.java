/*
 * Shows a list of tutorial entries, each row with a name and a preview that is either an image or
 * a looping muted video. On bind a row hides its preview and progress views. It then either shows
 * the local file or starts a download through DownloadManager, showing a progress ring and tips
 * until the download ends. Download callbacks post UI work to the main thread and compare
 * boundItem, so a recycled row ignores results for an item it no longer shows. For such an item, a
 * finished file instead marks it downloaded and asks the adapter to rebind its row. Row taps go to
 * the optional OnItemClickListener.
 */
package prilaren.com.pack.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.io.File;
import java.util.List;

import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.bean.TutorialAdvance;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.view.CircleProgressView;
import prilaren.com.pack.view.VideoView.MutedVideoView;

public class TutorialAdvanceListAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<TutorialAdvance> items;

    public TutorialAdvanceListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<TutorialAdvance> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * onClick reads this field at tap time, so setting it after rows are bound still takes effect.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tutorial_advance_item, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvName) TextView tvName;
        @BindView(R.id.tabContent) View tabContent;
        @BindView(R.id.texture_video) MutedVideoView videoView;
        @BindView(R.id.image_view) ImageView imageView;
        @BindView(R.id.circleProgressView) CircleProgressView circleProgressView;
        @BindView(R.id.tvProgress) TextView tvProgress;
        @BindView(R.id.tvDownloadTips) TextView tvDownloadTips;

        /**
         * The item last passed to bindData, possibly null. Download callbacks compare against it
         * to tell whether this holder has since been rebound.
         */
        private TutorialAdvance boundItem;

        ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        void bindData(int position) {
            TutorialAdvance item = items.get(position);
            // Set before the null check, so a null item also unlinks the previous item and its
            // pending callbacks are dropped.
            boundItem = item;
            if (item == null) return;

            tvName.setText(item.getLocalizedName());

            // Every view is reset first, because a recycled holder keeps whatever its previous
            // item left visible.
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);

            circleProgressView.setVisibility(View.GONE);
            tvProgress.setVisibility(View.GONE);
            circleProgressView.setTvProgress(tvProgress);

            tvDownloadTips.setVisibility(View.GONE);

            // Local path of the preview; a download writes to the same path.
            File showFile = new File(item.getShowPath());

            // Posted so the size is computed after layout, when tabContent has a real width and
            // height.
            tabContent.post(this::updateSize);

            // Any showType other than IMAGE is handled as a video.
            if (item.showType == TutorialAdvance.Type.IMAGE) {
                //显示图片
                if (item.isDownloaded()) {
                    loadImage(showFile, null);
                } else {
                    //start download
                    startDownload(item, circleProgressView, tvProgress, tvDownloadTips, (dest) -> loadImage(showFile, dest));
                }
            } else {
                //显示视频
                videoView.setOnPreparedListener(this::onPrepared);
                videoView.setOnCompletionListener(this::onCompletion);
                videoView.setOnErrorListener(this::onError);
                if (item.isDownloaded()) {
                    // The listeners set above start playback once the video is prepared.
                    playVideo(showFile.getAbsolutePath());
                } else {
                    //start download
                    startDownload(item, circleProgressView, tvProgress, tvDownloadTips, (dest) -> playVideo(dest));
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }

        private void playVideo(String dest) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(dest);
        }

        /**
         * Returning true marks the error as handled, so MediaPlayer does not call the completion
         * listener afterwards and the loop stops.
         */
        private boolean onError(MediaPlayer mp, int what, int extra) {
            try {
                videoView.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Restarting on completion makes the preview loop.
         */
        private void onCompletion(MediaPlayer mp) {
            videoView.start();
        }

        private void onPrepared(MediaPlayer mp) {
            videoView.start();
        }

        /**
         * Glide loads from the local file and ties the request to the activity's lifecycle.
         */
        private void loadImage(File showFile, String dest) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(activity)
                    .load(showFile.getAbsoluteFile())
                    .into(imageView);
        }

        private void updateSize() {
            float aspectRatio = 0.74358976f;
            // getFitRect fits a rectangle of the fixed ratio inside tabContent, and both preview
            // views get that size.
            LayoutUtils.CropRect cropRect = LayoutUtils.getFitRect(tabContent.getWidth(), tabContent.getHeight(), aspectRatio);
            // The cast to int drops fractional pixels.
            videoView.getLayoutParams().width = (int) cropRect.width;
            videoView.getLayoutParams().height = (int) cropRect.height;
            videoView.setLayoutParams(videoView.getLayoutParams());
            imageView.getLayoutParams().width = (int) cropRect.width;
            imageView.getLayoutParams().height = (int) cropRect.height;
            imageView.setLayoutParams(imageView.getLayoutParams());
        }

        private void startDownload(TutorialAdvance item, CircleProgressView circleProgressView, TextView tvProgress, TextView tvDownloadTips, ResultCallback<String> callback) {
            File showFile = new File(item.getShowPath());
            circleProgressView.setVisibility(View.VISIBLE);
            tvProgress.setVisibility(View.VISIBLE);
            tvDownloadTips.setVisibility(View.VISIBLE);
            // showName is the download tag. Progress and the result arrive in onDownloadResult,
            // which may run off the main thread, so it posts its UI work.
            DownloadManager.getInstance().download(item.showName, item.getShowUrl(), showFile.getAbsolutePath(), (tag, current, total, status) -> onDownloadResult(circleProgressView, tvProgress, showFile, item, tvDownloadTips, callback, tag, current, total, status));
        }

        /**
         * Branches on status: SUCCESS, FAIL, and any other status treated as progress.
         */
        private void onDownloadResult(CircleProgressView circleProgressView, TextView tvProgress, File showFile, TutorialAdvance item, TextView tvDownloadTips, ResultCallback callback, String tag, long current, long total, DownloadStatus status) {
            if (status == DownloadStatus.SUCCESS) {
                // No UI work is done once the activity is finishing or destroyed.
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                ThreadUtil.postToMain(() -> {
                    if (boundItem != item) {
                        // The row now showing the item, if any, rebinds and shows the file.
                        if (showFile.exists()) {
                            item.setDownloaded(true);
                            // The indexOf check skips the notify when setItems has replaced the
                            // list and the item is gone.
                            if (items != null && items.indexOf(item) >= 0) {
                                notifyItemChanged(items.indexOf(item));
                            }
                        }
                        return;
                    }
                    if (circleProgressView != null) {
                        circleProgressView.setVisibility(View.GONE);
                    }
                    if (tvProgress != null) {
                        tvProgress.setVisibility(View.GONE);
                    }
                    // SUCCESS alone is not enough; the file must exist, or else the network error
                    // text is shown.
                    if (showFile.exists()) {
                        item.setDownloaded(true);
                        if (tvDownloadTips != null) {
                            tvDownloadTips.setVisibility(View.GONE);
                            callback.onResult(showFile.getAbsolutePath());
                        }
                    } else {
                        if (tvDownloadTips != null) {
                            tvDownloadTips.setText(R.string.network_error);
                        }
                    }
                });
            } else if (status == DownloadStatus.FAIL) {
                Log.e("download failed", item.getShowUrl());
                // As with success, a failure is only logged once the activity is going away.
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                ThreadUtil.postToMain(() -> {
                    // The row was rebound while downloading, so the failure text would land on
                    // another item.
                    if (boundItem != item) {
                        return;
                    }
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
                // With total 0, the float division gives Infinity or NaN instead of throwing.
                Log.e(tag, current+"--"+total+"--"+(current/(float)total)+status);
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                ThreadUtil.postToMain(() -> {
                    // Fraction done. For example, current 250 with total 1000 gives
                    // 0.25.
                    float progress = current / (float) total;
                    // The ring is updated only while this holder still shows the item.
                    if (boundItem != item || circleProgressView == null || tvProgress == null) {
                        return;
                    }
                    circleProgressView.setProgress(progress);
                });
            }
        }
    }

    /**
     * Optional; while null, row taps do nothing.
     */
    private OnItemClickListener listener;

    /**
     * Receives the item of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(TutorialAdvance item);
    }
}
