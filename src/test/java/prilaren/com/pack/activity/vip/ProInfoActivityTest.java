/*
 * Drives Settings' Pro-info tap, captures the intent it starts, builds ProInfoActivity from that
 * same intent and reads the state label twice, before and after a trial starts. Only a pause and
 * resume separates the two reads, so the page has to re-read the VIP state on resume.
 */
package prilaren.com.pack.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.activity.SettingActivity;
import prilaren.com.pack.billing.BillingManager;

/** Pro info (J19): Settings' Pro-info item opens the page, which shows the user's VIP state as it is now. */
@RunWith(RobolectricTestRunner.class)
public class ProInfoActivityTest {

    @Test
    public void showsTheVipStateOfTheUser() throws Exception {
        ShellSteps.freshClicks();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tabProInfo).performClick();
        // Idling the main looper lets any work the click posted run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProInfoActivity.class.getName(), intent.getComponent().getClassName());

        // The page is built from the captured intent, so it sees exactly the extras Settings sent.
        ActivityController<ProInfoActivity> page = Robolectric.buildActivity(ProInfoActivity.class, intent).setup();
        TextView state = page.get().findViewById(R.id.tvProState);
        assertEquals(settings.getString(R.string.pro_info_free), state.getText().toString());

        BillingManager.startFreeTrial(7);
        // Pause then resume, with no recreate, keeps the same TextView, so the second assertion
        // shows that resume refreshed its text.
        page.pause().resume();
        assertEquals(settings.getString(R.string.pro_info_vip), state.getText().toString());
    }
}
