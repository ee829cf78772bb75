package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.cerdillac.phototoom.R;
import com.welnolix.perfectme.activity.gledit.GLReshapeActivity;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.reshape.ReshapeMesh;
import com.welnolix.perfectme.view.gltouch.GLFreezeTouchView;
import com.welnolix.perfectme.view.gltouch.GLReshapeTouchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prilaren.com.pack.activity.vip.VipActivity;

/**
 * Body reshape (J78): a drag warps the mesh, undo/redo step back and forth, a frozen area sends an
 * unpaid user to the paywall, and once cleared Done replaces EditManager's bitmaps and returns the PNG.
 * A freeze stroke after a dropped two-finger gesture is painted on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class GLReshapeActivityTest {

    private static float moved(float[][][] a, float[][][] b) {
        float max = 0;
        for (int i = 0; i < ReshapeMesh.SIZE; i++) {
            for (int j = 0; j < ReshapeMesh.SIZE; j++) {
                max = Math.max(max, Math.abs(a[i][j][0] - b[i][j][0]) + Math.abs(a[i][j][1] - b[i][j][1]));
            }
        }
        return max;
    }

    private static float[][][] copy(float[][][] v) {
        float[][][] c = new float[v.length][][];
        for (int i = 0; i < v.length; i++) {
            c[i] = new float[v[i].length][];
            for (int j = 0; j < v[i].length; j++) c[i][j] = v[i][j].clone();
        }
        return c;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dragUndoRedoFreezeAndDone() throws Exception {
        GLReshapeActivity activity = FaceScreens.open(GLReshapeActivity.class,
                FaceScreens.handOver(GLReshapeActivity.class, "reshape", 300, 400));
        // Cancel, Done, undo, redo and the mode buttons show whole at rest, in freeze mode also its Cancel/Done and tools
        for (int id : new int[]{R.id.btn_cancel, R.id.btn_done, R.id.btn_undo, R.id.btn_redo, R.id.ll_freeze}) assertTrue(FaceScreens.whole(activity.findViewById(id)));
        ToolScreens.surfaceUp(activity.findViewById(R.id.texture_view));
        ToolScreens.settle(500);
        Bitmap source = EditManager.getInstance().getCurBitmap();
        GLReshapeTouchView touch = activity.findViewById(R.id.touch_view);
        float w = touch.getWidth(), h = touch.getHeight();
        float[][][] start = copy(ReshapeMesh.vertices);
        // nothing to undo yet; the freeze undo shows only in freeze mode
        assertEquals(0.5f, activity.findViewById(R.id.btn_undo).getAlpha(), 0f);
        assertFalse(activity.findViewById(R.id.iv_freeze_undo).isShown());
        // the mode buttons show their word, the mode in use selected
        View reshape = activity.findViewById(R.id.ll_reshape);
        assertTrue(reshape.isShown() && reshape instanceof TextView && ((TextView) reshape).getText().length() > 0 && reshape.isSelected());

        // Reshape: drag from the middle to the right
        ToolScreens.stroke(touch, w / 2, h / 2, w / 2 + 60, h / 2);
        float[][][] dragged = copy(ReshapeMesh.vertices);
        assertTrue(moved(start, dragged) > 0.01f);
        assertEquals(1, touch.undoList.size());

        ToolScreens.click(activity.findViewById(R.id.btn_undo));
        assertEquals(0f, moved(start, ReshapeMesh.vertices), 1e-6f);
        ToolScreens.click(activity.findViewById(R.id.btn_redo));
        assertEquals(0f, moved(dragged, ReshapeMesh.vertices), 1e-6f);

        // Freeze: paint an area; Done is then a paid use
        ToolScreens.click(activity.findViewById(R.id.ll_freeze));
        GLFreezeTouchView freeze = activity.findViewById(R.id.freeze_touch_view);
        assertEquals(View.VISIBLE, freeze.getVisibility());
        assertTrue(activity.findViewById(R.id.iv_freeze_undo).isShown());
        for (int id : new int[]{R.id.btn_done, R.id.freeze_cancel, R.id.freeze_done, R.id.ll_clear, R.id.iv_freeze_redo}) assertTrue(FaceScreens.whole(activity.findViewById(id)));
        assertEquals(0.5f, activity.findViewById(R.id.iv_freeze_undo).getAlpha(), 0f);
        ToolScreens.stroke(freeze, w / 3, h / 3, w * 2 / 3, h / 3);
        ToolScreens.click(activity.findViewById(R.id.freeze_done));
        assertTrue(freeze.hasMaskPixels());
        // a drag across the frozen stroke leaves the mesh there in place (its middle: x 0.5, y 2/3 up)
        float[][][] beforeFrozenDrag = copy(ReshapeMesh.vertices);
        ToolScreens.stroke(touch, w / 2, h / 3, w / 2 + 40, h / 3);
        int row = Math.round((ReshapeMesh.SIZE - 1) * 2 / 3f), col = (ReshapeMesh.SIZE - 1) / 2;
        assertEquals(beforeFrozenDrag[row][col][0], ReshapeMesh.vertices[row][col][0], 1e-6f);
        ToolScreens.click(activity.findViewById(R.id.btn_done));
        ToolScreens.settle(300);
        Intent paywall = shadowOf(activity).getNextStartedActivity();
        assertNotNull(paywall);
        assertEquals(VipActivity.class.getPackage(), Class.forName(paywall.getComponent().getClassName()).getPackage());
        assertFalse(activity.isFinishing());

        // Clear the frozen area, then Done
        ToolScreens.click(activity.findViewById(R.id.ll_freeze));
        ToolScreens.click(activity.findViewById(R.id.ll_clear));
        ToolScreens.click(activity.findViewById(R.id.freeze_done));
        assertFalse(freeze.hasMaskPixels());
        ToolScreens.click(activity.findViewById(R.id.btn_done));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap result = EditManager.getInstance().getCurBitmap();
        assertNotSame(source, result);
        assertSame(result, EditManager.getInstance().getDetectBitmap());
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        assertNotNull(out);
        assertEquals(source.getWidth(), out.getWidth());
        assertEquals(source.getHeight(), out.getHeight());
    }

    /** An event of the freeze view's gesture with one finger at (x, y) and, for pointer actions, a second at (x, y + 80). */
    private static void touch(View v, int action, float x, float y) {
        int n = (action & android.view.MotionEvent.ACTION_MASK) == android.view.MotionEvent.ACTION_POINTER_DOWN
                || (action & android.view.MotionEvent.ACTION_MASK) == android.view.MotionEvent.ACTION_POINTER_UP ? 2 : 1;
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[n];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = x;
            coords[i].y = y + 80 * i;
        }
        long t = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void strokeAfterATwoFingerGestureIsPaintedOnItsOwn() throws Exception {
        GLReshapeActivity activity = FaceScreens.open(GLReshapeActivity.class,
                FaceScreens.handOver(GLReshapeActivity.class, "reshape", 300, 400));
        ToolScreens.surfaceUp(activity.findViewById(R.id.texture_view));
        ToolScreens.settle(500);
        ToolScreens.click(activity.findViewById(R.id.ll_freeze));
        GLFreezeTouchView freeze = activity.findViewById(R.id.freeze_touch_view);
        float w = freeze.getWidth(), h = freeze.getHeight();
        // a short stroke, then a second finger touches and both lift: the gesture paints nothing
        touch(freeze, android.view.MotionEvent.ACTION_DOWN, w / 3, h / 3);
        touch(freeze, android.view.MotionEvent.ACTION_MOVE, w / 2, h / 3);
        touch(freeze, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), w / 2, h / 3);
        touch(freeze, android.view.MotionEvent.ACTION_POINTER_UP | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), w / 2, h / 3);
        touch(freeze, android.view.MotionEvent.ACTION_UP, w / 2, h / 3);
        assertEquals(0, freeze.paths.size());
        // the next stroke, lower down, is a line of its own, not joined to the dropped one
        ToolScreens.stroke(freeze, w / 3, h * 2 / 3, w * 2 / 3, h * 2 / 3);
        assertEquals(1, freeze.paths.size());
        android.graphics.RectF bounds = new android.graphics.RectF();
        freeze.paths.get(0).path.computeBounds(bounds, true);
        assertTrue(bounds.toString(), bounds.height() < h / 6);
    }
}
