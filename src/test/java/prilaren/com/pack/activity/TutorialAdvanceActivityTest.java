/*
 * Robolectric tests for the advanced-tutorial flow, from Settings through the tutorial list to one
 * tutorial's guide. In the first test, the list's first row opens the guide, and "Do it" must
 * write each material file and start EditActivity with the id of a saved project. The material
 * files are deleted beforehand so the check proves a fresh download. The second test builds a
 * guide for a tutorial with no materials and expects an ErrorTipsDialog.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import localserver.LocalServer;
import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TutorialAdvance;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.manager.DataManager2;

/**
 * Advanced tutorials (J34): Settings → tutorial list → a tutorial's guide; "Do it" downloads the
 * tutorial's materials from the CDN (local server) and opens the editor on a new project made of them.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialAdvanceActivityTest {

    @Test
    public void doItDownloadsTheMaterialsAndOpensTheEditor() throws Exception {
        ShellSteps.freshClicks();
        LocalServer.start();
        // restoreType is static, so a value left by another test would carry over. It is reset
        // before the list page is built.
        TutorialAdvanceActivity.restoreType = 0;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToolScreens.click(settings.findViewById(R.id.tabTutorials));
        ShadowActivity.IntentForResult list = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(TutorialAdvanceActivity.class.getName(), list.intent.getComponent().getClassName());
        // Settings starts the tutorial list for a result with request code 8002.
        assertEquals(8002, list.requestCode);

        TutorialAdvanceActivity tutorials = Robolectric.buildActivity(TutorialAdvanceActivity.class, list.intent).setup().get();
        RecyclerView rv = tutorials.findViewById(R.id.rvList);
        ToolScreens.settle(300);
        // Settling gives the row's picture time to load, so a height over 100 px shows it is
        // displayed.
        assertTrue(rv.getChildAt(0).findViewById(R.id.image_view).getHeight() > 100);  // each tutorial shows its picture
        // A measure spec of 0 is UNSPECIFIED with size 0. Together with the layout, this makes the
        // list hold rows for the click.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        ToolScreens.click(rv.getChildAt(0));
        Intent guideIntent = shadowOf(tutorials).getNextStartedActivity();
        assertEquals(GuideAdvanceActivity.class.getName(), guideIntent.getComponent().getClassName());
        TutorialAdvance tutorial = (TutorialAdvance) guideIntent.getSerializableExtra("tutorialAdvance");
        assertNotNull(tutorial);
        // The materials are deleted first, so the length check after "Do it" can only pass if the
        // download wrote them again.
        for (TutorialAdvance.Material m : tutorial.materials) new File(m.getFilePath()).delete();

        GuideAdvanceActivity guide = Robolectric.buildActivity(GuideAdvanceActivity.class, guideIntent).setup().get();
        assertTrue(ShellSteps.until(() -> guide.findViewById(R.id.image_view).getHeight() > 200));  // the guide's picture fills its page
        ToolScreens.click(guide.findViewById(R.id.btnDo));
        // A one-slot array lets the polling lambda store the intent, since a lambda can only
        // capture effectively final locals.
        Intent[] edit = {null};
        assertTrue(ShellSteps.until(() -> {
            // Every started intent is drained, and only one for EditActivity is kept. Any others
            // started along the way are skipped.
            for (Intent i; (i = shadowOf(guide).getNextStartedActivity()) != null; ) {
                if (EditActivity.class.getName().equals(i.getComponent().getClassName())) edit[0] = i;
            }
            return edit[0] != null;
        }));
        for (TutorialAdvance.Material m : tutorial.materials) {
            assertTrue(m.getFilePath(), new File(m.getFilePath()).length() > 0);
        }
        // The -1 default finds no project, so a missing projectId extra fails the assertNotNull.
        Project project = DataManager2.getInstance().findProjectById(edit[0].getLongExtra("projectId", -1));
        assertNotNull(project);
        // Runs any work still posted on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void doItOnATutorialWithoutMaterialsShowsTheErrorInsteadOfCrashing() throws Exception {
        TutorialAdvance tutorial = new TutorialAdvance();
        tutorial.name = "empty";
        // An empty, non-null list: the guide has nothing to download.
        tutorial.materials = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideAdvanceActivity.class)
                .putExtra("tutorialAdvance", tutorial);
        GuideAdvanceActivity guide = Robolectric.buildActivity(GuideAdvanceActivity.class, intent).setup().get();
        ToolScreens.click(guide.findViewById(R.id.btnDo));
        assertTrue(ShellSteps.until(() -> ShadowDialog.getLatestDialog() instanceof ErrorTipsDialog));
    }
}
