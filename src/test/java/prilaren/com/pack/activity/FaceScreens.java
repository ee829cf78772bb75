package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.welnolix.perfectme.activity.edit.AbsActivity;
import com.welnolix.perfectme.activity.edit.TattooActivity;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.data.EditManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import prilaren.com.pack.util.BitmapUtil;

/** Steps shared by the face and body screen tests: the editor's hand-over and a user's touches. */
final class FaceScreens {
    private FaceScreens() {
    }

    /**
     * A w x h picture (see ToolScreens.picture) handed over as EditActivity does before it starts a
     * face or body screen: EditManager's original, detect and current bitmaps are its decode, the sticker
     * data is loaded for Abs and Tattoo, Abs gets type 2, and the intent carries the path and size.
     */
    static Intent handOver(Class<? extends Activity> screen, String name, int w, int h) throws Exception {
        return handOverFile(screen, ToolScreens.picture(name, w, h), w, h);
    }

    /** The same hand-over for the picture at path. */
    static Intent handOverFile(Class<? extends Activity> screen, String path, int w, int h) throws Exception {
        Bitmap bitmap = BitmapUtil.decodeFile(path);
        EditManager.getInstance().setOrigBitmap(bitmap);
        EditManager.getInstance().setDetectBitmap(bitmap);
        EditManager.getInstance().setCurBitmap(bitmap);
        if (screen == AbsActivity.class || screen == TattooActivity.class) {
            DataManager.getInstance().init(RuntimeEnvironment.getApplication());
            DataManager.getInstance().loadTrialStatus();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("imagePath", path).putExtra("imageWidth", w).putExtra("imageHeight", h);
        if (screen == AbsActivity.class) {
            intent.putExtra("type", 2);
        }
        return intent;
    }

    /** Starts the screen and gives its window the focus, as the device does once it is shown. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
        ToolScreens.settle(100);
        return activity;
    }

    /** A w x h skin-toned picture (lighter left half), saved as PNG: blending shows on it. */
    static String skin(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        android.graphics.Paint p = new android.graphics.Paint();
        p.setColor(android.graphics.Color.rgb(210, 160, 130));
        c.drawRect(0, 0, w / 2f, h, p);
        p.setColor(android.graphics.Color.rgb(190, 140, 110));
        c.drawRect(w / 2f, 0, w, h, p);
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Draws v once (views that work out values while drawing need a frame). */
    static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Each label's text reads on what is drawn behind it (contrast at least 3:1; the window is white). */
    static boolean readable(android.widget.TextView... labels) {
        for (android.widget.TextView l : labels) {
            int ground = ColorUtils.compositeColors(draw((View) l.getParent()).getPixel(l.getLeft() + 1, l.getTop() + 1), Color.WHITE);
            if (ColorUtils.calculateContrast(l.getCurrentTextColor(), ground) < 3) return false;
        }
        return true;
    }

    /** v shows whole in the window, not cut off below the panel's visible part. */
    static boolean whole(View v) {
        android.graphics.Rect r = new android.graphics.Rect();
        return v.getLocalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight();
    }

    /** Each view shows whole in the window. */
    static boolean wholeIn(Activity activity, int... ids) {
        for (int id : ids) if (!whole(activity.findViewById(id))) return false;
        return true;
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A drag of a MySeekBar's thumb from the middle to fraction f of its width, drawn as on screen. */
    static void slide(View bar, float f) throws InterruptedException {
        float y = bar.getHeight() / 2f;
        draw(bar);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
        for (int i = 1; i <= 5; i++) {
            touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * (0.5f + (f - 0.5f) * i / 5f), y);
            draw(bar);
        }
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * f, y);
        draw(bar);
        ToolScreens.settle(300);
    }

    /** A tap at (x, y) in v's coordinates. */
    static void tap(View v, float x, float y) throws InterruptedException {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        ToolScreens.settle(100);
    }
}
