package prilaren.com.pack.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import butterknife.internal.DebouncingOnClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Shared steps of the tool-screen tests: a picture on disk, and waiting for the screens' worker threads. */
final class ToolScreens {
    private ToolScreens() {
    }

    /** w x h picture: left half red, right half blue, a green square in the middle; saved as PNG. */
    static String picture(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(0, 0, w / 2f, h, p);
        p.setColor(Color.BLUE);
        c.drawRect(w / 2f, 0, w, h, p);
        p.setColor(Color.GREEN);
        c.drawRect(w * 3 / 8f, h * 3 / 8f, w * 5 / 8f, h * 5 / 8f, p);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** A project made from picture(name, 400, 300) opened in the editor: the tool is tapped, the Intent it starts returned. */
    static android.content.Intent fromEditor(String name, int toolId) throws Exception {
        return fromEditor(name, toolId, 400, 300);
    }

    /** The same from a w x h picture (a tall one gives the editor's canvas a size other than the tool's picture). */
    static android.content.Intent fromEditor(String name, int toolId, int w, int h) throws Exception {
        EditActivity editor = editor(prilaren.com.pack.manager.DataManager2.getInstance().createImageProject(picture(name, w, h)));
        click(editor.findViewById(toolId));
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    /** w x h picture whose rows differ: top half yellow, bottom half magenta, a cyan disc (radius h / 8) in the middle. */
    static String rows(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        c.drawColor(Color.YELLOW);
        p.setColor(Color.MAGENTA);
        c.drawRect(0, h / 2f, w, h, p);
        p.setColor(Color.CYAN);
        c.drawCircle(w / 2f, h / 2f, h / 8f, p);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** The editor opened on a project, its layers shown. */
    static EditActivity editor(prilaren.com.pack.bean.Project project) throws InterruptedException {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("projectId", project.id);
        EditActivity editor = org.robolectric.Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        View stickers = editor.findViewById(com.cerdillac.phototoom.R.id.okStickersLayout);
        org.junit.Assert.assertTrue(until(() -> ((android.view.ViewGroup) stickers).getChildCount() > 0));
        return editor;
    }

    /** Runs the main looper (and its clock) until done holds or 20 s pass; worker threads run meanwhile. */
    static boolean until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper's clock ahead by ms (posted and delayed work runs), letting workers run too. */
    static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** A tap; the looper then runs, so ButterKnife's one-click-per-frame guard lets the next tap through. */
    /** The erase settings button opens its panel with the two bars stacked under the panel's Done, and Done closes it: the bars sit in the panel. */
    static void settingsPanelHolds(Activity activity, int first, int second) throws InterruptedException {
        View done = activity.findViewById(com.cerdillac.phototoom.R.id.ivSettingDone), a = activity.findViewById(first), b = activity.findViewById(second);
        org.junit.Assert.assertTrue(!a.isShown() && !b.isShown());
        click(activity.findViewById(com.cerdillac.phototoom.R.id.eraseSettingBtn));
        settle(100);
        org.junit.Assert.assertTrue(a.isShown() && b.isShown() && a.getTop() >= done.getBottom() && b.getTop() >= a.getBottom());
        click(done);
        org.junit.Assert.assertTrue(!a.isShown() && !b.isShown());
    }

    static void click(View v) {
        // the guard is process-wide: a tap left pending when an earlier test ended would block every later tap
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A one-finger drag across v from (x0, y0) to (x1, y1), in v's coordinates. */
    static void stroke(View v, float x0, float y0, float x1, float y1) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, action, x0 + (x1 - x0) * i / 10f, y0 + (y1 - y0) * i / 10f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
            settle(50);
        }
    }

    /** Makes a VideoTextureView's surface available, as the window would on a device (its GL thread starts). */
    static void surfaceUp(TextureView v) {
        v.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), Math.max(1, v.getWidth()), Math.max(1, v.getHeight()));
    }

    /** A drawing tool finished with RESULT_OK: its "imagePath" picture, the size of its "rect". */
    static Bitmap trimmedResult(Activity activity) throws InterruptedException {
        org.junit.Assert.assertTrue(finished(activity));
        org.junit.Assert.assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        android.content.Intent result = shadowOf(activity).getResultIntent();
        prilaren.com.pack.util.LayoutUtils.CropRect rect = (prilaren.com.pack.util.LayoutUtils.CropRect) result.getSerializableExtra("rect");
        Bitmap out = android.graphics.BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        org.junit.Assert.assertNotNull(out);
        org.junit.Assert.assertEquals(rect.wInt(), out.getWidth());
        org.junit.Assert.assertEquals(rect.hInt(), out.getHeight());
        return out;
    }

    /** An eraser screen's erase stroke is one EraserHelper step, undone and redone by its buttons. */
    static void eraseUndoRedo(Activity activity) throws InterruptedException {
        click(activity.findViewById(com.cerdillac.phototoom.R.id.eraseBtn));
        View touch = activity.findViewById(com.cerdillac.phototoom.R.id.touchPointView);
        stroke(touch, touch.getWidth() * 0.3f, touch.getHeight() * 0.5f, touch.getWidth() * 0.7f, touch.getHeight() * 0.5f);
        org.junit.Assert.assertTrue(until(() -> prilaren.com.pack.helper.EraserHelper.INSTANCE.undoStack.size() == 1));
        click(activity.findViewById(com.cerdillac.phototoom.R.id.ivUndo));
        org.junit.Assert.assertEquals(0, prilaren.com.pack.helper.EraserHelper.INSTANCE.undoStack.size());
        click(activity.findViewById(com.cerdillac.phototoom.R.id.ivRedo));
        org.junit.Assert.assertEquals(1, prilaren.com.pack.helper.EraserHelper.INSTANCE.undoStack.size());
    }

    static boolean finished(Activity a) throws InterruptedException {
        return until(a::isFinishing);
    }

    /** A copy of each bitmap uploaded while {@link Upload} is on, by the texture it went into. */
    static final Map<Integer, Bitmap> textures = new ConcurrentHashMap<>();
    private static final ThreadLocal<Integer> bound = ThreadLocal.withInitial(() -> 0);

    /**
     * The GL device where a test needs its read-backs (blank otherwise): they show opaque black strokes down
     * columns 20-30 % and 70-80 %, the same when flipped or turned. Bound textures are kept per thread.
     */
    @Implements(GLES20.class)
    public static class Gl extends ShadowGLES20 {
        /** While set, read-backs are opaque black all over, as a removal mask no stroke reached. */
        static volatile boolean untouched;

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            bound.set(texture);
        }

        @Implementation
        protected static void glReadPixels(int x, int y, int w, int h, int format, int type, Buffer pixels) {
            for (int i = 0; i < w * h; i++) {
                int off = Math.abs(i % w * 10 - w * 5);   // 10 x the distance from the middle column
                ((ByteBuffer) pixels).putInt(i * 4, untouched || off >= w * 2 && off < w * 3 ? 0x000000FF : 0);
            }
        }
    }

    /** Texture uploads, kept in {@link #textures}. */
    @Implements(GLUtils.class)
    public static class Upload {
        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            textures.put(bound.get(), bitmap.copy(Bitmap.Config.ARGB_8888, false));
        }
    }
}
