/*
 * Lists sticker groups on the sticker manager screen, one row per StickerGroup with a rank icon, a
 * preview, a title and a download/use control. The adapter keeps its own copy of the group list
 * and an OnGroupActionListener. Each ViewHolder binds a group and remembers it in its group field.
 * A tap on the download area either starts StickerHelper.downloadGroup or hands the group to
 * onGroupDownload. Download callbacks store the outcome in the group's downloadState and touch the
 * views only while the holder still shows that same group.
 */
package prilaren.com.pack.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;

public class StickerManagerGroupAdapter extends RecyclerView.Adapter {
    private List<StickerGroup> groups;

    private OnGroupActionListener listener;

    public void setGroups(List<StickerGroup> groups) {
        // Copies into a new list, so later changes to the caller's list do not alter the rows;
        // groups must be non-null.
        this.groups = new ArrayList<>();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public void setListener(OnGroupActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_manager_group, parent, false);
        return new ViewHolder(view);
    }

    public interface OnGroupActionListener {
        void onGroupClick(StickerGroup group);

        void onGroupDownload(StickerGroup group);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivRank)
        ImageView ivRank;
        @BindView(R.id.ivPreview)
        RoundedImageView ivPreview;
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvUse)
        TextView tvUse;
        @BindView(R.id.ivDownload)
        ImageView ivDownload;
        @BindView(R.id.rlDownload)
        RelativeLayout rlDownload;
        @BindView(R.id.vProgress)
        ProgressBar vProgress;
        /**
         * Last group bound to this holder; the download callbacks compare against it to detect
         * that the holder has been reused.
         */
        private StickerGroup group;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(int pos) {
            StickerGroup group = groups.get(pos);
            if (group == null) return;
            this.group = group;
            // Positions 0 to 2 get the recommend icon; every later row gets the move icon.
            if (pos < 3) {
                ivRank.setImageResource(R.drawable.sticker_manage_icon_recommend);
            } else {
                ivRank.setImageResource(R.drawable.sticker_manage_icon_move);
            }
            tvTitle.setText(group.getName());

            // Clears any background color to fully transparent; the placeholder shows while Glide
            // loads the preview from a file or a URL.
            ivPreview.setBackgroundColor(0x00000000);
            GlideLoader.loadFileOrUrlView(ivPreview, group.getStorePreviewAssetsOrUrl())
                    .placeholder(R.drawable.template_icon_loading_4)
                    .into(ivPreview);

            updateDownloadState(group);

            // An empty listener makes the rank icon clickable, so taps on it are consumed and do
            // not reach the row's click listener.
            ivRank.setOnClickListener(view -> {

            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onGroupClick(group);
                }
            });

            rlDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A running download only shows a toast. If the group is not downloaded
                    // (status 0), a download starts. Otherwise the group is marked as looked at
                    // and passed to onGroupDownload.
                    if (group.downloadState==DownloadStatus.ING){
                        ToastUtil.showToast(R.string.Please_waiting_for_downloading);
                        return;
                    }

                    if (StickerHelper.instance.getGroupDownloadStatus(group)==0){
                        startDownload(group);
                        return;
                    }

                    StickerHelper.instance.markGroupLooked(group);
                    if (listener != null) listener.onGroupDownload(group);
                }
            });
        }

        /**
         * Chooses the control from the download state. ING shows tvUse and returns early, leaving
         * vProgress as it was. Group status 1 shows "Use". Otherwise the first item's image status
         * decides between the download icon (0) and "Renew".
         */
        private void updateDownloadState(StickerGroup group) {
            if (group == null || tvUse == null) return;
            if (group.downloadState==DownloadStatus.ING){
                ivDownload.setVisibility(View.GONE);
                tvUse.setVisibility(View.VISIBLE);
                return;
            }

            if (StickerHelper.instance.getGroupDownloadStatus(group)==1){
                ivDownload.setVisibility(View.GONE);
                tvUse.setText(R.string.Use);
                tvUse.setVisibility(View.VISIBLE);
            }else {
                int status =0;
                try {
                    // A group with no items makes get(0) throw; the exception is logged and status
                    // stays 0, so the download icon shows.
                    status = StickerHelper.instance.getImageStatus(group.items.get(0));
                }catch (Exception e){
                    Log.e("StickerManagerGroup", "updateDownload: "+e );
                }
                if (status==0){
                    ivDownload.setVisibility(View.VISIBLE);
                    tvUse.setVisibility(View.GONE);
                }else {
                    ivDownload.setVisibility(View.GONE);
                    tvUse.setText(R.string.Renew);
                    tvUse.setVisibility(View.VISIBLE);
                }
            }

            // Reached only outside the ING branch, so a running download keeps its progress bar.
            vProgress.setVisibility(View.INVISIBLE);

        }

        private void startDownload(StickerGroup group){
            vProgress.setVisibility(View.VISIBLE);
            group.downloadState= DownloadStatus.ING;
            StickerHelper.instance.downloadGroup(group, new StickerHelper.DownloadCallback() {
                @Override
                public void onProgress(int total, int cur, float p) {
                    // A total of 0 or less is ignored, which also keeps 1f / total below from
                    // dividing by zero.
                    if (total<=0){
                        return;
                    }

                    //视图已复用为其他分组时不更新
                    if (ViewHolder.this.group != group || tvUse == null) return;

                    ThreadUtil.postToMain(() -> {
                        // Checked again on the main thread, because the holder can be rebound
                        // between posting and running.
                        if (ViewHolder.this.group != group || tvUse == null) return;
                        updateDownloadState(group);
                        float per = 1f / total;
                        // For example, total 4, cur 1 and p 0.5 give per 0.25 and prog 3 * 0.25 +
                        // 0.5 * 0.25 = 0.875. The text reads 87.50% and the bar is set to 87.
                        float prog = (total - cur) * per + p * per;
                        setProgress(prog);
                        tvUse.setText(String.format(Locale.US, "%.2f%%", prog * 100));
                    });
                }

                @Override
                public void onFinished(boolean success) {
                    ThreadUtil.postToMain(() -> {
                        // The outcome is stored in the group before the reuse check, so it is kept
                        // even when this row now shows another group.
                        group.downloadState = success ? DownloadStatus.SUCCESS : DownloadStatus.FAIL;
                        if (ViewHolder.this.group != group || tvUse == null) return;

                        vProgress.setVisibility(View.INVISIBLE);
                        if (success){
                            group.downloadState = DownloadStatus.SUCCESS;
                            updateDownloadState(group);
                        }else {
                            group.downloadState = DownloadStatus.FAIL;
                            updateDownloadState(group);
                        }
                    });
                }
            });
        }

        /**
         * Turns a fraction into a whole percent by truncation and clamps it to 0..100, showing the
         * bar if it was hidden. For example, 1.2 gives 100 and -0.1 gives 0.
         */
        public void setProgress(float progress) {
            int per = (int) (progress * 100f);
            if (null == vProgress) {
                return;
            }
            if (vProgress.getVisibility() != View.VISIBLE) {
                vProgress.setVisibility(View.VISIBLE);
            }

            per = per < 0 ? 0 : per;
            per = per > 100 ? 100 : per;
            vProgress.setProgress(per);
        }
    }
}
