/*
 * Checks that opening the guide screen for the first configured tutorial downloads its first image
 * page from the local server and shows it. The cached page file is deleted first, so the screen
 * has to fetch it. The test then waits for the file to gain bytes and for the image view to turn
 * visible. Finally it checks the view's height and that the server logged a request for that
 * file's path.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.LocalServer;
import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.bean.Tutorial;
import prilaren.com.pack.manager.ConfigManager;

/** Tutorial pages (J33): a tool's help opens the guide, which downloads its page from the CDN (local server) and shows it. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void guidePageIsDownloadedAndShown() throws Exception {
        ShellSteps.freshClicks();
        LocalServer.start();
        Tutorial tutorial = ConfigManager.getInstance().getTutorials().get(0);
        Tutorial.Guide guide = tutorial.guides.get(0);
        assertEquals(Tutorial.Type.IMAGE, guide.type);
        // Deleting the cached file forces a fresh download; a file left by an earlier run would
        // otherwise pass the length check without any request.
        new File(guide.getFilePath()).delete();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)
                .putExtra("tutorial", tutorial).putExtra("fromEdit", true);
        GuideActivity page = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        assertTrue(ShellSteps.until(() -> new File(guide.getFilePath()).length() > 0));
        View image = page.findViewById(R.id.image_view);
        assertTrue(ShellSteps.until(() -> image.getVisibility() == View.VISIBLE));
        ToolScreens.settle(300);
        assertTrue(image.getHeight() > 200);  // the picture fills the page above its name and tips
        assertTrue(LocalServer.requests.contains("GET /tutorials/" + guide.fileName));
    }
}
