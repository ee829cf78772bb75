/*
 * Tests OutlineActivity with Robolectric pictures and a surface raised on its TextureView. The
 * first test builds the intent by hand: a 200 by 150 layer, its crop rect and the 400 by 300
 * project picture. It checks the colour picker bar, sets a 30 px stroke and a colour, and confirms
 * that Done returns the width and a layer grown by twice that width. The second test comes from
 * the editor with a tall picture and checks the TextureView's height and that the padded layer
 * keeps the crop rect's padded aspect ratio.
 */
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.view.CircleColorView;

/** Outline (J62): a 30 px stroke in a picked colour; Done returns the stroke width and the layer padded by it. */
@RunWith(RobolectricTestRunner.class)
public class OutlineActivityTest {

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void strokeWidthComesBackWithThePaddedLayer() throws Exception {
        String project = ToolScreens.picture("outline-project", 400, 300);
        String layer = ToolScreens.picture("outline-layer", 200, 150);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutlineActivity.class)
                .putExtra("projectId", 1L).putExtra("imagePath", layer).putExtra("projectImagePath", project)
                .putExtra("rect", new LayoutUtils.CropRect(50, 40, 200, 150)).putExtra("rotation", 0f);
        OutlineActivity activity = Robolectric.buildActivity(OutlineActivity.class, intent).setup().get();
        // The TextureView's surface is raised by hand because the background picture and colours
        // wait for it.
        ToolScreens.surfaceUp(activity.findViewById(R.id.textureView));
        ImageView back = activity.findViewById(R.id.backImageView);
        LinearLayout colours = activity.findViewById(R.id.llStrokeRightColor);
        assertTrue(ToolScreens.until(() -> back.getDrawable() != null && colours.getChildCount() > 1));
        ToolScreens.settle(300);
        // Before the picker is opened, the pick hint and the secondary Back/Done must both be
        // hidden.
        assertFalse(activity.findViewById(R.id.tvMovePickHint).isShown());   // the picker hint waits for the picker
        assertFalse(activity.findViewById(R.id.subDoneBtn).isShown());   // no idle sub Back/Done
        ToolScreens.click(activity.findViewById(R.id.ivStrokePicker));   // the pick bar shows at the panel's top
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.ivMovePickBack)) && FaceScreens.whole(activity.findViewById(R.id.ivMovePickDone))
                && FaceScreens.whole(activity.findViewById(R.id.ivStrokePanel)) && FaceScreens.whole(colours));
        // Closing the pick bar again leaves the panel in its normal state before the stroke is
        // set.
        ToolScreens.click(activity.findViewById(R.id.ivMovePickBack));

        SeekBar seek = activity.findViewById(R.id.outlineSeekBar);
        // The bar's top end is 60, the largest stroke width it can set.
        assertEquals(60, seek.getMax());   // the widest stroke is the padding the layer gets
        seek.setProgress(30);
        CircleColorView swatch = (CircleColorView) colours.getChildAt(1);
        // The swatch's listener is called directly, so the selection is tested without relying on
        // a touch landing on the circle.
        swatch.clickListener.onColorClick(swatch);
        assertTrue(swatch.selected);
        ToolScreens.settle(100);

        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The -1 default makes a missing "outline" extra fail instead of reading as 0.
        assertEquals(30, result.getIntExtra("outline", -1));
        Bitmap out = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        assertNotNull(out);
        // the layer with 30 px of stroke room on every side (the GL pixels are blank off a device)
        assertEquals(200 + 60, out.getWidth());
        assertEquals(150 + 60, out.getHeight());
    }

    /** A tall photo (the editor's canvas is taller than the picture here): the layer covers the picture, and the padded layer lands in the editor unstretched. */
    @Test
    public void onATallPhotoTheLayerCoversThePicture() throws Exception {
        Intent intent = ToolScreens.fromEditor("outline-tall", R.id.tvOutline, 300, 700);
        OutlineActivity activity = Robolectric.buildActivity(OutlineActivity.class, intent).setup().get();
        ToolScreens.surfaceUp(activity.findViewById(R.id.textureView));
        assertTrue(ToolScreens.until(() -> ((ImageView) activity.findViewById(R.id.backImageView)).getDrawable() != null));
        ToolScreens.settle(300);
        // The ints widen to doubles, so a 1 px difference is tolerated; the TextureView must be
        // 120 px taller than tabContent.
        assertEquals(activity.findViewById(R.id.tabContent).getHeight() + 120, activity.findViewById(R.id.textureView).getHeight(), 1);
        ((SeekBar) activity.findViewById(R.id.outlineSeekBar)).setProgress(30);
        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        Intent result = shadowOf(activity).getResultIntent();
        Bitmap out = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        LayoutUtils.CropRect r = (LayoutUtils.CropRect) intent.getSerializableExtra("rect");
        int o = result.getIntExtra("outline", -1);
        // The output's aspect ratio must match the crop rect's size grown by 2 * outline on each
        // axis, within 0.005, so the padded layer is not stretched.
        assertEquals(out.getWidth() / (float) out.getHeight(), (r.width + 2 * o) / (r.height + 2 * o), 0.005f);
    }
}
