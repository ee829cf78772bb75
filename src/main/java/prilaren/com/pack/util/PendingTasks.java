package prilaren.com.pack.util;

/** Tasks posted to the main looper at start-up. */
public class PendingTasks {

    /** Keeps the main looper running through CrashHandler's catch. */
    public static final Runnable mainLooperTask = CrashHandler::loopMainLooper;
}
