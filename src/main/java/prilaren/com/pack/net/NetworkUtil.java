/*
 * Reports whether the device has an active network that is connected, and returns false when there
 * is no active network at all.
 */
package prilaren.com.pack.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import prilaren.com.pack.MyApplication;

public class NetworkUtil {

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
