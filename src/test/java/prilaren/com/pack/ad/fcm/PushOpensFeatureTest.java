package prilaren.com.pack.ad.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cerdillac.phototoom.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import localserver.LocalServer;
import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.activity.FeaturesActivity;
import prilaren.com.pack.activity.MainActivity;
import prilaren.com.pack.activity.SplashActivity;
import prilaren.com.pack.activity.StickerStoreActivity;
import prilaren.com.pack.bean.feature.Feature;
import prilaren.com.pack.dialog.FeatureMessageDialog;
import prilaren.com.pack.dialog.FeatureStickersDialog;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.view.StickerGroupDetailLayout;

/**
 * Push opens a feature (J92): a data message with "params" posts a notification that opens the
 * splash with those params; the home screen they lead to shows the feature's message dialog, whose
 * Try opens the sticker pack or the feature.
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
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(ShellSteps.until(() -> ShadowDialog.getLatestDialog() instanceof FeatureStickersDialog));

        // Try opens the store on the pack the message names
        while (shadowOf(main).getNextStartedActivity() != null) {
            // start-up screens are not part of this job
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTry).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        StickerStoreActivity page = Robolectric.buildActivity(StickerStoreActivity.class, store).setup().get();
        assertTrue(ShellSteps.until(() -> page.rootView.getChildAt(page.rootView.getChildCount() - 1) instanceof StickerGroupDetailLayout));
        StickerGroupDetailLayout detail = (StickerGroupDetailLayout) page.rootView.getChildAt(page.rootView.getChildCount() - 1);
        assertEquals(StickerHelper.instance.findGroupByFeatureName("Stickers_basic"), detail.group);
    }

    /** Each feature message the server sends names a feature of the app's config: its Try opens that feature. */
    @Test
    public void aServedFeatureMessageOpensItsFeature() throws Exception {
        LocalServer.start();
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("params", "Warm_Filter");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(ShellSteps.until(() -> ShadowDialog.getLatestDialog() instanceof FeatureMessageDialog));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // start-up screens are not part of this job
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTry).performClick();
        Intent feature = shadowOf(main).getNextStartedActivity();
        assertEquals(FeaturesActivity.class.getName(), feature.getComponent().getClassName());
        assertEquals("Warm_Filter", ((Feature) feature.getSerializableExtra("feature")).name);
    }

    /** A second push before the first is tapped: its notification opens the app with the second push's params. */
    @Test
    public void aLaterPushOpensWithItsOwnParams() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("params", "Stickers_basic"),
                new RemoteMessage.Notification("New stickers", "Try them")));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("params", "Warm_Filter"),
                new RemoteMessage.Notification("New filter", "Try it")));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent splash = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("Warm_Filter", splash.getStringExtra("params"));
    }
}
