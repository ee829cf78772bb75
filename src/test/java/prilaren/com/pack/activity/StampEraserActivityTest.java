package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilaren.com.pack.helper.StampEraserHelper;

/** Stamp eraser (J69): as the clone stamp opens it; an erase stroke (undo, redo), Done returns the PNG. */
@RunWith(RobolectricTestRunner.class)
public class StampEraserActivityTest {

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    @Test
    public void eraseStrokeUndoRedoAndDone() throws Exception {
        String path = ToolScreens.picture("stamp-eraser", 400, 300);
        // the clone stamp hands over its current frame before it opens the eraser
        StampEraserHelper.instance.init(BitmapFactory.decodeFile(path), 400, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StampEraserActivity.class).putExtra("backImagePath", path);
        StampEraserActivity activity = Robolectric.buildActivity(StampEraserActivity.class, intent).setup().get();
        TextureView surface = activity.findViewById(R.id.surfaceView);
        ToolScreens.surfaceUp(surface);
        ImageView back = activity.findViewById(R.id.backImageView);
        assertTrue(ToolScreens.until(() -> back.getDrawable() != null));
        assertTrue(!activity.findViewById(R.id.ivSettingDone).isShown());  // the settings Done waits for its panel
        ToolScreens.settingsPanelHolds(activity, R.id.hardnessSeekBar, R.id.opacitySeekBar);  // the opacity and hardness bars sit in the settings panel
        for (int id : new int[]{R.id.backBtn, R.id.doneBtn, R.id.ivUndo, R.id.ivRedo, R.id.eraseBtn, R.id.restoreBtn, R.id.radiusSeekBar, R.id.offsetSeekBar}) assertTrue(FaceScreens.whole(activity.findViewById(id)));   // without scrolling
        ToolScreens.click(activity.findViewById(R.id.eraseSettingBtn));
        for (int id : new int[]{R.id.ivSettingDone, R.id.hardnessSeekBar, R.id.opacitySeekBar, R.id.doneBtn, R.id.restoreBtn, R.id.offsetSeekBar}) assertTrue(FaceScreens.whole(activity.findViewById(id)));   // and with the settings open
        ToolScreens.click(activity.findViewById(R.id.ivSettingDone));
        ToolScreens.settle(1300);   // drawing starts a second after the upload

        View touch = activity.findViewById(R.id.touchPointView);
        ToolScreens.stroke(touch, touch.getWidth() * 0.3f, touch.getHeight() / 2f, touch.getWidth() * 0.7f, touch.getHeight() / 2f);
        assertTrue(ToolScreens.until(() -> StampEraserHelper.instance.undoStack.size() == 1));
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertTrue(ToolScreens.until(() -> StampEraserHelper.instance.redoStack.size() == 1));
        assertEquals(0, StampEraserHelper.instance.undoStack.size());
        ToolScreens.click(activity.findViewById(R.id.ivRedo));
        assertTrue(ToolScreens.until(() -> StampEraserHelper.instance.undoStack.size() == 1));

        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        assertNotNull(out);
        // the GL frame read back at the surface's size (its pixels are blank off a device)
        assertEquals(surface.getWidth(), out.getWidth());
        assertEquals(surface.getHeight(), out.getHeight());
    }
}
