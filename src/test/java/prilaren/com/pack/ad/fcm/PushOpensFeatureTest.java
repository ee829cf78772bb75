package prilaren.com.pack.ad.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.activity.MainActivity;
import prilaren.com.pack.activity.SplashActivity;
import prilaren.com.pack.dialog.FeatureMessageDialog;
import prilaren.com.pack.dialog.FeatureStickersDialog;

/**
 * Push opens a feature (J92): a data message with "params" posts a notification that opens the
 * splash with those params; the home screen they lead to shows the feature's message dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PushOpensFeatureTest {

    @Test
    public void notificationLeadsToTheFeatureDialog() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("params", "Stickers_basic"),
                new RemoteMessage.Notification("New stickers", "Try them")));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(0);
        Intent splash = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("Stickers_basic", splash.getStringExtra("params"));

        // the splash hands "params" on to the home screen
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("params", splash.getStringExtra("params"));
        Robolectric.buildActivity(MainActivity.class, home).setup();
        assertTrue(ShellSteps.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof FeatureStickersDialog || d instanceof FeatureMessageDialog;
        }));
    }
}
