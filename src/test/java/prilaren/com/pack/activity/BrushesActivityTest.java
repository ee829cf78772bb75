package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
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

import prilaren.com.pack.Async;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.view.BrushesView;

/** Particle brushes (J57): a stroke with the free brush over the picture, undo and redo; Done returns the drawing trimmed to its bounds and the brush ids used. */
@RunWith(RobolectricTestRunner.class)
public class BrushesActivityTest {

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    public void aBrushStrokeIsReturnedTrimmedWithItsBrush() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("brushes", 400, 300));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrushesActivity.class).putExtra("projectId", project.id);
        BrushesActivity activity = Robolectric.buildActivity(BrushesActivity.class, intent).setup().get();
        assertTrue(Async.until(() -> ((ImageView) activity.findViewById(R.id.ivImage)).getDrawable() != null));
        RecyclerView groups = activity.findViewById(R.id.rvGroups);   // the group tabs share the screen's width, none cut off
        assertTrue(groups.getChildAt(0).getWidth() * groups.getChildCount() <= groups.getWidth());
        assertFalse(activity.findViewById(R.id.radiusView).isShown());   // the size preview waits in its hidden box over the picture
        // the settings tabs, their Done and the slider wait for the settings (or eraser) mode
        View tabs = activity.findViewById(R.id.tabBrushSetting), settingsDone = activity.findViewById(R.id.btnBrushesSettingDone);
        assertFalse(tabs.isShown() || settingsDone.isShown() || activity.findViewById(R.id.seekBar).isShown());
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.btnDone)) && FaceScreens.whole(activity.findViewById(R.id.rvList)));   // Cancel/Done, the tools and the brushes show in the panel
        ToolScreens.click(activity.findViewById(R.id.ivBrushSetting));
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.rbBrushScale)) && FaceScreens.whole(settingsDone));   // every brush setting can be picked, the last one too
        android.widget.TextView opacityTab = activity.findViewById(R.id.rbBrushOpacity);   // the opacity tab reads Opacity
        assertEquals(activity.getString(R.string.Opacity), opacityTab.getText().toString());
        // the first tab (density) is picked from the start: the bar shows its value and moving it changes the brush
        android.widget.SeekBar bar = activity.findViewById(R.id.seekBar);
        BrushesView brushes = activity.findViewById(R.id.brushesView);
        assertEquals(brushes.getDensityProgress(), bar.getProgress());
        bar.setProgress(80);
        assertEquals(80, brushes.getDensityProgress());
        ToolScreens.click(settingsDone);
        ToolScreens.click(activity.findViewById(R.id.ivErase));
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.btnEraserDone)));   // the eraser's Done shows with the eraser
        ToolScreens.click(activity.findViewById(R.id.btnEraserDone));
        ToolScreens.settle(500);
        Bitmap before = FaceScreens.draw(activity.findViewById(R.id.contentContainer));

        BrushesView view = activity.findViewById(R.id.brushesView);
        View touch = activity.findViewById(R.id.touchMatrixView);
        ToolScreens.stroke(touch, touch.getWidth() * 0.25f, touch.getHeight() * 0.5f, touch.getWidth() * 0.75f, touch.getHeight() * 0.5f);
        assertTrue(view.canUndo());
        // the picture shows under the stroke (the hidden brush preview no longer wraps it, no blank frame covers them)
        Bitmap shown = FaceScreens.draw(activity.findViewById(R.id.contentContainer));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 8, shown.getHeight() / 2));
        assertFalse(shown.sameAs(before));   // the stroke shows
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertFalse(view.canUndo());
        ToolScreens.click(activity.findViewById(R.id.ivRedo));
        assertTrue(view.canUndo());

        ToolScreens.click(activity.findViewById(R.id.btnDone));
        Bitmap out = ToolScreens.trimmedResult(activity);
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(out.getWidth() > out.getHeight());
        assertFalse(result.getBooleanExtra("isModify", true));
        assertEquals(java.util.Collections.singletonList(57), result.getIntegerArrayListExtra("brushIds"));
        // something was painted along the stroke
        int painted = 0;
        for (int x = 0; x < out.getWidth(); x++) {
            if (Color.alpha(out.getPixel(x, out.getHeight() / 2)) > 0) painted++;
        }
        assertTrue(painted > out.getWidth() / 4);
    }

    /** A tall photo (fitted smaller than the editor's canvas): a stroke 3/4 down the picture is handed back 3/4 down the canvas. */
    @Test
    public void aStrokeOnATallPhotoIsHandedBackWhereItWasDrawn() throws Exception {
        EditActivity editor = ToolScreens.editor(DataManager2.getInstance().createImageProject(ToolScreens.picture("brushes-tall", 300, 700)));
        ToolScreens.click(editor.findViewById(R.id.tvBrushes));
        BrushesActivity activity = Robolectric.buildActivity(BrushesActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        View container = activity.findViewById(R.id.imageContainer);
        assertTrue(ToolScreens.until(() -> container.getWidth() == container.getLayoutParams().width));   // the picture is decoded on a worker, then fitted (a fixed 500 ms was too short under load)
        View touch = activity.findViewById(R.id.touchMatrixView);
        ToolScreens.stroke(touch, touch.getWidth() * 0.4f, touch.getHeight() * 0.75f, touch.getWidth() * 0.6f, touch.getHeight() * 0.75f);
        ToolScreens.click(activity.findViewById(R.id.btnDone));
        assertTrue(ToolScreens.finished(activity));
        LayoutUtils.CropRect rect = (LayoutUtils.CropRect) shadowOf(activity).getResultIntent().getSerializableExtra("rect");
        View canvas = editor.findViewById(R.id.flCanvas);
        assertEquals(0.75f, (rect.y + rect.height / 2) / canvas.getHeight(), 0.05f);
    }
}
