package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import localserver.LocalServer;
import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.bean.TutorialAdvance;
import prilaren.com.pack.event.ChoseGuideMaterialEvent;
import prilaren.com.pack.manager.ConfigManager;

/** Tutorial materials (J35): the guide's "Materials" page (request 8002); importing a material downloads it and hands its file back to the editor. */
@RunWith(RobolectricTestRunner.class)
public class GuideMaterialActivityTest {

    public static class Chosen {
        volatile String path;

        @Subscribe
        public void on(ChoseGuideMaterialEvent e) {
            path = e.filePath;
        }
    }

    @Test
    public void importedMaterialIsDownloadedAndHandedBack() throws Exception {
        ShellSteps.freshClicks();
        LocalServer.start();
        TutorialAdvanceActivity.restoreMaterialPage = false;
        TutorialAdvance tutorial = ConfigManager.getInstance().getTutorialAdvances().get(0);
        TutorialAdvance.Material material = tutorial.materials.get(0);
        new File(material.getFilePath()).delete();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideAdvanceActivity.class)
                .putExtra("tutorialAdvance", tutorial).putExtra("fromEdit", true);
        GuideAdvanceActivity guide = Robolectric.buildActivity(GuideAdvanceActivity.class, intent).setup().get();
        ToolScreens.click(guide.findViewById(R.id.btnMaterials));
        ShadowActivity.IntentForResult started = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(GuideMaterialActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(8002, started.requestCode);

        GuideMaterialActivity page = Robolectric.buildActivity(GuideMaterialActivity.class, started.intent).setup().get();
        RecyclerView rv = page.findViewById(R.id.rvMaterials);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        Chosen chosen = new Chosen();
        EventBus.getDefault().register(chosen);
        try {
            ToolScreens.click(rv.getChildAt(0).findViewById(R.id.tvImport));
            assertTrue(ShellSteps.until(() -> chosen.path != null));
            assertEquals(material.getFilePath(), chosen.path);
            assertTrue(new File(chosen.path).length() > 0);
            assertTrue(page.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        } finally {
            EventBus.getDefault().unregister(chosen);
        }
    }
}
