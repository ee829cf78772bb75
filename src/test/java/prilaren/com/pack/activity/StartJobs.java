package prilaren.com.pack.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import prilaren.com.pack.Async;

/** What the start-path tests share: the permission state and waiting for the next screen. */
final class StartJobs {

    private StartJobs() {
    }

    /** Grants every permission the manifest asks for, as a user who allowed them all. */
    static void grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (requested != null) {
            shadowOf(app).grantPermissions(requested);
        }
    }

    /** The next screen the activity starts, waiting for the app's worker threads; null if none comes. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        Async.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static String screen(Intent intent) {
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
