/*
 * Lists sticker groups as preview tiles with a name, a new-item red point and a price or status
 * label. It reports preview taps and row taps to an optional listener. Before a row tap in state 0
 * or 4 can select a group, the group's files must be downloaded. The tap starts that download
 * through StickerHelper and shows its progress in the price label. Selection is tracked as a
 * position plus the last selected preview view, as in the other list adapters. A static lock
 * blocks any further tap for one second after each accepted tap.
 */
package prilaren.com.pack.adapter.shop;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.GenericTransitionOptions;
import com.cerdillac.phototoom.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.view.AppUITextView;

public class ShopStickerGroupListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<StickerGroup> groups;

    private OnStickerGroupListener listener;

    private ImageView selectedView;
    private int selectedPosition;

    /**
     * Because this field is static, the one-second lock is shared by every instance of this
     * adapter, not only by the current list.
     */
    private static boolean isClickLocked;

    public ShopStickerGroupListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    /**
     * The adapter keeps its own list and copies the given groups into it. The argument must be
     * non-null, because addAll throws on null.
     */
    public void setGroups(List<StickerGroup> groups) {
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        }
        this.groups.clear();
        this.groups.addAll(groups);

        notifyDataSetChanged();
    }

    public void setOnStickerGroupListener(OnStickerGroupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((ViewHolder) viewHolder).bind(i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_sticker_store_group, viewGroup, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivPreview)
        RoundedImageView ivPreview;
        @BindView(R.id.tvName)
        AppUITextView tvName;
        @BindView(R.id.redPointView)
        View redPointView;
        @BindView(R.id.ivState)
        ImageView ivState;
        @BindView(R.id.tvPrice)
        TextView tvPrice;
        @BindView(R.id.tvMark)
        TextView tvMark;

        /**
         * Records the group this holder currently shows, so download callbacks can tell whether
         * the holder has since been rebound to another group.
         */
        StickerGroup group;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            ViewGroup.LayoutParams lp = ivPreview.getLayoutParams();
            // Makes the preview square at a third of the screen width minus 15dp. For example, a
            // 1080px screen gives 360px minus the pixel value of 15dp.
            lp.height = lp.width = MyApplication.screenWidth / 3 - ScreenUtil.dp2px(15.0f);
            ivPreview.setLayoutParams(lp);
        }

        /**
         * Hides the mark and sets the state image and price text from the group's show state.
         * State 1 shows the price, state 2 shows "Free", and any other state shows "Use". It
         * returns the state so bind can decide how a click behaves.
         */
        int updateState(StickerGroup group) {
            tvMark.setVisibility(View.GONE);

            int state = group.getShowState();
            switch (state) {
                default:
                    ivState.setVisibility(View.GONE);
                    int status = StickerHelper.instance.getGroupDownloadStatus(group);
                    if (status != 0 && status != 4) {
                        tvPrice.setText(R.string.Use);
                    } else {
                        tvPrice.setText(R.string.Use);
                    }
                    break;
                case 1:
                    ivState.setVisibility(View.GONE);
                    tvPrice.setText("$" + group.price);
                    break;
                case 2:
                    ivState.setVisibility(View.VISIBLE);
                    tvPrice.setText(R.string.Free);
                    break;
            }

            return state;
        }

        /**
         * Marks the group as downloading before the request starts, so a repeat tap in state 0 or
         * 4 shows the wait toast instead of starting another download.
         */
        private void startDownload(StickerGroup group) {
            tvPrice.setText(R.string.Downloading);
            group.downloadState = DownloadStatus.ING;
            StickerHelper.instance.downloadGroup(group, new StickerHelper.DownloadCallback() {
                private void updateProgress(int size, int last, float progress) {
                    float singleP = 1f / size;
                    // Counts the finished files plus a share of the current one. For example, size
                    // 4, last 3 and progress 0.5 give (4-3)*0.25 + 0.5*0.25 = 0.375, shown as
                    // "37.50%". Tiny values are raised to 1%.
                    float p = (size - last) * singleP + progress * singleP;
                    if (p < 0.01f) {
                        p = 0.01f;
                    }
                    // The label is updated only if this holder still shows the same group, so a
                    // recycled row never shows another group's progress.
                    if (group == ViewHolder.this.group && tvPrice != null) {
                        tvPrice.setText(String.format(Locale.ENGLISH, "%.2f%%", p * 100));
                    }
                }

                private void updateDownloadResult(boolean result, StickerGroup group) {
                    if (result) {
                        group.downloadState = DownloadStatus.SUCCESS;
                        if (group == ViewHolder.this.group && tvPrice != null) {
                            tvPrice.setText(R.string.Use);
                        }
                    } else {
                        // On failure, the group's state becomes FAIL and the label goes back to
                        // "Use". A later tap checks the download status again and can start a new
                        // download.
                        group.downloadState = DownloadStatus.FAIL;
                        ToastUtil.showToast(R.string.Network_error_Please_try_again);
                        if (group == ViewHolder.this.group && tvPrice != null) {
                            tvPrice.setText(R.string.Use);
                        }
                    }
                }

                @Override
                public void onProgress(int size, int last, float progress) {
                    // A size of zero or less is dropped, because updateProgress divides by size.
                    if (size <= 0) {
                        return;
                    }
                    ThreadUtil.postToMain(() -> updateProgress(size, last, progress));
                }

                @Override
                public void onFinished(boolean result) {
                    // The result is applied through ThreadUtil.postToMain, like the progress
                    // updates, so views are touched only from there.
                    ThreadUtil.postToMain(() -> updateDownloadResult(result, group));
                }
            });
        }

        private void onPreviewClick(int position, StickerGroup group, View view) {
            // A preview tap shares the same lock as a row tap, so the two handlers also block each
            // other for a second.
            if (isClickLocked) {
                return;
            }
            isClickLocked = true;
            ThreadUtil.postToMainDelayed(() -> isClickLocked = false, 1000L);

            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            ivPreview.setSelected(true);
            selectedView = ivPreview;
            selectedPosition = position;

            // 修改显示所需标记
            StickerHelper.instance.markGroupLooked(group);
            redPointView.setVisibility(View.INVISIBLE);

            if (listener != null) {
                listener.onPreviewClicked(group);
            }
        }

        void bind(int position) {
            StickerGroup group = groups.get(position);
            if (group == null) {
                return;
            }
            this.group = group;
            tvName.setText(group.getName());
            redPointView.setVisibility(group.isNewSticker ? View.VISIBLE : View.INVISIBLE);

            GlideLoader.loadFileOrUrl(activity, group.getStorePreviewAssetsOrUrl())
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .placeholder(R.drawable.template_icon_loading_4)
                    .into(ivPreview);

            // The state is captured once here. The click handler uses this value, not the group's
            // current state.
            int state = updateState(group);

            if (position == selectedPosition) {
                selectedView = ivPreview;
                selectedView.setSelected(true);
            } else {
                ivPreview.setSelected(false);
            }

            ivPreview.setOnClickListener(v -> onPreviewClick(position, group, v));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickLocked) {
                        return;
                    }
                    isClickLocked = true;
                    ThreadUtil.postToMainDelayed(() -> isClickLocked = false, 1000L);
                    // For states 0 and 4, a group still downloading gets a wait toast, and a
                    // status of 0 starts a download. Both cases return without selecting. Any
                    // other status falls through to selection.
                    if (state == 0 || state == 4) {
                        if (group.downloadState == DownloadStatus.ING) {
                            ToastUtil.showToast(R.string.Please_waiting_for_downloading);
                            return;
                        } else if (StickerHelper.instance.getGroupDownloadStatus(group) == 0) {
                            startDownload(group);
                            return;
                        }
                    }

                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    ivPreview.setSelected(true);
                    selectedView = ivPreview;
                    selectedPosition = position;

                    // 修改显示所需标记
                    StickerHelper.instance.markGroupLooked(group);
                    redPointView.setVisibility(View.INVISIBLE);

                    // Unlike a preview tap, a row tap calls onGroupClicked, and only after any
                    // download check has passed.
                    if (listener != null) {
                        listener.onGroupClicked(group);
                    }
                }
            });
        }
    }

    public interface OnStickerGroupListener {
        void onPreviewClicked(StickerGroup group);

        void onGroupClicked(StickerGroup group);
    }
}
