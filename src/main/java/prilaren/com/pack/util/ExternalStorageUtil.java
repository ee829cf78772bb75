/*
 * Reports whether scoped storage applies: false below Android 10, otherwise the inverse of the
 * legacy-storage flag, which is read once and then cached.
 */
package prilaren.com.pack.util;

import android.os.Build;
import android.os.Environment;

public class ExternalStorageUtil {

    private static boolean legacyStorage;
    private static boolean legacyChecked;

    public static boolean isScopedStorageEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!legacyChecked) {
                legacyStorage = Environment.isExternalStorageLegacy();
                legacyChecked = true;
            }
            return !legacyStorage;
        }
        return false;
    }

}
