package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import localserver.LocalServer;
import prilaren.com.pack.bean.Frame;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.view.CircleColorView;

/**
 * Frame (J60), chosen in the editor on a picture: the second frame, downloaded, recoloured and at half opacity;
 * Done returns the frame PNG (a border with a clear middle) and its settings; the editor lays it over the
 * picture at that opacity.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    public void recolouredFrameFitsTheCanvas() throws Exception {
        LocalServer.start();
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.rows("frame", 720, 480));
        EditActivity editor = ToolScreens.editor(project);
        ToolScreens.click(editor.findViewById(R.id.tvFrame));
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, started.intent).setup().get();
        ImageView canvas = activity.findViewById(R.id.canvasView);
        assertTrue(ToolScreens.until(() -> canvas.getDrawable() != null));
        assertFalse(activity.findViewById(R.id.tvMovePickHint).isShown());   // the picker hint waits for the picker
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.doneBtn)) && FaceScreens.whole(activity.findViewById(R.id.seekOpacity)));   // Done and the sliders show in the panel

        // the second frame downloads on the first tap and is applied on the next
        RecyclerView frames = activity.findViewById(R.id.rvFrames);
        Frame wide = ConfigManager.getInstance().getFrames().get(1);
        assertEquals("", ((android.widget.TextView) frames.getChildAt(1).findViewById(R.id.tvName)).getText().toString());   // a frame has no name to show
        ToolScreens.click(frames.getChildAt(1));
        assertTrue(ToolScreens.until(() -> wide.downloadState == DownloadStatus.SUCCESS));
        ToolScreens.click(frames.getChildAt(1));
        ToolScreens.settle(300);
        // tapping the selected frame opens its colours
        ToolScreens.click(frames.getChildAt(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlFill).getVisibility());
        assertFalse(frames.isShown() || activity.findViewById(R.id.subDoneBtn).isShown());   // the colours replace the frame list
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.tvFillColor)));   // in its place, not below it
        LinearLayout extracted = activity.findViewById(R.id.llExtractColor);   // tabs in a row, the tools beside the colours, which keep their size
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.ivFillPicker)) && FaceScreens.whole(activity.findViewById(R.id.ivFillPanel)) && FaceScreens.whole(extracted.getChildAt(extracted.getChildCount() - 1)));
        assertEquals(activity.getString(R.string.Pattern), ((android.widget.TextView) activity.findViewById(R.id.tvFillPattern)).getText().toString());   // the tabs in words
        LinearLayout colours = activity.findViewById(R.id.llFillRightColor);
        CircleColorView swatch = (CircleColorView) colours.getChildAt(2);
        int picked = swatch.fillColor;
        swatch.clickListener.onColorClick(swatch);
        ToolScreens.settle(300);
        ToolScreens.click(activity.findViewById(R.id.doneBtn));   // closes the colours
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlFrame).getVisibility());
        ((SeekBar) activity.findViewById(R.id.seekOpacity)).setProgress(50);

        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertFalse(result.getBooleanExtra("isModify", true));
        assertNull(result.getSerializableExtra("rect"));   // fitted to the canvas
        Frame frame = (Frame) result.getSerializableExtra("frame");
        assertNotNull(frame);
        assertEquals(wide.id, frame.id);
        assertTrue(frame.fitCanvas);
        assertEquals(picked, frame.fillColor);
        Bitmap out = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        assertNotNull(out);
        assertEquals(canvas.getWidth(), out.getWidth());
        assertEquals(canvas.getHeight(), out.getHeight());
        // the border takes the picked colour, the middle stays clear
        assertEquals(picked | 0xFF000000, out.getPixel(1, 1));
        assertEquals(0, Color.alpha(out.getPixel(out.getWidth() / 2, out.getHeight() / 2)));

        // in the editor the frame lies at half opacity over the yellow top, and the cyan disc shows through
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, result);
        ToolScreens.click(editor.findViewById(R.id.tvSave));
        Bitmap saved = BitmapFactory.decodeFile(project.getImagePath());
        int border = saved.getPixel(2, 2);
        assertEquals((Color.red(picked) + 255) / 2f, Color.red(border), 3);
        assertEquals((Color.green(picked) + 255) / 2f, Color.green(border), 3);
        assertEquals(Color.blue(picked) / 2f, Color.blue(border), 3);
        assertEquals(Color.CYAN, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    /** On a tall photo the tool's picture is smaller than the editor's canvas: unfitted, the frame still lies over the picture. */
    @Test
    public void unfittedFrameLiesOverATallPhoto() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.rows("frametall", 300, 700));
        EditActivity editor = ToolScreens.editor(project);
        ToolScreens.click(editor.findViewById(R.id.tvFrame));
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, started).setup().get();
        ImageView canvas = activity.findViewById(R.id.canvasView), image = activity.findViewById(R.id.imageView);
        assertTrue(ToolScreens.until(() -> canvas.getDrawable() != null));
        ToolScreens.click(activity.findViewById(R.id.btnFitToCanvas));
        assertEquals(canvas.getWidth() + 2, image.getWidth(), 1);   // two pixels larger than the picture, not the editor's canvas
        assertEquals(canvas.getHeight() + 2, image.getHeight(), 1);
    }

    /** A frame layer not fitted to the canvas, turned 30 in the editor, opened again after a fitted frame: Done without changes keeps its place and turn. */
    @Test
    public void anUnfittedTurnedFrameKeepsItsTurn() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("frameturn", 400, 300));
        EditActivity editor = ToolScreens.editor(project);
        for (int i = 0; i < 2; i++) {   // the first Done lays a new frame over the canvas; the second keeps the turned one
            ToolScreens.click(editor.findViewById(R.id.tvFrame));
            Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
            FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, started).setup().get();
            assertTrue(ToolScreens.until(() -> ((ImageView) activity.findViewById(R.id.backImageView)).getDrawable() != null));
            ToolScreens.settle(300);
            ToolScreens.click(activity.findViewById(R.id.doneBtn));
            assertTrue(ToolScreens.finished(activity));
            shadowOf(editor).receiveResult(started, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
            prilaren.com.pack.bean.layers.Layer frame = project.layers.get(1);
            if (i == 0) {
                frame.frame.fitCanvas = false;
                frame.init(new prilaren.com.pack.util.LayoutUtils.CropRect(150, 60, 120, 60));
                frame.rotation = 30;
            }
        }
        assertEquals(30f, project.layers.get(1).rotation, 0f);
        assertEquals(120f, project.layers.get(1).width, 0f);
    }
}
