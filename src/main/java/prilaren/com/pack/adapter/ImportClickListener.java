/*
 * Handles a tap on a material's import button. A downloaded material goes straight to the
 * adapter's listener. A FAIL material starts a download, moves to ING and reports back through
 * DownloadCallback. Any other state only re-shows the holder's dialog.
 */
package prilaren.com.pack.adapter;

import android.view.View;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.TutorialAdvance;
import prilaren.com.pack.dialog.ProgressDialog;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;

class ImportClickListener implements View.OnClickListener {
    final TutorialAdvanceMaterialAdapter.ViewHolder viewHolder;
    final TutorialAdvance.Material material;

    ImportClickListener(TutorialAdvanceMaterialAdapter.ViewHolder viewHolder,
                               TutorialAdvance.Material material) {
        this.viewHolder = viewHolder;
        this.material = material;
    }

    @Override
    public void onClick(View v) {
        // Two analytics events are sent on every tap, before any state check: one tagged with the
        // tutorial name and one with fixed tags only.
        EventTracker.logTaggedEvent("进阶教程", viewHolder.adapter.tutorial.name, "Import");
        EventTracker.logTaggedEvent("进阶教程", "Import", "总");
        if (material.downloadState != DownloadStatus.SUCCESS) {
            if (material.downloadState == DownloadStatus.FAIL) {
                if (viewHolder.dialog == null) {
                    // The dialog is created and shown only when the holder has none yet; its
                    // cancel callback only hides it.
                    viewHolder.dialog = new ProgressDialog(viewHolder.adapter.activity, viewHolder.adapter.activity.getString(R.string.Downloading));
                    viewHolder.dialog.setCancelCallback(new DialogCancelListener(this));
                    viewHolder.dialog.show();
                }

                DownloadManager.getInstance().download(material.fileName, material.getFileUrl(), material.getFilePath(), new DownloadCallback(this, v));
                // Marked ING right after the request, so further taps take the else branch below
                // instead of starting a second download.
                material.downloadState = DownloadStatus.ING;
            } else {
                if (viewHolder.dialog != null) {
                    viewHolder.dialog.show();
                }

            }

        } else {
            if (viewHolder.adapter.listener != null) {
                viewHolder.adapter.listener.onMaterialClick(material);
            }
        }

    }
}
