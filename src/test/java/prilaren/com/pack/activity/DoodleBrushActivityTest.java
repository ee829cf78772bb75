package prilaren.com.pack.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import prilaren.com.pack.bean.Project;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.view.DoodleBrushView;

/** Doodle brush (J56): a stroke with the free brush, undo and redo; Done returns the drawing trimmed to its bounds. */
@RunWith(RobolectricTestRunner.class)
public class DoodleBrushActivityTest {

    @Test
    public void aBrushStrokeIsReturnedTrimmed() throws Exception {
        ToolScreens.dotsBrush();
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("doodle-brush", 400, 300));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoodleBrushActivity.class).putExtra("projectId", project.id);
        DoodleBrushActivity activity = Robolectric.buildActivity(DoodleBrushActivity.class, intent).setup().get();
        ToolScreens.settle(500);

        DoodleBrushView view = activity.findViewById(R.id.doodleBrushView);
        ToolScreens.stroke(view, view.getWidth() * 0.25f, view.getHeight() * 0.5f, view.getWidth() * 0.75f, view.getHeight() * 0.5f);
        assertTrue(view.canUndo());
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertFalse(view.canUndo());
        ToolScreens.click(activity.findViewById(R.id.ivRedo));
        assertTrue(view.canUndo());

        ToolScreens.click(activity.findViewById(R.id.ivDone));
        Bitmap out = ToolScreens.trimmedResult(activity);
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(out.getWidth() > out.getHeight());
        assertFalse(result.getBooleanExtra("isModify", true));
        // something was painted along the stroke
        int painted = 0;
        for (int x = 0; x < out.getWidth(); x++) {
            if (Color.alpha(out.getPixel(x, out.getHeight() / 2)) > 0) painted++;
        }
        assertTrue(painted > out.getWidth() / 4);
    }
}
