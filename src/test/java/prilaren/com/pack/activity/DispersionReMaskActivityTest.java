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
import android.view.View;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilaren.com.pack.bitmapcache.BitmapStore;
import prilaren.com.pack.helper.EditState;

/** Dispersion subject mask (J54): a brush stroke is one undo step; Done writes the mask and hands the shard set to the store. */
@RunWith(RobolectricTestRunner.class)
public class DispersionReMaskActivityTest {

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
        Bitmap mask = BitmapFactory.decodeFile(result.getStringExtra("maskPath"));
        assertNotNull(mask);
        assertTrue(BitmapStore.isReady());
        assertEquals(360, BitmapStore.getTertiaryBitmap().getWidth());
        assertFalse(BitmapStore.getPrimaryBitmap().isRecycled());
    }
}
