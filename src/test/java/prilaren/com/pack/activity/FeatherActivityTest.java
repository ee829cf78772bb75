/*
 * Two checks of the feather screen. The first writes a 200x150 PNG layer with a red rectangle,
 * opens the screen on it with a 400x300 project picture and a crop rect, then checks the private
 * buildFeatherBitmap mask and the PNG that Done returns. The second opens the screen from the
 * editor on a 300x700 picture and checks that the preview is as tall as the tab content. Each
 * check waits with ToolScreens.until or settle, because the texture surface and the views' layout
 * come after setup.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.SeekBar;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import prilaren.com.pack.util.LayoutUtils;

/** Feather (J58): the slider softens the layer's alpha edge (OpenCV); Done returns the full-size feathered PNG. */
@RunWith(RobolectricTestRunner.class)
public class FeatherActivityTest {

    @Test
    public void theEdgeIsSoftenedAndDoneReturnsTheLayer() throws Exception {
        Bitmap layer = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColor(Color.RED);
        // The rectangle leaves 50 px clear on the left and right and 37 px above and below, so
        // (100, 75) lies inside it, (2, 2) lies in the clear corner and x = 50 is its left edge.
        new Canvas(layer).drawRect(50, 37, 150, 113, p);
        File layerFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "feather-layer.png");
        try (FileOutputStream out = new FileOutputStream(layerFile)) {
            layer.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The rect's width of 200 is the width the test later waits for on the texture view's
        // layout params.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatherActivity.class)
                .putExtra("projectId", 1L).putExtra("imagePath", layerFile.getAbsolutePath())
                .putExtra("projectImagePath", ToolScreens.picture("feather-project", 400, 300))
                .putExtra("rect", new LayoutUtils.CropRect(50, 40, 200, 150)).putExtra("rotation", 0f);
        FeatherActivity activity = Robolectric.buildActivity(FeatherActivity.class, intent).setup().get();
        ToolScreens.settle(100);
        View texture = activity.findViewById(R.id.textureView);
        ToolScreens.surfaceUp((android.view.TextureView) texture);
        // the layer is decoded and its alpha taken (OpenCV) before the views are laid out at the rect
        assertTrue(ToolScreens.until(() -> texture.getLayoutParams().width == 200));
        ToolScreens.settle(200);

        // The method is looked up with getDeclaredMethod and made accessible because the test
        // calls it outside the screen's own flow; the argument 10 matches the slider progress set
        // before Done.
        Method build = FeatherActivity.class.getDeclaredMethod("buildFeatherBitmap", int.class);
        build.setAccessible(true);
        Bitmap mask = (Bitmap) build.invoke(activity, 10);
        assertEquals(200, mask.getWidth());
        // Going by the red channel, the mask is full inside the shape and zero in the clear
        // corner.
        assertEquals(255, Color.red(mask.getPixel(100, 75)));
        assertEquals(0, Color.red(mask.getPixel(2, 2)));
        // At x = 50 the softening mixes the inside with the outside, so a value strictly between 0
        // and 255 shows that the edge was blurred rather than left hard.
        int edge = Color.red(mask.getPixel(50, 75));
        assertTrue("edge " + edge, edge > 0 && edge < 255);

        ((SeekBar) activity.findViewById(R.id.featherSeekBar)).setProgress(10);
        ToolScreens.settle(200);
        ToolScreens.click(activity.findViewById(R.id.ivDone));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned file keeps the layer's own 200x150 size, not the 400x300 size of the
        // project picture.
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        assertNotNull(out);
        assertEquals(200, out.getWidth());
        assertEquals(150, out.getHeight());
    }

    /** A tall photo (the editor's canvas is taller than the picture here): the photo layer covers the picture, as in the editor. */
    @Test
    public void onATallPhotoTheLayerCoversThePicture() throws Exception {
        // The picture is 300x700, taller than the editor's canvas shape, and tvFeather is the
        // editor button that starts this screen.
        FeatherActivity activity = Robolectric.buildActivity(FeatherActivity.class, ToolScreens.fromEditor("feather-tall", R.id.tvFeather, 300, 700)).setup().get();
        ToolScreens.settle(100);
        ToolScreens.surfaceUp(activity.findViewById(R.id.textureView));
        View tab = activity.findViewById(R.id.tabContent);
        assertTrue(ToolScreens.until(() -> ((android.widget.ImageView) activity.findViewById(R.id.backImageView)).getDrawable() != null));
        // The tolerance of 1 px allows for rounding when the heights are worked out from the
        // scale.
        assertEquals(tab.getLayoutParams().height, activity.findViewById(R.id.textureView).getLayoutParams().height, 1);
    }
}
