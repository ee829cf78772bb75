package prilaren.com.pack.activity.activitylauncher;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import java.util.Random;

/**
 * The support-library counterpart of LauncherFragment: a headless fragment that starts an activity
 * for a result and hands the result to the callback registered under its request code.
 */
public class RouterFragmentV4 extends Fragment {
    private static final SparseArray<ActivityLauncher.ResultCallback> resultCallbacks = new SparseArray<>();
    private static final Random random = new Random();

    public static RouterFragmentV4 newInstance() {
        return new RouterFragmentV4();
    }

    public void startForResult(Intent intent, ActivityLauncher.ResultCallback callback) {
        int requestCode;
        int tryCount = 0;
        do {
            // androidx fragments allow only the lower 16 bits for request codes.
            requestCode = random.nextInt(0xFFFF);
            tryCount++;
        } while (resultCallbacks.indexOfKey(requestCode) >= 0 && tryCount < 10);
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
        setRetainInstance(true);
    }
}
