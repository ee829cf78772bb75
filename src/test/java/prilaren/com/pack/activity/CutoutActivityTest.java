/*
 * Drives the scissors cutout screen end to end under Robolectric: a test picture is put in the
 * shared PathHistoryHelper, an outline is traced over the image with synthetic touches, and undo
 * and redo are checked through the Done button's selected state. Done must finish the activity
 * with RESULT_OK and leave the cut bitmap in the helper's resultBitmap. The private touch helper
 * feeds every gesture step and lets the main looper run after each one.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilaren.com.pack.helper.PathHistoryHelper;
import prilaren.com.pack.util.PermissionHelper;

/** Scissors cutout (J44): an outline drawn round the middle over the picture, undone and redone; Done hands back the picture cut to it. */
@RunWith(RobolectricTestRunner.class)
public class CutoutActivityTest {

    /**
     * Sends one single-pointer event at the current uptime straight to the view, then waits 20 ms
     * so posted work from that event runs before the next one.
     */
    private static void touch(View v, int action, float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event comes from the MotionEvent pool, so it goes back to the pool once dispatched.
        e.recycle();
        ToolScreens.settle(20);
    }

    @Test
    public void theOutlineCutsThePicture() throws Exception {
        // the editor hub runs with the photo permissions granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.PERMISSIONS);
        PathHistoryHelper history = PathHistoryHelper.getInstance();
        history.undoStack.clear();  // process-wide; other tests may have used it
        history.redoStack.clear();
        // The activity is built with an empty intent, so the picture reaches it only through the
        // helper.
        history.originBitmap = BitmapFactory.decodeFile(ToolScreens.picture("cutout", 400, 300));
        CutoutActivity activity = Robolectric.buildActivity(CutoutActivity.class, new Intent()).setup().get();
        ToolScreens.settle(1000);

        View image = activity.findViewById(R.id.imageView), select = activity.findViewById(R.id.touchSelectView);
        int[] a = new int[2], b = new int[2];
        image.getLocationOnScreen(a);
        select.getLocationOnScreen(b);
        // Subtracting the touch view's screen position from the image's turns image bounds into
        // the touch view's local coordinates; for example, an image at the touch view's origin and
        // 320 wide gives l = 80 and r = 240.
        float l = a[0] - b[0] + image.getWidth() * 0.25f, r = a[0] - b[0] + image.getWidth() * 0.75f;
        float t = a[1] - b[1] + image.getHeight() * 0.25f, btm = a[1] - b[1] + image.getHeight() * 0.75f;
        touch(select, MotionEvent.ACTION_DOWN, l, t);
        // The last side stops one pixel below the starting point instead of landing on it.
        float[][] corners = {{r, t}, {r, btm}, {l, btm}, {l, t + 1}};
        float x = l, y = t;
        for (float[] c : corners) {
            // Each side is split into eight moves; at i = 8 the point lands exactly on the corner,
            // which then becomes the start of the next side.
            for (int i = 1; i <= 8; i++) touch(select, MotionEvent.ACTION_MOVE, x + (c[0] - x) * i / 8, y + (c[1] - y) * i / 8);
            x = c[0];
            y = c[1];
        }
        touch(select, MotionEvent.ACTION_UP, x, y);
        // the picture shows round the outline (the scissors hint plays below, not over it)
        Bitmap shown = FaceScreens.draw(activity.findViewById(R.id.tabContent));
        // One eighth of the way across lies outside the outline, so the red picture must still
        // show there.
        assertEquals(Color.RED, shown.getPixel(image.getLeft() + image.getWidth() / 8, image.getTop() + image.getHeight() / 2));
        View done = activity.findViewById(R.id.ivDone);
        android.graphics.Rect seen = new android.graphics.Rect();   // Done shows whole in the window, in the row under the picture
        assertTrue(done.getLocalVisibleRect(seen) && seen.height() == done.getHeight());
        assertTrue(done.isSelected());
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertFalse(done.isSelected());
        ToolScreens.click(activity.findViewById(R.id.ivRedo));
        assertTrue(done.isSelected());

        ToolScreens.click(done);
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap cut = history.resultBitmap;
        assertNotNull(cut);
        // The cut bitmap takes the image view's size, not the picture's 400 px width.
        assertEquals(image.getWidth(), cut.getWidth());
        // inside the outline: the picture (its green middle); outside: nothing
        assertEquals(Color.GREEN, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
        assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() - 3, cut.getHeight() - 3)));
    }
}
