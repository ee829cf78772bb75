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
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Colour splash (J50): Done keeps the colour where the mask is set and shows gray elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class ColorSplashActivityTest {

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    public void colourStaysWhereTheMaskIsSetAndTheRestIsGray() throws Exception {
        String path = ToolScreens.picture("splash", 400, 300);
        // mask: the left half set
        Bitmap mask = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        new Canvas(mask).drawRect(0, 0, 200, 300, p);
        File maskFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "splash-mask.png");
        try (FileOutputStream out = new FileOutputStream(maskFile)) {
            mask.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorSplashActivity.class)
                .putExtra("imagePath", path).putExtra("projectId", 1L).putExtra("eraserPath", maskFile.getAbsolutePath());
        ColorSplashActivity activity = Robolectric.buildActivity(ColorSplashActivity.class, intent).setup().get();
        ToolScreens.settle(100);
        TextureView surface = activity.findViewById(R.id.surfaceView);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 300);
        Field glReady = ColorSplashActivity.class.getDeclaredField("glReady");
        glReady.setAccessible(true);
        assertTrue(ToolScreens.until(() -> {  // the picture and the mask loaded, the preview drawn
            try {
                return glReady.getBoolean(activity);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.offsetBigView).getVisibility());  // no brush ring before a touch
        assertEquals(activity.findViewById(R.id.tabContent), activity.findViewById(R.id.offsetBigView).getParent());  // the brush ring is placed over the picture, not in the panel
        assertTrue(!activity.findViewById(R.id.radiusView).isShown());  // no stray size disk in the panel
        assertTrue(!activity.findViewById(R.id.ivSettingDone).isShown());  // the settings Done waits for its panel
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.eraseSettingBtn)) && FaceScreens.whole(activity.findViewById(R.id.autoBtn)) && FaceScreens.whole(activity.findViewById(R.id.autoSelect)));   // the modes, their marks and the erase settings show in the panel
        for (int[] l : new int[][]{{R.id.colorBtn, R.string.Color}, {R.id.reverseBtn, R.string.Reverse}, {R.id.autoBtn, R.string.Auto}, {R.id.eraseSettingBtn, R.string.Settings}}) assertEquals(activity.getString(l[1]), ((android.widget.TextView) activity.findViewById(l[0])).getText().toString());
        ToolScreens.settingsPanelHolds(activity, R.id.opacitySeekBar, R.id.hardnessSeekBar);  // the opacity and hardness bars sit in the settings panel
        ToolScreens.click(activity.findViewById(R.id.eraseSettingBtn));
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.hardnessSeekBar)) && FaceScreens.whole(activity.findViewById(R.id.colorBtn)) && FaceScreens.whole(activity.findViewById(R.id.autoBtn)));   // the open settings and the modes under them show whole too

        ToolScreens.click(activity.findViewById(R.id.grayBtn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.graySelect).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.colorSelect).getVisibility());

        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        assertNotNull(out);
        assertEquals(400, out.getWidth());
        assertEquals(Color.RED, out.getPixel(50, 150));
        int right = out.getPixel(350, 150);
        assertEquals(255, Color.alpha(right));
        assertEquals(Color.red(right), Color.blue(right), 2);
        assertEquals(Color.green(right), Color.blue(right), 2);
        assertTrue(Color.blue(right) > 0 && Color.blue(right) < 255);
    }
}
