/*
 * Robolectric tests of RetouchActivity, run with ToolScreens' GL and upload shadows in place of
 * the renderer and the upload. Each test starts the activity on a generated 400x300 picture,
 * raises its TextureView surfaces with surfaceUp and waits for the back image before touching
 * anything. The first test strokes, taps Go, reads the shadowed texture map to see the area
 * filled, then taps Done and decodes the PNG. The second makes the GL shadow report an untouched
 * mask for one Go tap, and the third presets the guide count.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.helper.RetouchState;

/** Retouch (J65): a removal stroke shows Go, Go runs the removal, Done returns the picture as a PNG. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ToolScreens.Gl.class, ToolScreens.Upload.class})
public class RetouchActivityTest {
    // A fixed screen size and density, so the checks that views show whole do not depend on the
    // default window.
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @Test
    public void removalStrokeThenGoAndDone() throws Exception {
        String path = ToolScreens.picture("retouch", 400, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RetouchActivity.class)
                .putExtra("imagePath", path).putExtra("projectId", 1L);
        RetouchActivity activity = Robolectric.buildActivity(RetouchActivity.class, intent).setup().get();
        // Both TextureViews need their surfaces before the GL setup can run.
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView));
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView2));
        ImageView back = activity.findViewById(R.id.backImageView);
        assertTrue(ToolScreens.until(() -> back.getDrawable() != null));
        ToolScreens.settle(1500);   // the GL setup and the ready flag a second later
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.offsetBigView).getVisibility());   // no brush ring before a touch

        View touch = activity.findViewById(R.id.touchPointView);
        TextView go = activity.findViewById(R.id.btnGo);
        assertTrue(!go.isShown());   // Go waits for a stroke
        assertEquals(activity.getString(R.string.Remove), ((TextView) activity.findViewById(R.id.removalTextView)).getText().toString());
        android.graphics.Rect seen = new android.graphics.Rect();   // the modes and their labels in rows: Done shows whole
        // getGlobalVisibleRect returns false when the view is wholly clipped, and a full-height
        // rect means Done is not cut off.
        assertTrue(activity.findViewById(R.id.doneBtn).getGlobalVisibleRect(seen) && seen.height() == activity.findViewById(R.id.doneBtn).getHeight());
        for (int id : new int[]{R.id.ivCompare, R.id.ivUndo, R.id.ivRedo, R.id.ivHelp}) assertTrue(FaceScreens.whole(activity.findViewById(id)));   // the small tools share a row
        // A horizontal stroke from 30% to 70% of the width at mid height.
        ToolScreens.stroke(touch, touch.getWidth() * 0.3f, touch.getHeight() / 2f, touch.getWidth() * 0.7f, touch.getHeight() / 2f);
        assertEquals(View.VISIBLE, go.getVisibility());
        ToolScreens.click(go);
        // After a removal the Go button's label changes to Alter.
        assertEquals(activity.getString(R.string.Alter), go.getText().toString());
        // Done is enabled only once the removal has finished.
        assertTrue(ToolScreens.until(() -> activity.findViewById(R.id.doneBtn).isEnabled()));
        // The image texture now holds the stroke filled in from its red surroundings (black if not removed).
        assertTrue(ToolScreens.until(() -> ToolScreens.textures.containsKey(RetouchState.instance.primaryTexture)
                && ToolScreens.textures.get(RetouchState.instance.primaryTexture).getWidth() == touch.getWidth()));
        Bitmap shown = ToolScreens.textures.get(RetouchState.instance.primaryTexture);
        int filled = shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2);
        // The hex string is the failure message; the ranges accept near-red from the fill.
        assertTrue(Integer.toHexString(filled), Color.red(filled) > 200 && Color.green(filled) < 60 && Color.blue(filled) < 60);

        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        assertNotNull(out);
        TextureView surface = activity.findViewById(R.id.surfaceView);
        // The PNG takes the surface's size, not the 400x300 source.
        assertEquals(surface.getWidth(), out.getWidth());
        assertEquals(surface.getHeight(), out.getHeight());
        // the picture under the (blank here) GL layer: red left, blue right
        assertEquals(Color.RED, out.getPixel(out.getWidth() / 8, out.getHeight() / 2));
        assertEquals(Color.BLUE, out.getPixel(out.getWidth() * 7 / 8, out.getHeight() / 2));
    }

    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @Test
    public void goOnAMaskWithNoStrokeLeavesDoneAndTheNextGoWorking() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RetouchActivity.class)
                .putExtra("imagePath", ToolScreens.picture("retouch-empty", 400, 300)).putExtra("projectId", 1L);
        RetouchActivity activity = Robolectric.buildActivity(RetouchActivity.class, intent).setup().get();
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView));
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView2));
        ImageView back = activity.findViewById(R.id.backImageView);
        assertTrue(ToolScreens.until(() -> back.getDrawable() != null));
        ToolScreens.settle(1500);
        View touch = activity.findViewById(R.id.touchPointView), done = activity.findViewById(R.id.doneBtn);
        ToolScreens.stroke(touch, touch.getWidth() * 0.3f, touch.getHeight() / 2f, touch.getWidth() * 0.7f, touch.getHeight() / 2f);
        // A static flag on the shadow, reset in finally so later tests see marks again.
        ToolScreens.Gl.untouched = true;   // the stroke left no mark: the removal mask reads back as untouched
        try {
            ToolScreens.click(activity.findViewById(R.id.btnGo));
            // The loading dialog closing marks the end of the Go run.
            assertTrue(ToolScreens.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            ToolScreens.Gl.untouched = false;
        }
        assertTrue(done.isEnabled());   // nothing was removed, the picture can still be saved
        ToolScreens.click(activity.findViewById(R.id.btnGo));   // no removal result yet: Go captures the mask again
        assertTrue(ToolScreens.until(() -> done.isEnabled() && !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void thirdVisitShowsNoGuideLabel() throws Exception {
        StatusManager.getInstance().setRetouchLottieTimes(2);   // the guide has played twice
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RetouchActivity.class)
                .putExtra("imagePath", ToolScreens.picture("retouch3", 400, 300)).putExtra("projectId", 1L);
        RetouchActivity activity = Robolectric.buildActivity(RetouchActivity.class, intent).setup().get();
        // Only the first surface is raised, which is enough for the layout step checked here.
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView));
        ImageView back = activity.findViewById(R.id.backImageView);
        assertTrue(ToolScreens.until(() -> back.getDrawable() != null));   // the layout step that would play the guide
        // Any state other than VISIBLE passes, GONE or INVISIBLE.
        assertTrue(activity.findViewById(R.id.tabLottie).getVisibility() != View.VISIBLE);
    }
}
