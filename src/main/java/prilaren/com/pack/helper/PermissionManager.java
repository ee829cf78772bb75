package prilaren.com.pack.helper;

import android.app.Activity;

import prilaren.com.pack.util.PermissionHelper;

/** Checks the app's storage/media permissions for the editors, answering granted or denied. */
public class PermissionManager {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    private static final PermissionManager instance = new PermissionManager();

    public static PermissionManager getInstance() {
        return instance;
    }

    public void check(Activity activity, PermissionCallback callback) {
        if (new PermissionHelper(activity).hasPermissions(PermissionHelper.PERMISSIONS, false)) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /** Answers at once when granted; otherwise asks the system and answers denied for now. */
    public void request(Activity activity, PermissionCallback callback) {
        PermissionHelper helper = new PermissionHelper(activity);
        if (helper.hasPermissions(PermissionHelper.PERMISSIONS, false)) {
            callback.onGranted();
        } else {
            helper.requestPermissions(PermissionHelper.PERMISSIONS);
            callback.onDenied();
        }
    }
}
