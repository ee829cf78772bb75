package prilaren.com.pack.analytics;

import android.text.TextUtils;
import android.util.Log;

/**
 * The app's sink for analytics events. The outside analytics service is not part of this build,
 * so the events (a category, an event and an optional label, or one event name) are logged.
 */
public class EventTracker {

    /** The selected main tab (set by MainActivity). */
    public static int eventCount;

    public static void logEvent(String... parts) {
        Log.d("EventTracker", TextUtils.join(" / ", parts));
    }

    public static void logTaggedEvent(String... parts) { logEvent(parts); }

    public static void logCategoryEvent(String... parts) { logEvent(parts); }

    public static void logLabeledEvent(String... parts) { logEvent(parts); }

    public static void logActionEvent(String... parts) { logEvent(parts); }

    public static void event(String... parts) { logEvent(parts); }

    public static void eventWithLabel(String... parts) { logEvent(parts); }

    public static void sendEvent(String... parts) { logEvent(parts); }

    public static void sendCategoryEvent(String... parts) { logEvent(parts); }

    public static void sendSingleEvent(String... parts) { logEvent(parts); }

    public static void trackEvent(String... parts) { logEvent(parts); }

    public static void trackCategoryEvent(String... parts) { logEvent(parts); }
}
