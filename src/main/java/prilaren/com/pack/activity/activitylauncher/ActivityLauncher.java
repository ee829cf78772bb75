/*
 * Starts an activity for a result and delivers that result to a callback instead of through
 * onActivityResult. The with methods pick a helper fragment by host type: a support
 * FragmentActivity gets a RouterFragmentV4, and a plain Activity gets a LauncherFragment. Each
 * helper is added headlessly under the tag "ActivityLauncher" if it is not already present, and
 * reused otherwise. startForResult then forwards the intent and callback to whichever helper was
 * set.
 */
package prilaren.com.pack.activity.activitylauncher;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class ActivityLauncher {
    private final Context context;
    /**
     * Only one of fragment and routerFragment is set, depending on which constructor ran.
     */
    private LauncherFragment fragment;
    private RouterFragmentV4 routerFragment;

    private ActivityLauncher(Activity activity) {
        this.context = activity;
        this.fragment = getOrAddFragment(activity);
    }

    private ActivityLauncher(FragmentActivity activity) {
        this.context = activity;
        this.routerFragment = getOrAddRouterFragment(activity);
    }

    private LauncherFragment findFragment(Activity activity) {
        return (LauncherFragment) activity.getFragmentManager().findFragmentByTag("ActivityLauncher");
    }

    private RouterFragmentV4 findRouterFragment(FragmentActivity activity) {
        return (RouterFragmentV4) activity.getSupportFragmentManager()
                .findFragmentByTag("ActivityLauncher");
    }

    /**
     * Reuses an existing helper so that repeated with calls on one activity share it.
     * executePendingTransactions runs the add immediately, so the fragment is in place before
     * startForResult uses it.
     */
    private LauncherFragment getOrAddFragment(Activity activity) {

        LauncherFragment launcherFragment = findFragment(activity);
        if (launcherFragment == null) {
            launcherFragment = LauncherFragment.newInstance();
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .add(launcherFragment, "ActivityLauncher")
                    .commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return launcherFragment;
    }

    private RouterFragmentV4 getOrAddRouterFragment(FragmentActivity activity) {

        RouterFragmentV4 router = findRouterFragment(activity);
        if (router == null) {
            router = RouterFragmentV4.newInstance();
            androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .add(router, "ActivityLauncher")
                    .commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return router;
    }

    /**
     * Chosen when the argument's static type is Activity. A FragmentActivity-typed argument
     * resolves to the more specific overload below.
     */
    public static ActivityLauncher with(Activity activity) {
        return new ActivityLauncher(activity);
    }

    public static ActivityLauncher with(FragmentActivity activity) {
        return new ActivityLauncher(activity);
    }

    /**
     * androidx Fragment.getActivity returns a FragmentActivity, so this call goes to the support
     * overload.
     */
    public static ActivityLauncher with(Fragment fragment) {
        return with(fragment.getActivity());
    }

    public void startForResult(Intent intent, ResultCallback callback) {
        if (routerFragment != null) {
            routerFragment.startForResult(intent, callback);
        } else if (fragment != null) {
            fragment.startForResult(intent, callback);
        } else {
            throw new RuntimeException("please do init first!");
        }
    }

    public interface ResultCallback {
        void onResult(int resultCode, Intent data);
    }
}
