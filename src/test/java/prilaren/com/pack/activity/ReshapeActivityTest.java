/*
 * Robolectric tests of ReshapeActivity. Each test drags corner handles on the MeshPointView with
 * synthetic touch events and checks what Done returns. The first test starts the activity directly
 * with image extras and checks the returned corners, canvas size and PNG. The second opens it from
 * the editor and feeds the result back to check the canvas and undo. Both wait until the
 * ReshapeView has its bitmap and the mesh has placed its top-right corner, because the touch
 * positions are read from those handles.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilaren.com.pack.view.MeshPointView;
import prilaren.com.pack.view.ReshapeView;

/** Four-corner reshape (J64): drag the top-right corner down, Done returns the corners and the PNG of their bounds. */
@RunWith(RobolectricTestRunner.class)
public class ReshapeActivityTest {

    @Test
    public void draggedCornerComesBackWithTheCroppedPicture() throws Exception {
        // A 400x300 picture whose left half is red and right half blue, as the pixel checks below
        // assume.
        String path = ToolScreens.picture("reshape", 400, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReshapeActivity.class)
                .putExtra("imagePath", path).putExtra("projectId", 1L)
                .putExtra("imageWidth", 400).putExtra("imageHeight", 300);
        ReshapeActivity activity = Robolectric.buildActivity(ReshapeActivity.class, intent).setup().get();
        MeshPointView mesh = activity.findViewById(R.id.meshPointView);
        ReshapeView reshape = activity.findViewById(R.id.reshapeView);
        assertTrue(ToolScreens.until(() -> reshape.bitmap != null && mesh.topRight.x > 0));

        // A copy, because the mesh's own point moves during the drag.
        PointF tr = new PointF(mesh.topRight.x, mesh.topRight.y);
        long t = SystemClock.uptimeMillis();
        // Down, a move 30 px lower and up, all in one gesture starting at time t.
        mesh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, tr.x, tr.y, 0));
        mesh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, tr.x, tr.y + 30, 0));
        mesh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, tr.x, tr.y + 30, 0));
        // corners holds x,y pairs with the top-right corner second, so index 3 is its y.
        assertEquals(tr.y + 30, reshape.corners[3], 0.01f);

        activity.findViewById(R.id.doneBtn).performClick();
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        float[] v = result.getFloatArrayExtra("reshapeVertexes");
        // Eight floats: four corners as x,y pairs.
        assertEquals(8, v.length);
        assertEquals(tr.x, v[2], 0.01f);
        assertEquals(tr.y + 30, v[3], 0.01f);
        assertArrayEquals(new int[]{reshape.getWidth(), reshape.getHeight()}, result.getIntArrayExtra("reshapeCanvasSize"));
        assertNotNull(result.getSerializableExtra("frameRect"));

        Bitmap out = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        assertNotNull(out);
        // the PNG is the bounds of the four corners
        assertEquals((int) v[2] - (int) v[0], out.getWidth());
        // Height runs from the top-left y to the lower of the two bottom corners' y.
        assertEquals((int) Math.max(v[5], v[7]) - (int) v[1], out.getHeight());
        // the left half of the picture is red, the right half blue
        assertEquals(Color.RED, out.getPixel(out.getWidth() / 8, out.getHeight() / 2));
        assertEquals(Color.BLUE, out.getPixel(out.getWidth() * 7 / 8, out.getHeight() * 3 / 4));
    }

    /** Back in the editor the reshaped picture keeps the place it had in the frame: right corners moved in, its left edge stays. */
    @Test
    public void theEditorKeepsTheReshapedPictureWhereTheFrameShowedIt() throws Exception {
        EditActivity editor = ToolScreens.editor(prilaren.com.pack.manager.DataManager2.getInstance().createImageProject(ToolScreens.picture("reshape-editor", 400, 300)));
        ToolScreens.click(editor.findViewById(R.id.tvReshape));
        // The editor starts the reshape screen for a result; its intent carries the project's
        // extras.
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        ReshapeActivity activity = Robolectric.buildActivity(ReshapeActivity.class, started).setup().get();
        MeshPointView mesh = activity.findViewById(R.id.meshPointView);
        assertTrue(ToolScreens.until(() -> ((ReshapeView) activity.findViewById(R.id.reshapeView)).bitmap != null && mesh.topRight.x > 0));
        // Both right corners are pulled 60 px left, so the right edge of the picture moves in.
        for (PointF p : new PointF[]{new PointF(mesh.topRight.x, mesh.topRight.y), new PointF(mesh.bottomRight.x, mesh.bottomRight.y)}) {
            long t = SystemClock.uptimeMillis();
            mesh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
            mesh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, p.x - 60, p.y, 0));
            mesh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, p.x - 60, p.y, 0));
        }
        activity.findViewById(R.id.doneBtn).performClick();
        assertTrue(ToolScreens.finished(activity));
        // Hands the reshape result back to the editor as its activity result.
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, shadowOf(activity).getResultIntent());

        Bitmap canvas = FaceScreens.draw(editor.findViewById(R.id.flCanvas));
        // The left edge keeps its place and is still red.
        assertEquals(Color.RED, canvas.getPixel(2, canvas.getHeight() / 2));
        // The right edge is now transparent, because the picture no longer reaches it.
        assertEquals(0, Color.alpha(canvas.getPixel(canvas.getWidth() - 2, canvas.getHeight() / 2)));
        ToolScreens.click(editor.findViewById(R.id.ivUndo));
        // After undo the picture fills the frame again, so the right edge is blue.
        assertEquals(Color.BLUE, FaceScreens.draw(editor.findViewById(R.id.flCanvas)).getPixel(canvas.getWidth() - 2, canvas.getHeight() / 2));
    }
}
