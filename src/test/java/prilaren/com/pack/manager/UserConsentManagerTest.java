package prilaren.com.pack.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.activity.MainActivity;
import prilaren.com.pack.activity.SettingActivity;

/**
 * Consent (J95): the home screen asks the consent service (UMP stand-in: no consent required), so
 * nothing is asked and Settings hides its privacy-options item.
 */
@RunWith(RobolectricTestRunner.class)
public class UserConsentManagerTest {

    @Test
    public void consentNotRequiredHidesThePrivacyOptions() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShellSteps.until(() -> true);
        assertFalse(UserConsentManager.getInstance().isConsentRequired());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.tabPrivacyOpt).getVisibility());
    }
}
