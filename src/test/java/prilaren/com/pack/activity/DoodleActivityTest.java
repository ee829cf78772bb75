package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.view.ViewGroup;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.Layer;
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
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    public void aStrokeIsReturnedTrimmedToItsBounds() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("doodle", 400, 300));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoodleActivity.class).putExtra("projectId", project.id);
        DoodleActivity activity = Robolectric.buildActivity(DoodleActivity.class, intent).setup().get();
        View doodle = activity.findViewById(R.id.doodleView);
        assertTrue(ToolScreens.until(() -> doodle.getWidth() > 0 && activity.findViewById(R.id.ivImage) != null
                && ((android.widget.ImageView) activity.findViewById(R.id.ivImage)).getDrawable() != null));
                assertFalse(activity.findViewById(R.id.tvMovePickHint).isShown());   // the picker hint waits for the picker
        assertFalse(activity.findViewById(R.id.radiusView).isShown());   // the size preview waits in its hidden box over the picture
        View eraserDone = activity.findViewById(R.id.btnEraserDone), done = activity.findViewById(R.id.btnDone);
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.btnCancel)) && FaceScreens.whole(done) && FaceScreens.whole(activity.findViewById(R.id.ivPanel)));   // Cancel, Done and the tools show in the panel
        assertFalse(eraserDone.isShown());   // the eraser's Done shows only with the eraser
        ToolScreens.click(activity.findViewById(R.id.ivErase));
        assertTrue(eraserDone.isShown() && FaceScreens.whole(eraserDone) && FaceScreens.whole(done));
        ToolScreens.click(eraserDone);   // back to the pen
        assertFalse(eraserDone.isShown());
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

    /** Started from the editor: a stroke across the doodle at fraction fy of its height, Done; the editor gets the result. */
    private static void strokeInEditor(EditActivity editor, Intent started, float fy) throws Exception {
        DoodleActivity activity = Robolectric.buildActivity(DoodleActivity.class, started).setup().get();
        View doodle = activity.findViewById(R.id.doodleView), touchView = activity.findViewById(R.id.touchMatrixView);
        assertTrue(ToolScreens.until(() -> doodle.getWidth() > 0 && ((android.widget.ImageView) activity.findViewById(R.id.ivImage)).getDrawable() != null));
        ToolScreens.settle(100);
        float y = doodle.getTop() + doodle.getHeight() * fy, x0 = doodle.getLeft() + doodle.getWidth() * 0.1f, x1 = doodle.getLeft() + doodle.getWidth() * 0.4f;
        touch(touchView, MotionEvent.ACTION_DOWN, x0, y);
        for (int i = 1; i <= 10; i++) touch(touchView, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10f, y);
        touch(touchView, MotionEvent.ACTION_UP, x1, y);
        ToolScreens.settle(100);
        ToolScreens.click(activity.findViewById(R.id.btnDone));
        assertTrue(ToolScreens.finished(activity));
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        ToolScreens.settle(100);
    }

    /** A doodle layer turned a quarter and edited again: its old stroke stays where it was (turned), the new one lies flat; undo turns it back. */
    @Test
    public void anEditedTurnedDoodleKeepsItsStrokeInPlace() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("doodle-edit", 400, 300));
        EditActivity editor = ToolScreens.editor(project);
        ToolScreens.click(editor.findViewById(R.id.tvDoodle));
        strokeInEditor(editor, shadowOf(editor).getNextStartedActivityForResult().intent, 0.25f);
        ViewGroup stickers = editor.findViewById(R.id.okStickersLayout);
        prilaren.com.pack.view.StickerView sv = (prilaren.com.pack.view.StickerView) stickers.getChildAt(1);
        Layer layer = sv.getLayer();
        float cx = layer.x + layer.width / 2f, cy = layer.y + layer.height / 2f - layer.width / 4f;   // on the stroke turned upright
        layer.rotation = 90;
        editor.onEdit(sv);
        Bitmap behind = android.graphics.BitmapFactory.decodeFile(project.getImagePath());   // the tool's picture behind the layer lacks it
        float s = behind.getWidth() / (float) editor.findViewById(R.id.flCanvas).getWidth();
        assertTrue(behind.getPixel(Math.round(cx * s), Math.round(cy * s)) != Color.WHITE);
        strokeInEditor(editor, shadowOf(editor).getNextStartedActivityForResult().intent, 0.8f);

        View canvas = editor.findViewById(R.id.flCanvas);
        Bitmap shown = FaceScreens.draw(canvas);
        assertEquals(Color.WHITE, shown.getPixel(Math.round(cx), Math.round(cy)));   // the old stroke, upright
        assertEquals(Color.WHITE, shown.getPixel(Math.round(cx), Math.round(canvas.getHeight() * 0.8f)));   // the new one, flat
        ToolScreens.click(editor.findViewById(R.id.ivUndo));
        assertEquals(90f, layer.rotation, 0f);
    }

    /** A tall photo (its canvas and the doodle view differ in size): a stroke 3/4 down the picture lands 3/4 down the canvas, and shows there again when the layer is edited. */
    @Test
    public void aStrokeOnATallPhotoLandsWhereItWasDrawn() throws Exception {
        EditActivity editor = ToolScreens.editor(DataManager2.getInstance().createImageProject(ToolScreens.picture("doodle-tall", 300, 700)));
        ToolScreens.click(editor.findViewById(R.id.tvDoodle));
        strokeInEditor(editor, shadowOf(editor).getNextStartedActivityForResult().intent, 0.75f);
        View canvas = editor.findViewById(R.id.flCanvas);
        assertEquals(Color.WHITE, FaceScreens.draw(canvas).getPixel(Math.round(canvas.getWidth() * 0.25f), Math.round(canvas.getHeight() * 0.75f)));

        editor.onEdit((prilaren.com.pack.view.StickerView) ((ViewGroup) editor.findViewById(R.id.okStickersLayout)).getChildAt(1));
        DoodleActivity again = Robolectric.buildActivity(DoodleActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        View doodle = again.findViewById(R.id.doodleView);
        assertTrue(ToolScreens.until(() -> ((android.widget.ImageView) again.findViewById(R.id.ivImage)).getDrawable() != null));
        ToolScreens.settle(100);
        assertEquals(Color.WHITE, FaceScreens.draw(doodle).getPixel(Math.round(doodle.getWidth() * 0.25f), Math.round(doodle.getHeight() * 0.75f)));
    }
}
