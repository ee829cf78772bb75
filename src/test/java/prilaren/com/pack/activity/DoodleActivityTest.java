package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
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

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.manager.DataManager2;

/** Doodle (J55): a stroke, undo and redo, Done returns the drawing trimmed to its bounds with the rect. */
@RunWith(RobolectricTestRunner.class)
public class DoodleActivityTest {

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aStrokeIsReturnedTrimmedToItsBounds() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("doodle", 400, 300));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoodleActivity.class).putExtra("projectId", project.id);
        DoodleActivity activity = Robolectric.buildActivity(DoodleActivity.class, intent).setup().get();
        View doodle = activity.findViewById(R.id.doodleView);
        assertTrue(ToolScreens.until(() -> doodle.getWidth() > 0 && activity.findViewById(R.id.ivImage) != null
                && ((android.widget.ImageView) activity.findViewById(R.id.ivImage)).getDrawable() != null));
                assertFalse(activity.findViewById(R.id.tvMovePickHint).isShown());   // the picker hint waits for the picker
        assertFalse(activity.findViewById(R.id.radiusView).isShown());   // the size preview waits in its hidden box over the picture
        ToolScreens.settle(100);

        View touchView = activity.findViewById(R.id.touchMatrixView);
        float y = doodle.getTop() + doodle.getHeight() / 2f;
        float x0 = doodle.getLeft() + doodle.getWidth() * 0.25f, x1 = doodle.getLeft() + doodle.getWidth() * 0.75f;
        touch(touchView, MotionEvent.ACTION_DOWN, x0, y);
        for (int i = 1; i <= 10; i++) touch(touchView, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10f, y);
        touch(touchView, MotionEvent.ACTION_UP, x1, y);
        ToolScreens.settle(100);

        View undo = activity.findViewById(R.id.ivUndo), redo = activity.findViewById(R.id.ivRedo);
        assertTrue(undo.isEnabled());
        ToolScreens.click(undo);
        assertFalse(undo.isEnabled());
        ToolScreens.click(redo);
        assertTrue(undo.isEnabled());

        ToolScreens.click(activity.findViewById(R.id.btnDone));
        Bitmap out = ToolScreens.trimmedResult(activity);
        // a horizontal stroke over half the view: wide and thin, and opaque pen colour in its middle
        assertTrue(out.getWidth() >= doodle.getWidth() / 2 && out.getHeight() < doodle.getHeight() / 4);
        assertEquals(Color.WHITE, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
    }
}
