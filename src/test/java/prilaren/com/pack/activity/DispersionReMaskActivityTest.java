package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import prilaren.com.pack.bitmapcache.BitmapStore;
import prilaren.com.pack.helper.EditState;

/** Dispersion subject mask (J54): a brush stroke is one undo step; Done writes the mask and hands the shard set to the store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToolScreens.Gl.class)   // the painted mask reads back as strokes down 20-30 % and 70-80 %
public class DispersionReMaskActivityTest {

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    @Test
    public void aStrokeCanBeUndoneAndDoneWritesTheMask() throws Exception {
        EditState.instance.undoStack.clear();  // process-wide state; other tests may have used it
        EditState.instance.redoStack.clear();
        String path = ToolScreens.picture("remask", 400, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DispersionReMaskActivity.class)
                .putExtra("imagePath", path).putExtra("projectId", 1L);
        DispersionReMaskActivity activity = Robolectric.buildActivity(DispersionReMaskActivity.class, intent).setup().get();
        ToolScreens.settle(100);
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView));
        assertTrue(ToolScreens.until(() -> activity.ready));  // the picture and mask loaded, the preview drawn
        assertFalse(activity.findViewById(R.id.radiusView).isShown());   // the size preview waits in its hidden box over the picture

        for (int id : new int[]{R.id.backBtn, R.id.doneBtn, R.id.ivUndo, R.id.ivRedo, R.id.restoreBtn, R.id.brushBtn, R.id.radiusSeekBar}) assertTrue(FaceScreens.whole(activity.findViewById(id)));   // without scrolling
        ToolScreens.click(activity.findViewById(R.id.brushBtn));
        View touch = activity.findViewById(R.id.touchPointView);
        ToolScreens.stroke(touch, touch.getWidth() * 0.3f, touch.getHeight() * 0.5f, touch.getWidth() * 0.7f, touch.getHeight() * 0.5f);
        View done = activity.findViewById(R.id.doneBtn);
        assertTrue(ToolScreens.until(done::isSelected));
        assertEquals(1, EditState.instance.undoStack.size());

        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertEquals(0, EditState.instance.undoStack.size());
        ToolScreens.click(activity.findViewById(R.id.ivRedo));
        assertEquals(1, EditState.instance.undoStack.size());

        ToolScreens.click(done);
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(path, result.getStringExtra("imagePath"));
        assertEquals(1L, result.getLongExtra("projectId", 0));
        Bitmap mask = BitmapFactory.decodeFile(result.getStringExtra("maskPath"));
        assertEquals(255, Color.alpha(mask.getPixel(mask.getWidth() / 4, mask.getHeight() / 2)));
        assertEquals(0, Color.alpha(mask.getPixel(mask.getWidth() / 2, mask.getHeight() / 2)));
        assertTrue(BitmapStore.isReady());
        assertEquals(360, BitmapStore.getTertiaryBitmap().getWidth());
        // the picture behind the shards: faint where the subject was painted, opaque elsewhere
        Bitmap picture = BitmapStore.getPrimaryBitmap();
        assertEquals(15, Color.alpha(picture.getPixel(picture.getWidth() / 4, picture.getHeight() / 2)));
        assertEquals(255, Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
    }
}
