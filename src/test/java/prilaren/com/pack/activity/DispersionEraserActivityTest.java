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

/** Dispersion eraser (J53): an erase stroke is one undo step; Done returns the mask and the effect laid over the project picture. */
@RunWith(RobolectricTestRunner.class)
public class DispersionEraserActivityTest {

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    @Test
    public void anEraseStrokeIsUndoableAndDoneComposesOverTheProject() throws Exception {
        EraserHelper.INSTANCE.undoStack.clear();  // the helper is process-wide; other tests may have used it
        EraserHelper.INSTANCE.redoStack.clear();
        String effect = ToolScreens.picture("dispersion-effect", 400, 300);
        String project = ToolScreens.picture("dispersion-project", 400, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DispersionEraserActivity.class)
                .putExtra("imagePath", effect).putExtra("projectImagePath", project).putExtra("projectId", 1L);
        DispersionEraserActivity activity = Robolectric.buildActivity(DispersionEraserActivity.class, intent).setup().get();
        ToolScreens.settle(100);
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView));
        assertTrue(ToolScreens.until(() -> activity.previewReady));  // both pictures loaded, the preview drawn
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.offsetBigView).getVisibility());  // no brush ring before a touch
        assertEquals(activity.findViewById(R.id.tabContent), activity.findViewById(R.id.offsetBigView).getParent());  // the brush ring is placed over the picture, not in the panel
        assertTrue(!activity.findViewById(R.id.radiusView).isShown());  // no stray size disk in the panel
        assertTrue(!activity.findViewById(R.id.ivSettingDone).isShown());  // the settings Done waits for its panel
        ToolScreens.settingsPanelHolds(activity, R.id.opacitySeekBar, R.id.hardnessSeekBar);  // the opacity and hardness bars sit in the settings panel

        for (int id : new int[]{R.id.backBtn, R.id.doneBtn, R.id.ivUndo, R.id.ivRedo, R.id.eraseBtn, R.id.reverseBtn, R.id.radiusSeekBar, R.id.offsetSeekBar}) assertTrue(FaceScreens.whole(activity.findViewById(id)));   // without scrolling
        ToolScreens.click(activity.findViewById(R.id.eraseSettingBtn));
        for (int id : new int[]{R.id.ivSettingDone, R.id.opacitySeekBar, R.id.hardnessSeekBar, R.id.doneBtn, R.id.reverseBtn, R.id.offsetSeekBar, R.id.eraseSettingBtn}) assertTrue(FaceScreens.whole(activity.findViewById(id)));   // and with the settings open
        ToolScreens.click(activity.findViewById(R.id.ivSettingDone));

        ToolScreens.eraseUndoRedo(activity);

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
