/*
 * Headless platform fragment that launches an activity for a result under a random request code.
 * When the result arrives, it calls the matching stored callback and then removes it.
 */
package prilaren.com.pack.activity.activitylauncher;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.Random;

public class LauncherFragment extends Fragment {
    /**
     * Static so that callbacks outlive any single fragment instance. Entries are keyed by request
     * code.
     */
    private static final SparseArray<ActivityLauncher.ResultCallback> resultCallbacks =
            new SparseArray<>();
    private static final Random random = new Random();

    /**
     * Draws codes from 0 to 65534 and redraws when a code is already in use, but stops after ten
     * draws and returns the last one.
     */
    private int generateRequestCode() {
        int requestCode;
        int tryCount = 0;
        do {
            requestCode = random.nextInt(0xFFFF);
            tryCount++;
        } while (resultCallbacks.indexOfKey(requestCode) >= 0 && tryCount < 10);

        return requestCode;
    }

    public static LauncherFragment newInstance() {
        return new LauncherFragment();
    }

    public void startForResult(Intent intent, ActivityLauncher.ResultCallback callback) {
        int requestCode = generateRequestCode();
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityLauncher.ResultCallback callback = resultCallbacks.get(requestCode);
        resultCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onResult(resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes.
        setRetainInstance(true);
    }
}
