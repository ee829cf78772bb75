package prilaren.com.pack;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the shell-screen tests: running the main looper while worker threads finish. */
public final class ShellSteps {
    private ShellSteps() {
    }

    /**
     * ButterKnife drops a click while an earlier one's re-enable is still queued on the main looper;
     * a looper reset between tests (or a test that stopped midway) can leave that pending for good.
     */
    public static void freshClicks() throws Exception {
        java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** The app's config once the one start-up fetch (from the local server, when it runs) has had time to land. */
    public static prilaren.com.pack.bean.Config settledConfig() throws InterruptedException {
        prilaren.com.pack.manager.ConfigManager.getInstance().getConfig();
        Thread.sleep(500);
        return prilaren.com.pack.manager.ConfigManager.getInstance().getConfig();
    }

    /** Runs the main looper (and its clock) in 50 ms steps until done holds or 10 s of wall time pass. */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }
}
