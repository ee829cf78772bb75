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

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.LayoutUtils;

/** Mosaic (J61): a stroke over the red half (undo, redo); Done returns the trimmed mosaic and its rect. */
@RunWith(RobolectricTestRunner.class)
public class MosaicActivityTest {

    @Test
    public void strokeComesBackAsTrimmedMosaic() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("mosaic", 400, 300));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MosaicActivity.class).putExtra("projectId", project.id);
        MosaicActivity activity = Robolectric.buildActivity(MosaicActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.ivImage);
        View mosaic = activity.findViewById(R.id.mosaicView);
        assertTrue(ToolScreens.until(() -> image.getDrawable() != null && mosaic.getWidth() > 0));
        ToolScreens.settle(200);

        float w = image.getWidth(), h = image.getHeight();   // the picture sits at the layer's origin
        ToolScreens.stroke(mosaic, w * 0.1f, h * 0.2f, w * 0.4f, h * 0.2f);
        View undo = activity.findViewById(R.id.ivUndo), redo = activity.findViewById(R.id.ivRedo);
        assertTrue(undo.isEnabled());
        ToolScreens.click(undo);
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        ToolScreens.click(redo);
        assertTrue(undo.isEnabled());

        ToolScreens.click(activity.findViewById(R.id.btnDone));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertFalse(result.getBooleanExtra("isModify", true));
        LayoutUtils.CropRect rect = (LayoutUtils.CropRect) result.getSerializableExtra("rect");
        Bitmap out = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        assertNotNull(out);
        assertEquals(rect.wInt(), out.getWidth());
        assertEquals(rect.hInt(), out.getHeight());
        // a wide, thin band over the red half, starting near its left end
        assertTrue(out.getWidth() >= w * 0.3f && out.getHeight() < h / 3);
        assertTrue(rect.x < w * 0.1f + 1);
        assertEquals(Color.RED, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
    }
}
