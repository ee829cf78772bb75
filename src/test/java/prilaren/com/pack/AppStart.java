package prilaren.com.pack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import localserver.LocalServer;
import prilaren.com.pack.activity.SplashActivity;

/**
 * The start command (README): boots the application from the manifest, launches the launcher
 * activity the way the launcher icon does, grants the permissions the app asks for, follows each
 * screen to the next one it opens (tapping through the first-run guide), then prints which activity
 * shows and writes a PNG of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** The app's servers are the local replacement server (the app.server.url setting). */
    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @Test
    public void start() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        for (int step = 0; step < 10; step++) {
            Intent next = settle(activity);
            if (next == null && activity.getClass().getSimpleName().equals("SplashGuideActivity")) {
                View button = activity.findViewById(activity.getResources().getIdentifier(
                        "tvNext", "id", activity.getPackageName()));
                for (int i = 0; i < 5 && next == null; i++) {
                    button.performClick();
                    next = settle(activity);
                }
            }
            if (next == null) break;
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("Opened: " + cls.getName());
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        settle(activity);
        System.out.println("Showing: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screen: " + out.getAbsolutePath());
    }

    /** Lets the main looper and the app's background work run for a while; returns the next screen. */
    private static Intent settle(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}
