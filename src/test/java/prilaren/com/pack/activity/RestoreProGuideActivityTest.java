/*
 * Checks that the VIP page's restore button starts RestoreProGuideActivity, then builds the guide
 * from that captured intent and checks that its back arrow finishes it.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.activity.vip.VipActivity;

/** Restore purchases guide (J21): the VIP page's restore button opens the guide, whose back arrow closes it. */
@RunWith(RobolectricTestRunner.class)
public class RestoreProGuideActivityTest {

    @Test
    public void vipPageOpensTheRestoreGuide() throws Exception {
        ShellSteps.freshClicks();
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        ToolScreens.click(vip.findViewById(R.id.btnRestorePro));
        Intent intent = shadowOf(vip).getNextStartedActivity();
        assertEquals(RestoreProGuideActivity.class.getName(), intent.getComponent().getClassName());

        // Building from the captured intent gives the guide the extras the VIP page sent.
        RestoreProGuideActivity guide = Robolectric.buildActivity(RestoreProGuideActivity.class, intent).setup().get();
        ToolScreens.click(guide.findViewById(R.id.ivBack));
        assertTrue(guide.isFinishing());
    }
}
