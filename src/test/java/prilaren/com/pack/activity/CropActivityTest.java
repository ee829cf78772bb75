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
import android.graphics.RectF;

import com.cerdillac.phototoom.R;
import com.edmodo.cropper.GestureCropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import prilaren.com.pack.util.LayoutUtils;

/**
 * Crop (J51): pick 1:1, Done returns a square PNG cut from the picture and the normalised cropRect; with Free, a
 * dragged crop window stays where it was left and Done cuts that size.
 */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    @Test
    public void squareCropReturnsASquarePngAndItsRect() throws Exception {
        String path = ToolScreens.picture("crop", 400, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("imagePath", path).putExtra("imageWidth", 400).putExtra("imageHeight", 300);
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, intent).setup();
        CropActivity activity = controller.get();
        ToolScreens.settle(500);  // the posted image setup and the free-ratio reset

        android.graphics.Rect seen = new android.graphics.Rect();   // the ratios lie in one row: 3:4 shows, and a picked 16:9 is scrolled into view
        android.view.View r34 = activity.findViewById(R.id.ivScale34), r169 = activity.findViewById(R.id.ivScale169);
        assertTrue(r34.getLocalVisibleRect(seen) && seen.width() == r34.getWidth() && seen.height() == r34.getHeight());
        r169.performClick();
        ToolScreens.settle(300);
        FaceScreens.draw(r169.getRootView());   // a frame runs the strip's scroll
        assertTrue(r169.getLocalVisibleRect(seen) && seen.width() == r169.getWidth());
        activity.findViewById(R.id.ivScale11).performClick();
        ToolScreens.settle(200);
        // the picked ratio has a cyan border round its word; the one left keeps its word and no border
        Bitmap picked = FaceScreens.draw(activity.findViewById(R.id.ivScale11));
        Bitmap free = FaceScreens.draw(activity.findViewById(R.id.ivScaleFree));
        int h = picked.getHeight() / 2;
        assertEquals(0xFF00BCD4, picked.getPixel(1, h));
        assertEquals(0xFF455A64, free.getPixel(1, h));
        for (Bitmap b : new Bitmap[]{picked, free}) {
            boolean word = false;
            for (int x = 0; x < b.getWidth(); x++) word |= Color.red(b.getPixel(x, h)) > 0xC0;
            assertTrue(word);
        }
        ToolScreens.click(activity.findViewById(R.id.ivDone));
        assertTrue(ToolScreens.finished(activity));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        LayoutUtils.CropRect rect = (LayoutUtils.CropRect) result.getSerializableExtra("cropRect");
        assertNotNull(rect);
        Bitmap out = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        assertNotNull(out);
        // 1:1 in pixels of the 400x300 picture, and the PNG has the size the rect gives
        assertEquals(rect.width * 400, rect.height * 300, 2f);
        assertEquals(Math.round(rect.width * 400), out.getWidth(), 2);
        assertEquals(out.getWidth(), out.getHeight(), 2);
        // the square is centred on the picture, so its centre is the green square
        assertEquals(Color.GREEN, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
    }

    @Test
    public void aFreeCropKeepsTheDraggedWindow() throws Exception {
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, ToolScreens.fromEditor("crop-free", R.id.tvCrop)).setup().get();
        ToolScreens.settle(500);
        GestureCropImageView crop = activity.findViewById(R.id.cropImageView);
        RectF bitmap = crop.getBitmapRect(), window = crop.getCroppedRect();

        // Free is picked at start; the bottom-right corner is dragged to the window's middle
        ToolScreens.stroke(activity.findViewById(R.id.container), window.right, window.bottom, window.centerX(), window.centerY());
        RectF dragged = crop.getCroppedRect();  // where the stroke's last move (9/10 of the way) left it
        assertEquals(window.width() * 0.55f, dragged.width(), 2f);
        assertEquals(window.height() * 0.55f, dragged.height(), 2f);
        // the crop frame is drawn over the picture: the blue left outside the window is dimmed
        int outside = FaceScreens.draw(activity.findViewById(R.id.container)).getPixel((int) window.right - 3, (int) window.bottom - 3);
        assertTrue(Integer.toHexString(outside), Color.blue(outside) < 0xC0);

        ToolScreens.click(activity.findViewById(R.id.ivDone));
        assertTrue(ToolScreens.finished(activity));
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        assertEquals(dragged.width() / bitmap.width() * 400, out.getWidth(), 2f);
        assertEquals(dragged.height() / bitmap.height() * 300, out.getHeight(), 2f);
    }
}
