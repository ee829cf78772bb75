/*
 * Feeds a RecyclerView with frames, and each row shows a thumbnail, a selection mark and the
 * download state. One selectedFrame is shared by all rows; updateSelection replaces it and
 * notifies only the affected rows, and bindFrame reads it. A tap on a downloaded frame selects it
 * and then tells the listener it was applied. A tap on a failed frame restarts its download, and a
 * tap on the selected frame only reports the click. Download callbacks post to the main thread,
 * set the frame's downloadState and redraw the holder only while it still shows that frame.
 */
package prilaren.com.pack.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.Frame;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.view.CircleProgressView;

public class FrameListAdapter extends RecyclerView.Adapter{
    /**
     * Null until setFrames, and getItemCount then reports 0.
     */
    private List<Frame> frames;

    /**
     * Replaced by whatever updateSelection receives, including null or a frame that is not in the
     * list.
     */
    Frame selectedFrame;
    FrameSelectListener listener;

    /**
     * onFrameClicked reports a tap on the frame that is already selected. onFrameApplied follows
     * each selection made by tapping a downloaded frame.
     */
    public interface FrameSelectListener {
        void onFrameClicked(Frame frame);
        void onFrameApplied(Frame frame);
    }

    public Frame getSelectedFrame() {
        return selectedFrame;
    }

    /**
     * The first id match wins. 0 is returned for no selection or no match, the same as a real
     * selection at row 0.
     */
    public int getSelectedPosition() {
        if (selectedFrame != null) {
            for (int i=0; i<frames.size(); i++) {
                if (frames.get(i).id == selectedFrame.id) {
                    return i;
                }
            }
        }
        return 0;
    }

    public void setFrames(List<Frame> frames) {
        this.frames = frames;
        notifyDataSetChanged();
    }

    public void setListener(FrameSelectListener listener) {
        this.listener = listener;
    }

    public void selectFrame(Frame frame) {
        if (frame == selectedFrame)
            return;

        updateSelection(selectedFrame, frame);
    }

    /**
     * Needs setFrames to have run and a position inside the list; otherwise get throws before the
     * selection changes.
     */
    public void selectFrameAt(int position) {
        Frame frame = frames.get(position);
        selectFrame(frame);
    }

    /**
     * Row 0 is always refreshed and the loop starts at 1, so a change that involves row 0 relies
     * on that refresh. For example, moving from id 3 at row 2 to id 7 at row 5 notifies rows 0, 2
     * and 5.
     */
    private void updateSelection(Frame lastFrame, Frame newFrame) {
        selectedFrame = newFrame;
        notifyItemChanged(0);

        for (int i=1; i<frames.size(); i++) {
            if (lastFrame != null && frames.get(i).id == lastFrame.id) {
                notifyItemChanged(i);
            }
            if (newFrame != null && frames.get(i).id == newFrame.id) {
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_frame_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder , final int position) {
        ViewHolder vh = (ViewHolder)holder;
        vh.bindFrame(position);
    }

    @Override
    public int getItemCount() {
        return frames == null ? 0 : frames.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;
        @BindView(R.id.ivIcon)
        ImageView ivIcon;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.progressState)
        ProgressBar progressState;
        @BindView(R.id.circleProgressView)
        CircleProgressView circleProgressView;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * A null entry returns early, leaving a recycled holder's previous content and click
         * listener in place.
         */
        void bindFrame(int position) {
            final Frame frame = frames.get(position);

            if(frame == null) {
                return;
            }

            frame.loadThumbnail(ivShow);

            // No row is selected by default. With no selection, every mark is INVISIBLE.
            if (selectedFrame != null && frame.id == selectedFrame.id) {
                ivSelect.setVisibility(View.VISIBLE);
                ivSelect.setSelected(false);
                tvName.setSelected(true);
            }
            else {
                ivSelect.setVisibility(View.INVISIBLE);
                tvName.setSelected(false);
            }

            updateDownloadState(frame);

            // The listener captures this frame and this holder, both for the tap and for any
            // download it starts.
            itemView.setOnClickListener(new FrameClickListener(this, frame));
        }

        class FrameClickListener implements View.OnClickListener {
            final ViewHolder holder;
            final Frame frame;

            FrameClickListener(ViewHolder holder, Frame frame) {
                this.holder = holder;
                this.frame = frame;
            }

            @Override
            public void onClick(final View view) {
                // A tap on the selected frame only reports it. It neither selects it again nor
                // calls onFrameApplied.
                if (selectedFrame != null && frame.id == selectedFrame.id) {
                    if (listener != null) {
                        listener.onFrameClicked(frame);
                    }
                }
                else {
                    // A failed frame restarts its download and is marked ING, so the check below
                    // returns. Applying it then needs a later tap after the download succeeds.
                    if (frame.downloadState == DownloadStatus.FAIL) {
                        // 重新下载
                        holder.circleProgressView.reset();

                        DownloadManager downloadManager = DownloadManager.getInstance();
                        downloadManager.download(frame.preview, frame.getFrameUrl(), frame.getFramePath(), new FrameDownloadCallback(view));

                        frame.downloadState = DownloadStatus.ING;
                        holder.updateDownloadState(frame);
                    }
                    if (frame.downloadState != DownloadStatus.SUCCESS) {
                        return;
                    }

                    // The selection is set before onFrameApplied, so the listener already sees the
                    // new frame through getSelectedFrame.
                    selectFrame(frame);

                    if (listener != null) {
                        listener.onFrameApplied(frame);
                    }
                }
            }

            class FrameDownloadCallback implements DownloadManager.DownloadListener {
                final View view;

                FrameDownloadCallback(View view) {
                    this.view = view;
                }

                /**
                 * Matches by id and skips null entries. So a reloaded list holding a new object
                 * with the same id still counts as bound to this holder.
                 */
                private boolean isHolderBoundToFrame() {
                    int pos = holder.getAdapterPosition();
                    return pos != RecyclerView.NO_POSITION && frames != null && pos < frames.size()
                            && frames.get(pos) != null && frames.get(pos).id == frame.id;
                }

                @Override
                public void onProgress(String url, long finished, long total, DownloadStatus status) {
                    if (status == DownloadStatus.SUCCESS) {
                        //主线程执行
                        ThreadUtil.postToMain(new FrameDownloadSuccessRunnable());
                    }
                    else if (status == DownloadStatus.FAIL) {
                        Log.e("download failed", frame.getFrameUrl());
                        //切换到主线程 弹窗提示失败
                        ThreadUtil.postToMain(new FrameDownloadFailRunnable());
                    }
                    else {
                        Log.e(url, finished+"--"+total+"--"+status);
                        //主线程执行 更新UI
                        ThreadUtil.postToMain(new FrameDownloadProgressRunnable(finished, total));
                    }
                }

                class FrameDownloadSuccessRunnable implements Runnable {
                    @Override
                    public void run() {
                        // If the holder has moved on, only the frame object changes. Its row shows
                        // SUCCESS the next time it is bound, since bindFrame reads downloadState.
                        frame.downloadState = DownloadStatus.SUCCESS;
                        if (isHolderBoundToFrame()) {
                            holder.updateDownloadState(frame);
                        }
                    }
                }

                class FrameDownloadFailRunnable implements Runnable {
                    @Override
                    public void run() {
                        // Uses the context of the row view captured when it was tapped.
                        new ErrorTipsDialog(view.getContext(),view.getContext().getString(R.string.Something_went_wrong),view.getContext().getString(R.string.Got_it)).show();
                        frame.downloadState = DownloadStatus.FAIL;
                        if (isHolderBoundToFrame()) {
                            holder.updateDownloadState(frame);
                        }
                    }
                }

                class FrameDownloadProgressRunnable implements Runnable {
                    final long finished;
                    final long total;
                    FrameDownloadProgressRunnable(long finished, long total) {
                        this.finished = finished;
                        this.total = total;
                    }

                    @Override
                    public void run() {
                        // For example, finished 300 of total 1200 sets 0.25. circleProgressView is
                        // the same holder's view, since this listener was created for that holder
                        // in bindFrame.
                        if (isHolderBoundToFrame()) {
                            circleProgressView.setProgress(finished * 1.0f / total);
                        }
                    }
                }
            }
        }

        /**
         * FAIL shows progressState and hides the circle, ING does the reverse, and SUCCESS hides
         * both. Any other status leaves them unchanged.
         */
        final void updateDownloadState(Frame frame) {
            if(frame.downloadState == DownloadStatus.SUCCESS) {
                progressState.setVisibility(View.GONE);
                circleProgressView.setVisibility(View.GONE);
            }
            else  if(frame.downloadState == DownloadStatus.FAIL) {
                progressState.setVisibility(View.VISIBLE);
                circleProgressView.setVisibility(View.GONE);
            }
            else  if(frame.downloadState == DownloadStatus.ING) {
                progressState.setVisibility(View.GONE);
                circleProgressView.setVisibility(View.VISIBLE);
            }
        }
    }

}
