package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import prilaren.com.pack.util.PermissionHelper;
import prilaren.com.pack.view.CircleColorView;

/** Background (J47): a plain colour at half size; Done writes the colour background (photo's aspect) and the scale. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {

    @Test
    public void aColourBackgroundIsSavedWithItsScale() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.PERMISSIONS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundActivity.class)
                .putExtra("imagePath", ToolScreens.picture("background", 400, 300));
        BackgroundActivity activity = Robolectric.buildActivity(BackgroundActivity.class, intent).setup().get();
        ToolScreens.settle(100);
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView));
        Field ready = BackgroundActivity.class.getDeclaredField("contentReady");
        ready.setAccessible(true);
        assertTrue(ToolScreens.until(() -> {
            try {
                return ready.getBoolean(activity);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        ToolScreens.settle(1500);  // the first blur of the photo, behind its loading dialog

        ToolScreens.click(activity.findViewById(R.id.tvColorColor));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlColorColor).getVisibility());
        CircleColorView colour = (CircleColorView) ((LinearLayout) activity.findViewById(R.id.llRightColor)).getChildAt(0);
        ToolScreens.click(colour);
        ((SeekBar) activity.findViewById(R.id.sizeSeekBar)).setProgress(40);

        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0.5f, result.getFloatExtra("scale", 0f), 0.001f);
        Bitmap out = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        assertNotNull(out);
        assertEquals(400f / 300f, out.getWidth() / (float) out.getHeight(), 0.02f);
        assertEquals(colour.fillColor, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
    }
}
