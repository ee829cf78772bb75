/*
 * Robolectric tests of the main screen's projects tab, driven through taps on real views and
 * dialogs. Each test starts the local server, resets the PathManager and DataManager2 singletons
 * with Async.fresh and grants permissions. It then creates its image projects before building
 * MainActivity, so the tab lists only those projects. cell, pick and find wait for a row's view
 * holder and click an action-sheet entry by position. The first test runs open, rename, duplicate,
 * save and delete in that order, and each step depends on the project count the step before it
 * left.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import localserver.LocalServer;
import prilaren.com.pack.Async;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.manager.PathManager;

/** Projects tab (J37): a project opens in the editor; one is renamed; one is duplicated; two are saved to the gallery; two are deleted; the help names the app's folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ProjectsTabTest {

    /**
     * Polls until the RecyclerView has bound a holder at this adapter position, then returns its
     * row view. If it never binds, the assertion fails.
     */
    private static View cell(RecyclerView rows, int position) throws Exception {
        assertTrue(ToolScreens.until(() -> rows.findViewHolderForAdapterPosition(position) != null));
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the entry of the action sheet that is showing. */
    private static void pick(int item) {
        // Reads the latest dialog, so this must be called right after the tap that opens the
        // sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = find(sheet.getWindow().getDecorView());
        // Clicks through the list's listener with the adapter's own view for that entry, passing
        // the index as both position and id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    /**
     * Depth-first search of the view tree that returns the first ListView found, or null if there
     * is none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void projectsAreOpenedDuplicatedSavedAndDeleted() throws Exception {
        LocalServer.start();
        Async.fresh(PathManager.class, "instance");
        Async.fresh(DataManager2.class, "instance");  // this test's projects only
        StartJobs.grantAll();
        // Two projects; the one created second is expected at position 0, as the open step checks.
        Project older = DataManager2.getInstance().createImageProject(ToolScreens.picture("older", 120, 90));
        Project newest = DataManager2.getInstance().createImageProject(ToolScreens.picture("newer", 90, 120));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToolScreens.click(main.findViewById(R.id.tvProjects));
        RecyclerView rows = FeaturesTabTest.tab(main, 3).findViewById(R.id.rvProjects);
        // The tab loads its list asynchronously, so the test waits until both projects are
        // counted.
        assertTrue(ToolScreens.until(() -> rows.getAdapter().getItemCount() == 2));

        // open
        shadowOf(main).clearNextStartedActivities();
        // Row 0 is the newest project, so the editor intent must carry newest.id.
        ToolScreens.click(cell(rows, 0));
        assertTrue(ToolScreens.until(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newest.id, edit.getLongExtra("projectId", 0));

        // rename, from the project's menu: no stray alert line under the name
        ToolScreens.click(cell(rows, 0).findViewById(R.id.ivMore));
        // Entry 0 of the project menu is taken as rename.
        pick(0);
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, rename.findViewById(R.id.tv_alert).getVisibility());
        ((TextView) rename.findViewById(R.id.edit_text)).setText("Trip");
        ToolScreens.click(rename.findViewById(R.id.btn_ok));
        assertTrue(ToolScreens.until(() -> "Trip".contentEquals(((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText())));

        // duplicate, from the project's menu
        ToolScreens.click(cell(rows, 0).findViewById(R.id.ivMore));
        // Entry 3 of the same menu is taken as duplicate; the count then goes from 2 to 3.
        pick(3);
        assertTrue(ToolScreens.until(() -> rows.getAdapter().getItemCount() == 3));
        Project copy = null;
        // The copy is found by identity, as the one cached project that is neither original.
        for (Project p : DataManager2.getInstance().getCachedProjects()) if (p != newest && p != older) copy = p;
        assertTrue(new File(Project.getInfoPath(copy.id)).exists());

        // multi-select two and save them to the gallery
        File dcim = new File(PathManager.getInstance().getDcimDir());
        // The gallery file count before saving; the check below expects exactly two more.
        int saved = dcim.list().length;
        // A long press starts selection with row 0; the tap on row 1 below adds the second
        // project.
        cell(rows, 0).performLongClick();
        ToolScreens.settle(100);
        ViewGroup bar = main.findViewById(R.id.selectingBar);  // each control the selection bar shows answers a tap (one Cancel)
        // tvSelectedNum is the only child of the bar exempt from needing a click listener.
        for (int i = 0; i < bar.getChildCount(); i++) assertTrue(bar.getChildAt(i).getId() == R.id.tvSelectedNum || bar.getChildAt(i).hasOnClickListeners());
        ToolScreens.click(cell(rows, 1));
        ToolScreens.click(main.findViewById(R.id.tvSave));
        assertTrue(ToolScreens.until(() -> dcim.list().length == saved + 2));

        // multi-select two and delete them
        ToolScreens.settle(500);
        cell(rows, 0).performLongClick();
        ToolScreens.settle(100);
        ToolScreens.click(cell(rows, 1));
        // Recorded before deleting so its info file can be checked afterwards.
        Project first = DataManager2.getInstance().getCachedProjects().get(0);
        ToolScreens.click(main.findViewById(R.id.tvDelete));
        // Entry 0 of the confirm sheet carries out the delete.
        pick(0);
        // Three projects minus the two selected leaves one.
        assertTrue(ToolScreens.until(() -> rows.getAdapter().getItemCount() == 1));
        assertEquals(1, DataManager2.getInstance().getCachedProjects().size());
        assertFalse(new File(Project.getInfoPath(first.id)).exists());

        // "can't find the project" help names the app's folder twice, highlighted
        ToolScreens.click(FeaturesTabTest.tab(main, 3).findViewById(R.id.tvProjectFind));
        CharSequence message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText();
        // Two coloured spans, one for each time the folder is named.
        assertEquals(2, ((Spanned) message).getSpans(0, message.length(), ForegroundColorSpan.class).length);
        assertTrue(message.toString().contains(main.getPackageName()));
    }

    @Test
    public void savingAProjectWhoseImageIsMissingEnds() throws Exception {
        LocalServer.start();
        Async.fresh(PathManager.class, "instance");
        Async.fresh(DataManager2.class, "instance");
        StartJobs.grantAll();
        Project lost = DataManager2.getInstance().createImageProject(ToolScreens.picture("lost", 120, 90));
        // The image file is removed so the save has nothing to read; the test then only needs the
        // loading dialog to close.
        assertTrue(new File(lost.getImagePath()).delete());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToolScreens.click(main.findViewById(R.id.tvProjects));
        RecyclerView rows = FeaturesTabTest.tab(main, 3).findViewById(R.id.rvProjects);
        cell(rows, 0).performLongClick();
        ToolScreens.settle(100);
        ToolScreens.click(main.findViewById(R.id.tvSave));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(ToolScreens.until(() -> !loading.isShowing()));
    }
}
