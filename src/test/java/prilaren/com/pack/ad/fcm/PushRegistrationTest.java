package prilaren.com.pack.ad.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;
import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.activity.MainActivity;
import prilaren.com.pack.util.PrefsManager;

/**
 * Push registration (J91): with notifications allowed, the home screen's resume registers the push
 * token with the push server (local server) and then the feature messages; both are kept in prefs.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @Test
    public void tokenAndFeatureMessagesReachThePushServer() throws Exception {
        LocalServer.start();
        PrefsManager.getInstance().getPrefs().putString("FIREBASE_MESSAGE_TOKEN", null);
        FirebaseMessageManager.setScheduleState(0);
        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(ShellSteps.until(() -> FirebaseMessageManager.getFmToken() != null));
        String token = FirebaseMessageManager.getFmToken();
        assertTrue(LocalServer.pushTokens.containsKey(token));
        assertTrue(ShellSteps.until(() -> FirebaseMessageManager.getScheduleState() == 2));
        assertTrue(LocalServer.requests.contains("POST /picskitapps/custom/msg/send"));
        assertTrue(LocalServer.pushMessages.stream().anyMatch(m -> m.toString().contains("Stickers")));
        assertEquals(2, FirebaseMessageManager.getScheduleState());
    }
}
