package prilaren.com.pack.ad.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import localserver.LocalServer;
import prilaren.com.pack.Async;
import prilaren.com.pack.manager.PathManager;

/** Push registration (J91), as MainActivity.onResume starts it once notifications are allowed. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @Test
    public void theTokenIsSignedThenTheFeatureMessagesAreScheduled() throws Exception {
        LocalServer.start();
        String token = FirebaseMessaging.getInstance().getToken().getResult();

        FirebaseMessageManager.setScheduleState(1);
        FirebaseMessageManager.init();

        File saved = new File(PathManager.getInstance().getConfigDir() + "config/cfg_user_notification.json");
        assertTrue(Async.until(() -> FirebaseMessageManager.getScheduleState() == 2 && saved.isFile()));
        assertTrue(LocalServer.pushTokens.containsKey(token));
        assertEquals(token, FirebaseMessageManager.getFmToken());
        assertFalse(LocalServer.pushMessages.isEmpty());
    }
}
