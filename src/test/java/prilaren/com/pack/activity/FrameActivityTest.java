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

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilaren.com.pack.bean.Frame;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.view.CircleColorView;

/** Frame (J60): a new frame over the canvas, recoloured; Done returns the frame PNG and its settings. */
@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

    @Test
    public void recolouredFrameFitsTheCanvas() throws Exception {
        String path = ToolScreens.picture("frame", 400, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("projectId", 1L).putExtra("projectImagePath", path)
                .putExtra("rect", new LayoutUtils.CropRect(0, 0, 400, 300));
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        ImageView canvas = activity.findViewById(R.id.canvasView);
        assertTrue(ToolScreens.until(() -> canvas.getDrawable() != null));

        // tapping the selected frame opens its colours
        RecyclerView frames = activity.findViewById(R.id.rvFrames);
        ToolScreens.click(frames.getChildAt(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlFill).getVisibility());
        LinearLayout colours = activity.findViewById(R.id.llFillRightColor);
        CircleColorView swatch = (CircleColorView) colours.getChildAt(2);
        int picked = swatch.fillColor;
        swatch.clickListener.onColorClick(swatch);
        ToolScreens.settle(300);
        ToolScreens.click(activity.findViewById(R.id.doneBtn));   // closes the colours
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlFrame).getVisibility());

        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertFalse(result.getBooleanExtra("isModify", true));
        assertNull(result.getSerializableExtra("rect"));   // fitted to the canvas
        Frame frame = (Frame) result.getSerializableExtra("frame");
        assertNotNull(frame);
        assertTrue(frame.fitCanvas);
        assertEquals(picked, frame.fillColor);
        Bitmap out = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        assertNotNull(out);
        assertEquals(canvas.getWidth(), out.getWidth());
        assertEquals(canvas.getHeight(), out.getHeight());
        // the border takes the picked colour, the middle stays clear
        assertEquals(picked | 0xFF000000, out.getPixel(1, 1));
        assertEquals(0, Color.alpha(out.getPixel(out.getWidth() / 2, out.getHeight() / 2)));
    }
}
