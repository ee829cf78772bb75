/*
 * Binds one watercolour row in a WatercolorAdapter and clicks it while the local server is
 * running. The first test expects a download, an unzip and then a second tap that selects the item
 * through confirmSelect. The other expects a missing zip to leave the item failed, show an error
 * dialog and send a bug report. The row helper writes any confirmed selection into the selected
 * field, which both tests read. notYetLocal marks a config entry as failed, so the first tap
 * starts a download instead of a selection.
 */
package prilaren.com.pack.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import localserver.LocalServer;
import prilaren.com.pack.Async;
import prilaren.com.pack.bean.Watercolor;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.manager.ConfigManager;

/** Download a material (J40) from a material list, and the error report after a failed one (J97). */
@RunWith(RobolectricTestRunner.class)
public class MaterialDownloadTest {

    /**
     * Written only by the listener's confirmSelect, so it stays null when no selection was
     * confirmed, which the failure test asserts.
     */
    private Watercolor selected;

    /** The watercolour panel's list with the original and the given item; returns the item's row. */
    private RecyclerView.ViewHolder row(Watercolor item) {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        WatercolorAdapter adapter = new WatercolorAdapter();
        // Position 0 holds Watercolor.original, so the item under test is the row bound at
        // position 1.
        adapter.setWatercolors(Arrays.asList(Watercolor.original, item));
        adapter.setListener(new WatercolorAdapter.WatercolorListener() {
            @Override public void onSelectedClick(Watercolor watercolor) { }
            @Override public boolean confirmSelect(Watercolor watercolor) {
                selected = watercolor;
                // Returning true lets the adapter go ahead with the selection it asked about.
                return true;
            }
        });
        // A bare FrameLayout serves as the parent, and view type 0 is passed.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 1);
        return holder;
    }

    private static Watercolor notYetLocal(int id) {
        Watercolor item = new Watercolor(ConfigManager.getInstance().getWatercolorById(id));
        // FAIL makes the adapter treat the item as not downloaded, so a tap starts a download.
        item.downloadState = DownloadStatus.FAIL;
        return item;
    }

    @Test
    public void tappingAnItemNotYetLocalDownloadsUnpacksThenSelectsIt() throws Exception {
        LocalServer.start();
        Watercolor item = notYetLocal(1);
        // Deletes any folder left unpacked by an earlier run, so the download path is taken.
        com.prilaren.utils.FileUtils.deleteDir(item.getFileDir());
        RecyclerView.ViewHolder holder = row(item);

        holder.itemView.performClick();
        // The click sets ING at once, before the download finishes.
        assertEquals(DownloadStatus.ING, item.downloadState);
        assertTrue(Async.until(() -> item.downloadState == DownloadStatus.SUCCESS));

        assertTrue(LocalServer.requests.contains("GET /watercolors/1.zip"));
        assertTrue(new File(item.getFileDir(), "paper.png").isFile());
        // After a successful download, the zip path with "temp" appended must no longer exist.
        assertFalse(new File(item.getFileZipPath() + "temp").exists());
        assertEquals("paper", item.getFilters().get(0).name);
        // Now that the state is SUCCESS, a second tap goes to confirmSelect instead of downloading
        // again.
        holder.itemView.performClick();
        assertEquals(item, selected);
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndReportsIt() throws Exception {
        LocalServer.start();
        Watercolor item = notYetLocal(2);
        // The report count is taken before the tap, so only a report caused by this download can
        // satisfy the wait.
        int reports = LocalServer.bugReports.size();

        row(item).itemView.performClick();

        // Waits for both the FAIL state and a new report, because either one may arrive first.
        assertTrue(Async.until(() -> item.downloadState == DownloadStatus.FAIL && LocalServer.bugReports.size() > reports));
        Dialog error = ShadowDialog.getLatestDialog();
        assertNotNull(error);
        assertTrue(error.isShowing());
        assertFalse(new File(item.getFileZipPath()).exists());
        JsonNode report = LocalServer.bugReports.get(LocalServer.bugReports.size() - 1);
        // The report's ext field must name the failing path and the 404 status.
        assertTrue(report.path("ext").asText().contains("/watercolors/2.zip, code=404"));
        assertFalse(report.path("appName").asText().isEmpty());
        assertEquals(null, selected);
    }
}
