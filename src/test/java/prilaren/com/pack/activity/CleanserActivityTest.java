package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.cerdillac.phototoom.R;
import com.welnolix.perfectme.activity.edit.CleanserActivity;
import com.welnolix.perfectme.activity.edit.LengthenActivity;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.view.mesh.TargetMeshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Blemish cleanser (J81): a tap heals the spot under it, undo and redo take it back and forth, Done
 * returns the PNG; a cancelled press on Origin shows the edit again. Legs (J82): the band's top handle is dragged up, the stretch bar lengthens the band,
 * Done returns a taller picture with its aspect.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanserActivityTest {

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void tappedSpotIsHealedUndoneRedoneAndReturned() throws Exception {
        CleanserActivity activity = FaceScreens.open(CleanserActivity.class,
                FaceScreens.handOver(CleanserActivity.class, "cleanser", 300, 400));
        TargetMeshView mesh = activity.findViewById(R.id.mesh_view);
        View touch = activity.findViewById(R.id.touch_view);
        assertNotNull(mesh.verts);
        for (int id : new int[]{R.id.btn_cancel, R.id.btn_done, R.id.btn_undo, R.id.btn_redo, R.id.btn_origin}) assertTrue(FaceScreens.whole(activity.findViewById(id)));
        // the picture's red/blue border, an eighth down from the top
        int bx = 150, by = 50;
        float k = mesh.displayWidth / 300f;
        assertEquals(Color.BLUE, mesh.meshBitmap.getPixel(bx, by));
        int tx = (int) (mesh.marginX + bx * k), ty = (int) (mesh.marginY + by * k);
        assertEquals(0.5f, activity.findViewById(R.id.btn_undo).getAlpha(), 0f);   // nothing to undo yet
        FaceScreens.touch(touch, MotionEvent.ACTION_DOWN, tx, ty);
        // while the finger is down its ring (radius 30) shows over the picture
        assertEquals(0xFFEEEEEE, FaceScreens.draw(activity.findViewById(R.id.edit_view)).getPixel(tx + 30, ty));
        FaceScreens.touch(touch, MotionEvent.ACTION_UP, tx, ty);
        ToolScreens.settle(100);
        int healed = mesh.meshBitmap.getPixel(bx, by);
        assertNotEquals(Color.BLUE, healed);
        assertTrue(Color.red(healed) > 40 && Color.blue(healed) > 40);
        // away from the spot nothing changed
        assertEquals(Color.RED, mesh.meshBitmap.getPixel(20, 380));

        ToolScreens.click(activity.findViewById(R.id.btn_undo));
        assertEquals(Color.BLUE, mesh.meshBitmap.getPixel(bx, by));
        ToolScreens.click(activity.findViewById(R.id.btn_redo));
        assertEquals(healed, mesh.meshBitmap.getPixel(bx, by));

        ToolScreens.click(activity.findViewById(R.id.btn_done));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        assertNotNull(out);
        assertEquals(healed, out.getPixel(bx, by));
        assertEquals(healed, EditManager.getInstance().getCurBitmap().getPixel(bx, by));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void cancelledComparePressShowsTheEditAgain() throws Exception {
        CleanserActivity activity = FaceScreens.open(CleanserActivity.class,
                FaceScreens.handOver(CleanserActivity.class, "cleanser", 300, 400));
        View origin = activity.findViewById(R.id.btn_origin);
        FaceScreens.touch(origin, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(activity.findViewById(R.id.pic_origin).isShown());
        // the press is taken away (e.g. by a parent) instead of released
        FaceScreens.touch(origin, MotionEvent.ACTION_CANCEL, 1, 1);
        assertTrue(activity.findViewById(R.id.mesh_view).isShown());
        assertTrue(activity.findViewById(R.id.touch_view).isShown());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pic_origin).getVisibility());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void stretchedBandMakesThePictureTaller() throws Exception {
        LengthenActivity activity = FaceScreens.open(LengthenActivity.class,
                FaceScreens.handOver(LengthenActivity.class, "legs", 300, 400));
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.weight_bar_slim)));   // the sliders show in the panel
        for (int id : new int[]{R.id.btn_cancel, R.id.btn_done, R.id.btn_undo, R.id.btn_redo, R.id.btn_origin}) assertTrue(FaceScreens.whole(activity.findViewById(id)));
        TargetMeshView mesh = activity.findViewById(R.id.mesh_view);
        View touch = activity.findViewById(R.id.touch_view);
        float[] before = mesh.verts.clone();
        // the band's top handle sits in the middle, at 35 % of the height (or the picture's top)
        float cx = mesh.getWidth() / 2f;
        float top = Math.max(mesh.getHeight() * 0.35f, mesh.verts[1]);
        // the band's top edge is a thin cyan line over the picture, and the picture shows below it
        Bitmap marks = FaceScreens.draw(activity.findViewById(R.id.edit_view));
        assertEquals(0xFF00BCD4, marks.getPixel((int) cx / 2, (int) top + 1));
        assertEquals(FaceScreens.draw(mesh).getPixel((int) cx / 2, (int) top + 20), marks.getPixel((int) cx / 2, (int) top + 20));
        ToolScreens.stroke(touch, cx, top, cx, top - 40);

        SeekBar stretch = activity.findViewById(R.id.weight_bar);
        FaceScreens.touch(stretch, MotionEvent.ACTION_DOWN, stretch.getWidth() - 2, stretch.getHeight() / 2f);
        FaceScreens.touch(stretch, MotionEvent.ACTION_UP, stretch.getWidth() - 2, stretch.getHeight() / 2f);
        assertTrue(stretch.getProgress() > 90);
        // the bottom row of the grid moved down
        assertTrue(mesh.verts[mesh.verts.length - 1] > before[before.length - 1] + 5);

        ToolScreens.click(activity.findViewById(R.id.btn_done));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        Bitmap out = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        assertNotNull(out);
        assertTrue("height " + out.getHeight(), out.getHeight() > 420);
        assertEquals(300, out.getWidth(), 2);
        assertEquals(out.getWidth() / (float) out.getHeight(), result.getFloatExtra("aspect", 0), 1e-3f);
        assertEquals(out.getHeight(), EditManager.getInstance().getCurBitmap().getHeight());
    }
}
