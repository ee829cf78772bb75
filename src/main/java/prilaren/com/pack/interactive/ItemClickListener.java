/*
 * Handles a tap on a tutorial row. A tutorial whose downloadState is not SUCCESS is downloaded
 * with a DownloadCallback that finishes the tap; a downloaded one opens the editor straight away
 * through the holder.
 */
package prilaren.com.pack.interactive;

import android.view.View;

import prilaren.com.pack.download.DownloadStatus;

class ItemClickListener implements View.OnClickListener {
    final InteractiveListAdapter.ViewHolder holder;
    final Interactive interactive;

    ItemClickListener(InteractiveListAdapter.ViewHolder holder, Interactive item) {
        this.holder = holder;
        interactive = item;
    }

    @Override
    public void onClick(View view) {
        if (interactive.downloadState != DownloadStatus.SUCCESS) { // 未下载
            interactive.downloadAndLoading(holder.adapter.context,
                    new DownloadCallback(this));
        }
        else {
            holder.openEditor(holder.adapter.context, interactive);
        }
    }
}
