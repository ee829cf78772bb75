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
import org.robolectric.shadows.ShadowActivity;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.LayoutUtils;

/**
 * Mosaic (J61), chosen in the editor on a picture whose rows differ: a stroke across the disc (undo, redo);
 * Done returns the trimmed mosaic, in the disc's colour, and its rect; the editor adds it as a layer. The
 * first tap of the guide hides it for good.
 */
@RunWith(RobolectricTestRunner.class)
public class MosaicActivityTest {

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    @Test
    public void strokeComesBackAsTrimmedMosaic() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.rows("mosaic", 720, 480));
        EditActivity editor = ToolScreens.editor(project);
        ToolScreens.click(editor.findViewById(R.id.tvMosaic));
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        MosaicActivity activity = Robolectric.buildActivity(MosaicActivity.class, started.intent).setup().get();
        ImageView image = activity.findViewById(R.id.ivImage);
        View mosaic = activity.findViewById(R.id.mosaicView);
        assertTrue(ToolScreens.until(() -> image.getDrawable() != null && mosaic.getWidth() > 0));
        assertFalse(activity.findViewById(R.id.radiusView).isShown());   // the size preview waits in its hidden box over the picture
        View eraserDone = activity.findViewById(R.id.btnEraserDone);
        assertFalse(eraserDone.isShown());   // the eraser's Done shows only with the eraser
        View done = activity.findViewById(R.id.btnDone);
        assertTrue(FaceScreens.whole(done) && FaceScreens.whole(activity.findViewById(R.id.btnCancel)));   // without scrolling
        ToolScreens.click(activity.findViewById(R.id.ivErase));
        assertTrue(eraserDone.isShown() && FaceScreens.whole(eraserDone) && FaceScreens.whole(done));
        ToolScreens.click(eraserDone);   // back to the mosaic brush
        assertFalse(eraserDone.isShown());
        ToolScreens.settle(200);

        float w = image.getWidth(), h = image.getHeight();   // the picture sits at the layer's origin
        ToolScreens.stroke(mosaic, w * 0.4f, h * 0.5f, w * 0.6f, h * 0.5f);   // across the disc at mid-height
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
        // a wide, thin band starting near the stroke's left end, coloured from the picture under it
        assertTrue(out.getWidth() >= w * 0.2f && out.getHeight() < h / 3);
        assertTrue(rect.x < w * 0.4f + 1);
        assertEquals(Color.CYAN, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));

        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(2, project.layers.size());
    }

    /** On a tall picture the editor's canvas is bigger than the tool's picture: the mosaic lands where it was painted. */
    @Test
    public void mosaicOnATallPictureLandsWhereItWasPainted() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.rows("mosaictall", 300, 700));
        EditActivity editor = ToolScreens.editor(project);
        ToolScreens.click(editor.findViewById(R.id.tvMosaic));
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        MosaicActivity activity = Robolectric.buildActivity(MosaicActivity.class, started).setup().get();
        ImageView image = activity.findViewById(R.id.ivImage);
        View mosaic = activity.findViewById(R.id.mosaicView);
        assertTrue(ToolScreens.until(() -> image.getDrawable() != null && mosaic.getWidth() > 0));
        ToolScreens.settle(200);
        float w = mosaic.getWidth(), h = mosaic.getHeight();
        int area = activity.findViewById(R.id.tabContent).getWidth();
        assertTrue(w < area - 2);   // the picture and the mosaic over it are centred across their area, as in the other tools
        assertEquals((area - w) / 2, image.getLeft(), 1);
        assertEquals(image.getLeft(), mosaic.getLeft());
        ToolScreens.stroke(mosaic, w * 0.4f, h * 0.5f, w * 0.6f, h * 0.5f);   // across the picture's middle
        ToolScreens.click(activity.findViewById(R.id.btnDone));
        assertTrue(ToolScreens.finished(activity));
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        Layer band = project.layers.get(1);
        View canvas = editor.findViewById(R.id.flCanvas);
        assertEquals(canvas.getWidth() / 2f, band.x + band.width / 2f, 2);
        assertEquals(canvas.getHeight() / 2f, band.y + band.height / 2f, 2);
    }

    @Test
    public void guideHidesOnItsFirstTap() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.rows("guide", 720, 480));
        EditActivity editor = ToolScreens.editor(project);
        ToolScreens.click(editor.findViewById(R.id.tvMosaic));
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        MosaicActivity activity = Robolectric.buildActivity(MosaicActivity.class, started).setup().get();
        View guide = activity.findViewById(R.id.tabLottie);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();   // cancels the guide's animation, whose end listener hides it
        assertEquals(View.INVISIBLE, guide.getVisibility());
        assertFalse(StatusManager.getInstance().isShowDoodleGuide());
    }
}
