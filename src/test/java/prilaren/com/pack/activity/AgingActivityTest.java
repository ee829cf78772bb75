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
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalServer;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.LayoutUtils;

/** Aging (J72): the face service finds a face, an effect is picked, undone and redone; Done returns the layer. */
@RunWith(RobolectricTestRunner.class)
public class AgingActivityTest {

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    @Test
    public void faceFoundEffectPickedUndoneAndSaved() throws Exception {
        LocalServer.start();
        String project = ToolScreens.picture("aging-project", 400, 300);
        String layer = ToolScreens.picture("aging-layer", 200, 150);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgingActivity.class)
                .putExtra("projectId", 1L).putExtra("imagePath", layer).putExtra("projectImagePath", project)
                .putExtra("rect", new LayoutUtils.CropRect(50, 40, 200, 150)).putExtra("rotation", 0f);
        AgingActivity activity = Robolectric.buildActivity(AgingActivity.class, intent).setup().get();
        ToolScreens.surfaceUp(activity.findViewById(R.id.textureView));
        View image = activity.findViewById(R.id.imageView);
        // detection runs a second after the upload; the answer hides the plain picture
        assertTrue(ToolScreens.until(() -> image.getVisibility() == View.INVISIBLE));
        assertFalse(activity.findViewById(R.id.scaleSeekBar).isShown());   // the effect's sliders wait in the settings panel
        ToolScreens.click(activity.findViewById(R.id.ivSetting));   // opens only with a face
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlSetting).getVisibility());
        ToolScreens.click(activity.findViewById(R.id.ivSettingDone));

        RecyclerView list = activity.findViewById(R.id.rvList);
        assertTrue(ToolScreens.until(() -> list.getChildCount() >= 2));
        android.graphics.Rect seen = new android.graphics.Rect();   // the settings over the list: Done shows whole
        assertTrue(activity.findViewById(R.id.ivDone).getGlobalVisibleRect(seen) && seen.height() == activity.findViewById(R.id.ivDone).getHeight());
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.ivUndo)));   // Settings/undo/redo/Next share Back/Done's row
        ToolScreens.click(list.getChildAt(1));   // "Old"
        ToolScreens.settle(300);
        ToolScreens.click(activity.findViewById(R.id.ivUndo));   // back to Normal
        ToolScreens.click(activity.findViewById(R.id.ivRedo));
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        ToolScreens.settle(300);

        // with Normal selected, Done saves the layer itself
        ToolScreens.click(activity.findViewById(R.id.ivDone));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        assertNotNull(out);
        assertEquals(200, out.getWidth());
        assertEquals(150, out.getHeight());
        assertEquals(Color.RED, out.getPixel(20, 75));
        assertEquals(Color.BLUE, out.getPixel(180, 75));
    }

    /** On a tall picture the editor's canvas is bigger than the tool's picture: the layer (here the whole picture) shows over it. */
    @Test
    public void onATallPictureTheLayerShowsOverThePicture() throws Exception {
        LocalServer.start();
        EditActivity editor = ToolScreens.editor(DataManager2.getInstance().createImageProject(ToolScreens.picture("agingtall", 300, 700)));
        ToolScreens.click(editor.findViewById(R.id.tvAging));
        AgingActivity activity = Robolectric.buildActivity(AgingActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        ToolScreens.surfaceUp(activity.findViewById(R.id.textureView));
        ImageView back = activity.findViewById(R.id.backImageView);
        assertTrue(ToolScreens.until(() -> back.getDrawable() != null));
        View image = activity.findViewById(R.id.imageView);
        assertEquals(back.getWidth(), image.getWidth());
        assertEquals(back.getHeight(), image.getHeight());
    }
}
