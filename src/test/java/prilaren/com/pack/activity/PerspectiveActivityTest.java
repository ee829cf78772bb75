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
import android.view.View;
import android.widget.ImageView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Perspective (J63): black fill, a sideways drag tilts the picture (undo, redo); Done returns the warped PNG and its corners. */
@RunWith(RobolectricTestRunner.class)
public class PerspectiveActivityTest {

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    @Test
    public void sidewaysDragTiltsThePicture() throws Exception {
        String path = ToolScreens.picture("perspective", 400, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerspectiveActivity.class)
                .putExtra("imagePath", path).putExtra("projectId", 1L)
                .putExtra("imageWidth", 400).putExtra("imageHeight", 300);
        PerspectiveActivity activity = Robolectric.buildActivity(PerspectiveActivity.class, intent).setup().get();
        ImageView back = activity.findViewById(R.id.backImageView);
        assertTrue(ToolScreens.until(() -> back.getDrawable() != null && back.getWidth() > 0));
        ToolScreens.settle(200);

        assertTrue(!activity.findViewById(R.id.blackSelect).isShown());   // only Auto's mark at the start
        assertEquals(activity.getString(R.string.Transparent), ((android.widget.TextView) activity.findViewById(R.id.transparentTextView)).getText().toString());
        android.graphics.Rect seen = new android.graphics.Rect();   // each mode in a row: the last one shows whole
        assertTrue(activity.findViewById(R.id.transparentBtn).getGlobalVisibleRect(seen) && seen.height() == activity.findViewById(R.id.transparentBtn).getHeight());
        ToolScreens.click(activity.findViewById(R.id.blackBtn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blackSelect).getVisibility());
        View touch = activity.findViewById(R.id.touchView);
        float y = touch.getHeight() / 2f;
        // nine moves of 3 px: the left edge grows by 27 px at each end, the right edge shrinks as much
        ToolScreens.stroke(touch, 100, y, 130, y);
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        ToolScreens.click(activity.findViewById(R.id.ivRedo));
        ToolScreens.settle(200);

        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        float[] v = result.getFloatArrayExtra("reshapeVertexes");
        int w = back.getWidth(), h = back.getHeight();
        assertEquals(-27f, v[1], 0.5f);
        assertEquals(27f, v[3], 0.5f);
        assertEquals(h + 27f, v[5], 0.5f);
        assertEquals(h - 27f, v[7], 0.5f);
        int[] size = result.getIntArrayExtra("reshapeCanvasSize");
        assertEquals(w, size[0]);
        assertEquals(h, size[1]);
        assertNotNull(result.getSerializableExtra("frameRect"));
        Bitmap out = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        assertNotNull(out);
        assertEquals(w, out.getWidth());
        assertEquals(h, out.getHeight());
        // the right edge moved in: its corners show the black fill; the left stays red, the right blue
        assertEquals(Color.BLACK, out.getPixel(w - 2, 3));
        assertEquals(Color.RED, out.getPixel(5, h / 2));
        assertEquals(Color.BLUE, out.getPixel(w - 5, h / 2));
    }
}
