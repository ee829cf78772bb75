package prilaren.com.pack;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the data and network tests: waiting on worker threads, fresh singletons, a picture. */
public final class Async {
    private Async() {
    }

    /** Runs the main looper until done holds or 20 s pass; worker and OkHttp threads run meanwhile. */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper for about ms while worker threads go on. */
    public static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Drops a singleton the app keeps in a static field, so the next use starts as a fresh process would. */
    public static void fresh(Class<?> type, String field) throws Exception {
        swap(type, field, null);
    }

    /**
     * Puts value in place of a
     * singleton the app keeps in a static field; returns the one it replaced, for putting back.
     */
    public static Object swap(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, value);
        return old;
    }

    /** w x h picture, one colour, with a square of another in the middle. */
    public static Bitmap picture(int w, int h, int back, int square) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(back);
        for (int y = h / 4; y < h * 3 / 4; y++) {
            for (int x = w / 4; x < w * 3 / 4; x++) b.setPixel(x, y, square);
        }
        return b;
    }
}
