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

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilaren.com.pack.helper.EraserHelper;

/** Blur-mask eraser (J49): the masked blur lies over the project picture; an erase stroke is one undo step, reverse is another; Done returns the mask and the blurred layer laid over the project picture. */
@RunWith(RobolectricTestRunner.class)
public class BlurEraserActivityTest {

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    @Test
    public void eraseAndReverseAreUndoableAndDoneComposesOverTheProject() throws Exception {
        EraserHelper.INSTANCE.undoStack.clear();  // the helper is process-wide; other tests may have used it
        EraserHelper.INSTANCE.redoStack.clear();
        String effect = ToolScreens.picture("blur-effect", 400, 300);
        String project = ToolScreens.picture("blur-project", 400, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlurEraserActivity.class)
                .putExtra("imagePath", effect).putExtra("projectImagePath", project).putExtra("projectId", 1L);
        BlurEraserActivity activity = Robolectric.buildActivity(BlurEraserActivity.class, intent).setup().get();
        ToolScreens.settle(100);
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView));
        assertTrue(ToolScreens.until(() -> activity.rendererReady));  // both pictures loaded, the preview drawn
        // the masked blur (GL) lies over the project picture; the unmasked blur shows only while Compare is held
        android.view.ViewGroup tab = activity.findViewById(R.id.tabContent);
        assertTrue(tab.indexOfChild(activity.findViewById(R.id.surfaceView)) > tab.indexOfChild(activity.findViewById(R.id.backImageView)));
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.imageView).getVisibility());
        assertEquals(tab, activity.findViewById(R.id.offsetBigView).getParent());  // the brush ring is placed over the picture, not in the panel
        assertTrue(!activity.findViewById(R.id.radiusView).isShown());  // no stray size disk in the panel
        for (int id : new int[]{R.id.backBtn, R.id.doneBtn, R.id.ivUndo, R.id.ivRedo, R.id.eraseBtn, R.id.restoreBtn, R.id.reverseBtn, R.id.autoBtn, R.id.radiusSeekBar, R.id.offsetSeekBar})
            assertTrue(FaceScreens.whole(activity.findViewById(id)));   // without scrolling

        ToolScreens.eraseUndoRedo(activity);
        ToolScreens.click(activity.findViewById(R.id.reverseBtn));
        assertTrue(ToolScreens.until(() -> EraserHelper.INSTANCE.undoStack.size() == 2));

        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(BitmapFactory.decodeFile(result.getStringExtra("eraserPath")));
        Bitmap image = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        // the GL layer reads back empty here, so the project picture shows through: its green centre
        assertEquals(Color.GREEN, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }
}
