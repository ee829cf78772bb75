/*
 * Drives the path from the editor to a tutorial material. An image project opens in the editor,
 * its help button starts the advanced tutorial list, the list's first row starts the guide, and
 * the guide's Materials button starts the materials page for result. Importing the first material
 * there must download it, append it to the project's layers and canvas, and finish the page with
 * RESULT_OK. A second guide built from the same intent then uses "Do it" to add every material.
 * Robolectric only records started intents, so each next screen is built from the recorded intent.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import localserver.LocalServer;
import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TutorialAdvance;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.view.OkStickersLayout;

/**
 * Tutorial materials from the editor (J34, J35): the editor's help opens the advanced tutorials with fromEdit; a
 * material imported on the guide's "Materials" page (request 8002) is downloaded and becomes a new layer of the
 * open project, and "Do it" adds the tutorial's materials the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideMaterialActivityTest {

    /**
     * Robolectric does not lay out a detached recycler view by itself, so it has no child rows;
     * measuring it and laying it out on a 1080 by 1920 box lets getChildAt(0) return the first row
     * to click.
     */
    private static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    @Test
    public void materialImportedFromTheEditorBecomesANewLayer() throws Exception {
        ShellSteps.freshClicks();
        LocalServer.start();
        // These static fields outlive a single test in the same process, so they are set back to 0
        // and false before the tutorial list is built.
        TutorialAdvanceActivity.restoreType = 0;
        TutorialAdvanceActivity.restoreMaterialPage = false;
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("guide", 400, 300));
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("projectId", project.id);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        OkStickersLayout stickers = editor.findViewById(R.id.okStickersLayout);
        // The new project holds only its picture, so the canvas is ready once the sticker layout
        // has one child; the later count of 2 is measured against this.
        assertTrue(ToolScreens.until(() -> stickers.getChildCount() == 1));

        ToolScreens.click(editor.findViewById(R.id.ivHelp));
        Intent list = shadowOf(editor).getNextStartedActivity();
        assertEquals(TutorialAdvanceActivity.class.getName(), list.getComponent().getClassName());
        TutorialAdvanceActivity tutorials = Robolectric.buildActivity(TutorialAdvanceActivity.class, list).setup().get();
        ToolScreens.click(laidOut(tutorials.findViewById(R.id.rvList)).getChildAt(0));
        Intent guideIntent = shadowOf(tutorials).getNextStartedActivity();
        assertTrue(guideIntent.getBooleanExtra("fromEdit", false));
        TutorialAdvance tutorial = (TutorialAdvance) guideIntent.getSerializableExtra("tutorialAdvance");
        TutorialAdvance.Material material = tutorial.materials.get(0);
        // Deleting the material's file means the import must download it, and the later width and
        // pixel comparison then checks the downloaded copy against the layer.
        new File(material.getFilePath()).delete();

        GuideAdvanceActivity guide = Robolectric.buildActivity(GuideAdvanceActivity.class, guideIntent).setup().get();
        ToolScreens.click(guide.findViewById(R.id.btnMaterials));
        ShadowActivity.IntentForResult started = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(GuideMaterialActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(8002, started.requestCode);
        GuideMaterialActivity page = Robolectric.buildActivity(GuideMaterialActivity.class, started.intent).setup().get();
        ToolScreens.click(laidOut(page.findViewById(R.id.rvMaterials)).getChildAt(0).findViewById(R.id.tvImport));

        // the downloaded material is the project's new top layer, shown on the canvas
        assertTrue(ShellSteps.until(() -> project.layers.size() == 2));
        assertEquals(2, stickers.getChildCount());
        Bitmap file = BitmapFactory.decodeFile(material.getFilePath());
        // Index 1 is the layer added above the original picture; matching its width and centre
        // pixel to the downloaded file shows the layer's image came from that file.
        Bitmap layer = BitmapFactory.decodeFile(project.layers.get(1).getImagePath(project.id));
        assertEquals(file.getWidth(), layer.getWidth());
        assertEquals(file.getPixel(file.getWidth() / 2, file.getHeight() / 2), layer.getPixel(layer.getWidth() / 2, layer.getHeight() / 2));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // "Do it" from the editor adds the tutorial's materials too and marks them imported
        GuideAdvanceActivity again = Robolectric.buildActivity(GuideAdvanceActivity.class, guideIntent).setup().get();
        ToolScreens.click(again.findViewById(R.id.btnDo));
        // After the first import the project has 2 layers, so "Do it" is expected to add one more
        // for each of the tutorial's materials.
        assertTrue(ShellSteps.until(() -> project.layers.size() == 2 + tutorial.materials.size()));
        assertTrue(project.hasImported.get(tutorial.name));
        assertTrue(again.isFinishing());
    }
}
