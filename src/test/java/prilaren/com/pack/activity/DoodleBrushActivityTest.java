package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.cerdillac.phototoom.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import prilaren.com.pack.bean.Brush;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.view.DoodleBrushView;

/** Doodle brush (J56): the free brush is downloaded; a stroke over the picture, undo and redo; Done returns the painted drawing trimmed to its bounds; the brush tabs swap their panels; the eraser menu shows only in eraser mode. */
@RunWith(RobolectricTestRunner.class)
public class DoodleBrushActivityTest {

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    public void aBrushStrokeIsReturnedTrimmed() throws Exception {
        localserver.LocalServer.start();
        DoodleBrushActivity activity = Robolectric.buildActivity(DoodleBrushActivity.class, ToolScreens.fromEditor("doodle-brush", R.id.tvDoodleBrush)).setup().get();
        assertFalse(activity.findViewById(R.id.radiusView).isShown());   // the size preview waits in its hidden box over the picture
        ToolScreens.settle(500);
        // the first tab (stripe) starts checked with only its brush list; Color swaps in the swatches, Scale the size bar
        View list = activity.findViewById(R.id.rvList), swatch = ((android.view.ViewGroup) activity.findViewById(R.id.llRightColor)).getChildAt(0), bar = activity.findViewById(R.id.seekBar);
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.rbBrushStripe)).isChecked());
        assertTrue(list.isShown() && !swatch.isShown() && !bar.isShown());
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.ivDone)) && FaceScreens.whole(activity.findViewById(R.id.ivRedo)) && FaceScreens.whole(list));   // Back/Done, the tools and the brushes show in the panel
        android.widget.TextView colorTab = activity.findViewById(R.id.rbBrushColor);   // the colour tab reads Color, whole
        assertEquals(activity.getString(R.string.Color), colorTab.getText().toString());
        assertTrue(FaceScreens.whole(colorTab));
        ToolScreens.click(activity.findViewById(R.id.rbBrushColor));
        assertTrue(swatch.isShown() && !list.isShown() && !bar.isShown());
        ToolScreens.click(activity.findViewById(R.id.rbBrushScale));
        assertTrue(bar.isShown() && !list.isShown() && !swatch.isShown());
        ToolScreens.click(activity.findViewById(R.id.rbBrushStripe));
        View eraserCancel = activity.findViewById(R.id.btnCancel);   // the eraser's Cancel shows with its menu only
        assertFalse(eraserCancel.isShown());
        ToolScreens.click(activity.findViewById(R.id.ivErase));
        assertTrue(eraserCancel.isShown() && FaceScreens.whole(activity.findViewById(R.id.btnDone)) && FaceScreens.whole(activity.findViewById(R.id.seekBarEraser)) && FaceScreens.whole(list));
        ToolScreens.click(eraserCancel);
        assertFalse(eraserCancel.isShown());

        pickDots(activity);

        DoodleBrushView view = activity.findViewById(R.id.doodleBrushView);
        ToolScreens.stroke(view, view.getWidth() * 0.25f, view.getHeight() * 0.5f, view.getWidth() * 0.75f, view.getHeight() * 0.5f);
        assertTrue(view.canUndo());
        // the picture shows under the stroke (the hidden brush preview no longer wraps it)
        Bitmap shown = FaceScreens.draw(activity.findViewById(R.id.tabContent));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 8, shown.getHeight() / 2));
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

    /** A tall photo (fitted narrower than the view, and smaller than the editor's canvas): a stroke 3/4 down the picture is handed back 3/4 down the canvas. */
    @Test
    public void aStrokeOnATallPhotoIsHandedBackWhereItWasDrawn() throws Exception {
        EditActivity editor = ToolScreens.editor(prilaren.com.pack.manager.DataManager2.getInstance().createImageProject(ToolScreens.picture("doodle-brush-tall", 300, 700)));
        ToolScreens.click(editor.findViewById(R.id.tvDoodleBrush));
        DoodleBrushActivity activity = Robolectric.buildActivity(DoodleBrushActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        ToolScreens.settle(500);
        localserver.LocalServer.start();
        pickDots(activity);
        DoodleBrushView view = activity.findViewById(R.id.doodleBrushView);
        ToolScreens.stroke(view, view.getWidth() * 0.4f, view.getHeight() * 0.75f, view.getWidth() * 0.6f, view.getHeight() * 0.75f);
        // the dots fall at random up to 19 px about the stroke (the picture is fitted 134 px wide): the rect is checked against where they lie on the picture
        LayoutUtils.CropRect dots = new LayoutUtils.CropRect();
        BitmapUtil.cropTransparent(FaceScreens.draw(view), dots);
        ImageView image = activity.findViewById(R.id.ivImage);
        RectF pic = new RectF(image.getDrawable().getBounds());
        image.getImageMatrix().mapRect(pic);
        ToolScreens.click(activity.findViewById(R.id.ivDone));
        assertTrue(ToolScreens.finished(activity));
        LayoutUtils.CropRect rect = (LayoutUtils.CropRect) shadowOf(activity).getResultIntent().getSerializableExtra("rect");
        View canvas = editor.findViewById(R.id.flCanvas);
        assertEquals((dots.y + dots.height / 2 - pic.top) / pic.height(), (rect.y + rect.height / 2) / canvas.getHeight(), 0.01f);
        assertEquals((dots.x + dots.width / 2 - pic.left) / pic.width(), (rect.x + rect.width / 2) / canvas.getWidth(), 0.01f);
    }

    /** The free Dots brush starts picked but not downloaded: Stars is fetched and picked, then Dots (from the server). */
    private static void pickDots(DoodleBrushActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rvList);
        List<Brush> brushes = ConfigManager.getInstance().getDoodleGroups().get(0).doodles;
        for (int i : new int[]{1, 0}) {
            list.getChildAt(i).performClick();
            assertTrue(ToolScreens.until(() -> brushes.get(i).downloadState == DownloadStatus.SUCCESS));
            list.getChildAt(i).performClick();
        }
    }
}
