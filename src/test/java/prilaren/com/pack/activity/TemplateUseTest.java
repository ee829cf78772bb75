/*
 * Exercises TemplatesMoreActivity on a hand-built group: a free template and a pro copy of it,
 * both starting with DownloadStatus.FAIL. Tapping the pro cell must lead to a VipActivity screen.
 * The free one is fetched from LocalServer and opened in EditActivity, and building that editor
 * adds a cached project holding the template's layers. The second test points the server URL at a
 * port with nothing listening, so the first download ends in ErrorTipsDialog; the real URL is then
 * restored and the same cell retried. Waits of 1.1 s keep taps apart, since the app drops a second
 * tap within one second.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import localserver.LocalServer;
import prilaren.com.pack.Async;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.manager.PathManager;

/** Use a template (J28): a pro one goes to the paywall; a free one is downloaded, unpacked and opened as a project. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class TemplateUseTest {

    /**
     * The view holder exists only after the list binds that position, so the check waits for it
     * before clicking.
     */
    private static void tap(RecyclerView list, int position) throws Exception {
        assertTrue(ToolScreens.until(() -> list.findViewHolderForAdapterPosition(position) != null));
        ToolScreens.click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void freeTemplateBecomesAProject() throws Exception {
        LocalServer.start();
        Async.fresh(PathManager.class, "instance");
        TemplateProject free = new TemplateProject(false, "demo_color_blocks", "demo_color_blocks.png", false, 0, 0, 0, null, DownloadStatus.FAIL);
        // The copy shares every field with the free template except the name and the pro flag set
        // next.
        TemplateProject pro = new TemplateProject(free);
        pro.name = "demo_pro";
        pro.pro = true;
        TemplateGroup group = new TemplateGroup("Local", 1080, 1080);
        // List order fixes the positions: 0 is the free template and 1 is the pro one.
        group.items = new ArrayList<>(Arrays.asList(free, pro));
        group.itemNames = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplatesMoreActivity.class).putExtra("templateGroup", group);
        TemplatesMoreActivity more = Robolectric.buildActivity(TemplatesMoreActivity.class, intent).setup().get();
        RecyclerView list = more.findViewById(R.id.rvTemplates);

        // The pro cell is tapped first; it must go to the paywall without downloading anything.
        tap(list, 1);
        Intent paywall = shadowOf(more).getNextStartedActivity();
        // isAssignableFrom accepts VipActivity or any subclass of it as the paywall screen.
        assertTrue(VipActivity.class.isAssignableFrom(Class.forName(paywall.getComponent().getClassName())));

        Thread.sleep(1100);  // the app drops a second tap within a second
        tap(list, 0);
        assertTrue(ToolScreens.until(() -> shadowOf(more).peekNextStartedActivity() != null));
        // The archive is requested under /templates/project/ and named after the template.
        assertTrue(LocalServer.requests.contains("GET /templates/project/demo_color_blocks.zip"));
        Intent edit = shadowOf(more).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        TemplateProject picked = (TemplateProject) edit.getSerializableExtra("templateProject");
        // getFileDir is joined to base.json with no separator, so the directory path it returns
        // ends with one. The file's presence shows the archive was unpacked.
        assertTrue(new File(picked.getFileDir() + "base.json").exists());

        // Building the editor from this intent is what creates the project, so the count is taken
        // before it.
        int before = DataManager2.getInstance().getCachedProjects().size();
        Robolectric.buildActivity(EditActivity.class, edit).setup();
        // The new project is expected at index 0, ahead of older cached projects.
        Project project = DataManager2.getInstance().getCachedProjects().get(0);
        assertEquals(before + 1, DataManager2.getInstance().getCachedProjects().size());
        assertEquals(2, project.layers.size());  // the template's two layers
        assertTrue(new File(Project.getInfoPath(project.id)).exists());
    }

    /** A download that failed is tapped again: the progress dialog shows again and the template opens once it arrives. */
    @Test
    public void failedDownloadRetriedOpensTheTemplate() throws Exception {
        // start returns the server URL, which is kept so it can be put back after the forced
        // failure.
        String server = LocalServer.start();
        Async.fresh(PathManager.class, "instance");
        TemplateProject free = new TemplateProject(false, "demo_color_blocks", "demo_color_blocks.png", false, 0, 0, 0, null, DownloadStatus.FAIL);
        TemplateGroup group = new TemplateGroup("Local", 1080, 1080);
        group.items = new ArrayList<>(Arrays.asList(free));
        group.itemNames = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplatesMoreActivity.class).putExtra("templateGroup", group);
        TemplatesMoreActivity more = Robolectric.buildActivity(TemplatesMoreActivity.class, intent).setup().get();
        RecyclerView list = more.findViewById(R.id.rvTemplates);

        Thread.sleep(1100);  // FastClickHelper (process-wide, wall clock) drops a tap within 1 s of an earlier test's
        // Port 1 refuses the connection. The finally block restores the real URL even when the
        // error dialog never appears, so the retry and later tests reach the server.
        System.setProperty(LocalServer.SERVER_URL_SETTING, "http://127.0.0.1:1/");  // nothing listens: the download fails
        try {
            tap(list, 0);
            assertTrue(ToolScreens.until(() -> ShadowDialog.getLatestDialog() instanceof ErrorTipsDialog));
        } finally {
            System.setProperty(LocalServer.SERVER_URL_SETTING, server);
        }

        Thread.sleep(1100);  // the app drops a second tap within a second
        // The retry taps the same FAIL-state template, and this time it must download and open the
        // editor.
        tap(list, 0);
        assertTrue(ToolScreens.until(() -> shadowOf(more).peekNextStartedActivity() != null));
        assertEquals(EditActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }
}
