/*
 * Opens the shape-crop screen on a 400×300 picture, waits for its mask and shape list, picks the
 * heart, and checks that the picture shows through the new mask both on screen and in the PNG that
 * Done hands back. The first mask bitmap is kept only as a reference, so the wait after the tap
 * ends once the drawable holds a different bitmap object.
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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shape crop (J67): pick the heart, Done returns the picture masked by it. */
@RunWith(RobolectricTestRunner.class)
public class ShapeActivityTest {

    /**
     * The fixed 360×640 dp xhdpi screen keeps the layout, and so the pixel points sampled below,
     * the same on every run.
     */
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    @Test
    public void pickedShapeMasksThePicture() throws Exception {
        String path = ToolScreens.picture("shape", 400, 300);
        // The width and height extras give the same 400×300 size as the picture written just
        // above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShapeActivity.class)
                .putExtra("imagePath", path).putExtra("imageWidth", 400).putExtra("imageHeight", 300);
        ShapeActivity activity = Robolectric.buildActivity(ShapeActivity.class, intent).setup().get();
        ImageView mask = activity.findViewById(R.id.maskView);
        assertTrue(ToolScreens.until(() -> mask.getDrawable() != null));
        // Held by reference: the later wait compares objects, so it passes only when the mask is
        // replaced with a new bitmap.
        Bitmap circle = ((BitmapDrawable) mask.getDrawable()).getBitmap();

        RecyclerView list = activity.findViewById(R.id.rvList);
        // More than one child is needed because the tap below uses child 1.
        assertTrue(ToolScreens.until(() -> list.getChildCount() > 1));
        android.graphics.Rect seen = new android.graphics.Rect();   // Done shows whole under the lists
        assertTrue(activity.findViewById(R.id.ivDone).getGlobalVisibleRect(seen) && seen.height() == activity.findViewById(R.id.ivDone).getHeight());
        ToolScreens.click(list.getChildAt(1));   // heart
        assertTrue(ToolScreens.until(() -> ((BitmapDrawable) mask.getDrawable()).getBitmap() != circle));
        Bitmap shown = FaceScreens.draw(activity.findViewById(R.id.container));   // the photo shows inside the shape
        // The sample points are fractions of the drawn container, multiplied before dividing so
        // integer math does not truncate to zero: for a container 720 px wide and 600 tall, the
        // second point is (216, 48).
        assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() * 3 / 10, shown.getHeight() * 8 / 100));   // the photo fills the heart's top

        ToolScreens.click(activity.findViewById(R.id.ivDone));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        assertNotNull(out);
        // outside the heart is cut away; its middle keeps the picture's green centre
        assertEquals(0, Color.alpha(out.getPixel(0, 0)));
        assertEquals(Color.GREEN, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
    }
}
