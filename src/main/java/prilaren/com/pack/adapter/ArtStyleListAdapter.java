/*
 * Shows a list of art styles with one selected entry, a badge, and a download-state indicator for
 * each row. The host supplies the styles through setStyles, and setSelectedPosition and
 * selectStyle move the highlight by rebinding every row. A tap goes through several checks in
 * order: re-tapping the selected row, the follow-to-unlock gate, a retry of a failed model
 * download, and finally selection. Selection goes through the listener's canSelect check whenever
 * a listener is set. Download callbacks post their view changes to the main thread and refresh
 * only the affected row.
 */
package prilaren.com.pack.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.util.List;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.bean.ArtStyle;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.view.CircleProgressView;

public class ArtStyleListAdapter extends RecyclerView.Adapter{
    Activity activity;
    private List<ArtStyle> styles; //构成列表的数据
    OnArtStyleSelectListener listener;
    /**
     * Starts at 0 and is not reset by setStyles, so it must stay inside the current list's range.
     */
    int selectedPosition;//选中的位置

    public ArtStyleListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return styles == null ? 0 : styles.size();
    }

    /**
     * Throws if styles is null or selectedPosition is out of range. selectStyle and bindData both
     * call it.
     */
    public ArtStyle getSelectedStyle() {
        return styles.get(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The whole list is rebound. The selected index is kept as it is, even if the new list is
     * shorter.
     */
    public void setStyles(List<ArtStyle> styles) {
        this.styles = styles;
        notifyDataSetChanged();
    }

    public void setSelectListener(OnArtStyleSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Passing null resets the highlight to the first row. Any other style is compared by id with
     * the current selection, which needs a non-empty list.
     */
    public void selectStyle(@Nullable ArtStyle style) {
        if (style == null) {
            setSelectedPosition(0);
            return;
        }
        if (style.id == getSelectedStyle().id) {
            return;
        }
        // indexOf goes through equals. If that finds nothing, a scan by id still matches a
        // different instance of the same style. When neither search matches, the selection stays
        // unchanged.
        int pos = styles.indexOf(style);
        if (pos == -1) {
            for (int i = 0; i < styles.size(); i++) {
                if (styles.get(i).id == style.id) {
                    pos = i;
                    break;
                }
            }
        }
        if (pos != -1) {
            setSelectedPosition(pos);
        }
    }

    /**
     * The position is not range-checked. When it changes, every row is rebound, so the old row and
     * the new row both redraw their highlight.
     */
    public void setSelectedPosition(int position) {
        if (position == selectedPosition) {
            return;
        }
        // 更新显示
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artstyle_list, parent, false);
        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivShow)          ImageView ivShow;
        @BindView(R.id.ivSelect)        ImageView ivSelect;
        @BindView(R.id.ivSetting)        ImageView ivSetting;
        @BindView(R.id.ivIcon)          ImageView ivIcon;
        @BindView(R.id.tvName)          TextView tvName;
        @BindView(R.id.progressState)   ProgressBar progressState;
        @BindView(R.id.circleProgressView)
        CircleProgressView circleProgressView;
        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
        
        /**
         * Each download state maps to one indicator: success hides both views, failure shows
         * progressState, and in-progress shows the circular progress. Any other state leaves the
         * views as they were.
         */
        final void updateDownloadState(ArtStyle style) {
            if (style.downloadState == DownloadStatus.SUCCESS) {
                progressState.setVisibility(View.GONE);
                circleProgressView.setVisibility(View.GONE);
            } else if (style.downloadState == DownloadStatus.FAIL) {
                progressState.setVisibility(View.VISIBLE);
                circleProgressView.setVisibility(View.GONE);
            } else if (style.downloadState == DownloadStatus.ING) {
                progressState.setVisibility(View.GONE);
                circleProgressView.setVisibility(View.VISIBLE);
            }
        }

        void bindData(final int position) {
            final ArtStyle style = styles.get(position);
            if (style == null) {
                return;
            }
            // Thumbnails are loaded only while the host activity is alive. A loading error is
            // logged, and the rest of the row still binds.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                try {
                    style.loadThumbnail(ivShow);
                } catch (Exception e) {
                    LogUtil.error("ArtStyleListAdapter", "bindData: ", e);
                }
            }
            ivIcon.setVisibility(View.VISIBLE);
            int showState = style.getShowState();
            // A showState of 1, 3 or 4 picks the pro, edit_icon_twitter or free-limited badge. Any
            // other value hides the badge.
            switch (showState) {
                case 1:
                    ivIcon.setImageResource(R.drawable.tag_pro);
                    break;
                case 3:
                    ivIcon.setImageResource(R.drawable.edit_icon_twitter);
                    break;
                case 4:
                    ivIcon.setImageResource(R.drawable.icon_free_limited);
                    break;
                default:
                    ivIcon.setVisibility(View.GONE);
                    break;
            }

            // A row counts as selected if it matches by position or by id. In the selected row
            // ivSelect is hidden and ivSetting is shown.
            if (position == selectedPosition || style.id == getSelectedStyle().id) {
                ivSelect.setVisibility(View.GONE);
                ivSetting.setVisibility(View.VISIBLE);
                tvName.setSelected(true);
            } else {
                // 当前没选中，选中的指示框设为透明
                ivSelect.setVisibility(View.INVISIBLE);
                ivSetting.setVisibility(View.GONE);
                tvName.setSelected(false);
            }

            tvName.setText(style.displayName);
            updateDownloadState(style);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the already selected row does not reselect it. The row is reported
                    // through onSelect, unless it is the original style or no listener is set.
                    if (position == selectedPosition) {
                        if (style.id != ArtStyle.original.id && listener != null) {
                            listener.onSelect(style);
                        }
                        return;
                    }
                    // showState is read at bind time. For state 3 the tap only opens the unlock
                    // dialog. Its callback refreshes the show state and this row, but it does not
                    // select the style.
                    if (showState == 3) {
                        VipActivity.showFollowUnlockDialog(activity, true, 1, 3, style.displayName, null,
                                () -> updateShowStateAndNotify(style, position));
                        return;
                    }

                    //模型下载失败，重新下载
                    if (style.downloadState == DownloadStatus.FAIL) {
                        circleProgressView.reset();
                        DownloadManager downloadManager = DownloadManager.getInstance();
                        downloadManager.download(style.name, style.getModelUrl(), style.getModelPath(), new DownloadManager.DownloadListener() {
                            @Override
                            public void onProgress(String url, long current, long total, DownloadStatus state) {
                                if (state == DownloadStatus.SUCCESS) {
                                    // Callbacks may arrive off the main thread, so state and view
                                    // changes are posted to it, and only this row is refreshed.
                                    ThreadUtil.postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            style.downloadState = DownloadStatus.SUCCESS;
                                            notifyItemChanged(position);
                                        }
                                    });
                                } else if (state == DownloadStatus.FAIL) {
                                    Log.e("download failed", style.getModelUrl());
                                    ThreadUtil.postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            new ErrorTipsDialog(view.getContext(), view.getContext().getString(R.string.Something_went_wrong), view.getContext().getString(R.string.Got_it)).show();
                                            style.downloadState = DownloadStatus.FAIL;
                                            notifyItemChanged(position);
                                        }
                                    });
                                } else {
                                    Log.e(url, current+"--"+total+"--"+state);
                                    ThreadUtil.postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Holders are recycled. Progress is drawn only while
                                            // this holder is still bound to the row that started
                                            // the download. For example, current 512 of total 1024
                                            // draws 0.5.
                                            if (getAdapterPosition() == position) {
                                                circleProgressView.setProgress(current * 1f / total);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        // The row is marked as in progress right away, so the check below ends
                        // this tap. The style can be selected on a later tap, after the download
                        // succeeds.
                        style.downloadState = DownloadStatus.ING;
                        updateDownloadState(style);
                    }

                    // A style whose model is not downloaded is never selected, whether it is in
                    // progress or failed.
                    if (style.downloadState != DownloadStatus.SUCCESS) {
                        return;
                    }

                    //选中当前模型 更新UI
                    if (listener != null) {
                        if (listener.canSelect(style)) {
                            selectStyle(style);
                        }
                    } else {
                        selectStyle(style);
                    }
                }

                private void updateShowStateAndNotify(ArtStyle style, int position) {
                    style.updateShowState();
                    notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * canSelect gates a new selection. onSelect is called only when the already selected,
     * non-original style is tapped again.
     */
    public interface OnArtStyleSelectListener {
        boolean canSelect(ArtStyle style);
        void onSelect(ArtStyle style);
    }
}
