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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.view.CircleColorView;

/** Shadow (J66): size, colour and blur; Done returns the shadow's reach and the layer padded by it. */
@RunWith(RobolectricTestRunner.class)
public class ShadowActivityTest {

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    @Test
    public void shadowReachComesBackWithThePaddedLayer() throws Exception {
        String project = ToolScreens.picture("shadow-project", 400, 300);
        String layer = ToolScreens.picture("shadow-layer", 200, 150);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShadowActivity.class)
                .putExtra("projectId", 1L).putExtra("imagePath", layer).putExtra("projectImagePath", project)
                .putExtra("rect", new LayoutUtils.CropRect(50, 40, 200, 150)).putExtra("rotation", 0f);
        ShadowActivity activity = Robolectric.buildActivity(ShadowActivity.class, intent).setup().get();
        ToolScreens.surfaceUp(activity.findViewById(R.id.textureView));
        ImageView back = activity.findViewById(R.id.backImageView);
        LinearLayout colours = activity.findViewById(R.id.llShadowRightColor);
        assertTrue(ToolScreens.until(() -> back.getDrawable() != null && colours.getChildCount() > 2));
        ToolScreens.settle(1300);   // the renderer is ready a second after the upload
        assertFalse(activity.findViewById(R.id.tvMovePickHint).isShown());   // the picker hint waits for the picker
        assertFalse(activity.findViewById(R.id.shadowBlurSeekBar).isShown() || activity.findViewById(R.id.subDoneBtn).isShown());   // only the size tab's panel, no idle sub Back/Done

        SeekBar size = activity.findViewById(R.id.shadowSizeSeekBar);
        android.graphics.Rect seen = new android.graphics.Rect();   // Back/Done and the tabs in rows: the size tab's bar shows whole under them
        assertTrue(size.getGlobalVisibleRect(seen) && seen.height() == size.getHeight());
        assertEquals(activity.getString(R.string.Opacity), ((android.widget.TextView) activity.findViewById(R.id.tvShadowOpacity)).getText().toString());   // the tabs in words
        size.setProgress(60);
        View tab = activity.findViewById(R.id.tvShadowColor);
        ToolScreens.click(tab);
        assertEquals(0xFF00BCD4, FaceScreens.draw(tab).getPixel(tab.getWidth() / 2, 2));   // the picked tab is marked
        CircleColorView swatch = (CircleColorView) colours.getChildAt(2);
        swatch.clickListener.onColorClick(swatch);
        assertTrue(swatch.selected);
        assertTrue(!((CircleColorView) colours.getChildAt(1)).selected);
        ToolScreens.settle(200);

        // the blur is read when the drag on its slider ends: dragged right down to none
        ToolScreens.click(activity.findViewById(R.id.tvShadowBlur));
        SeekBar blur = activity.findViewById(R.id.shadowBlurSeekBar);
        ToolScreens.stroke(blur, blur.getWidth() / 2f, blur.getHeight() / 2f, 0, blur.getHeight() / 2f);
        assertEquals(0, blur.getProgress());

        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        int outline = result.getIntExtra("outline", -1);
        // size 60 of a 120 px margin: 0.05 of it, both ways -> 12 px (13 with float rounding); no blur
        assertTrue("outline " + outline, outline == 12 || outline == 13);
        Bitmap out = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        assertNotNull(out);
        // the layer with the shadow's reach on every side (the GL pixels are blank off a device)
        assertEquals(200 + 2 * outline, out.getWidth());
        assertEquals(150 + 2 * outline, out.getHeight());
    }

    /** On a tall picture the editor's canvas is bigger than the tool's picture: the layer shows over the picture, and lands padded by the same reach. */
    @Test
    public void onATallPictureTheLayerShowsOverThePictureAndLandsThere() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("shadowtall", 300, 700));
        EditActivity editor = ToolScreens.editor(project);
        ToolScreens.click(editor.findViewById(R.id.tvShadow));
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        ShadowActivity activity = Robolectric.buildActivity(ShadowActivity.class, started).setup().get();
        ToolScreens.surfaceUp(activity.findViewById(R.id.textureView));
        ImageView back = activity.findViewById(R.id.backImageView);
        assertTrue(ToolScreens.until(() -> back.getDrawable() != null));
        ToolScreens.settle(1300);
        View texture = activity.findViewById(R.id.textureView);   // the layer is the whole picture, with the margin round it
        assertEquals(back.getWidth() + 2 * activity.marginPx, texture.getWidth());
        assertEquals(back.getHeight() + 2 * activity.marginPx, texture.getHeight());
        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        Layer layer = project.layers.get(0);
        float k = editor.findViewById(R.id.flCanvas).getWidth() / (float) back.getWidth();
        assertEquals(out.getWidth() * k, layer.width, 2);   // the picture and its shadow, at the picture's scale
        assertEquals(out.getHeight() * k, layer.height, 2);
    }
}
