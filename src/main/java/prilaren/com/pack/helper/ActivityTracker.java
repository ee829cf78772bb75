/*
 * Keeps one process-wide registry of activities. Each entry is held through a weak reference, so
 * tracking does not keep an activity alive. A separate weak pointer holds the current activity.
 * track appends to the list and removeActivity drops one matching entry, but neither touches the
 * current pointer; only setCurrentActivity changes it.
 */
package prilaren.com.pack.helper;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityTracker {

    private final List<WeakReference<Activity>> activities =
            Collections.synchronizedList(new ArrayList<>());
    @Nullable
    private WeakReference<Activity> currentActivity;

    private final static ActivityTracker instance = new ActivityTracker();

    private ActivityTracker() {}

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void track(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public List<WeakReference<Activity>> getActivities() {
        return activities;
    }

    /**
     * Scans from the newest entry backwards and removes just the first match, compared by
     * identity. An activity tracked twice needs two calls to be removed fully.
     */
    public void removeActivity(Activity activity){
        int i = activities.size() - 1;
        for (; i >= 0; i--) {
            if (activities.get(i).get() == activity) {
                activities.remove(i);
                return;
            }
        }
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
