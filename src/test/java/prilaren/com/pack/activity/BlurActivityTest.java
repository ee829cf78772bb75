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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilaren.com.pack.view.MyImageView;

/**
 * Blur (J48): switching to radial blur is undoable, and undoing a pinch on the blur shape keeps the fade; Done
 * returns the picture with the (GL) blur layer over it. In smart mode the cloud's portrait is shown and exported in
 * colour over the blur.
 */
@RunWith(RobolectricTestRunner.class)
public class BlurActivityTest {

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    @Test
    public void aModeSwitchIsUndoableAndDoneReturnsThePicture() throws Exception {
        String path = ToolScreens.picture("blur", 400, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlurActivity.class)
                .putExtra("imagePath", path).putExtra("projectId", 1L);
        BlurActivity activity = Robolectric.buildActivity(BlurActivity.class, intent).setup().get();
        ToolScreens.settle(100);
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView));
        assertTrue(ToolScreens.until(() -> activity.renderReady));  // the picture is loaded and the preview drawn
        View compare = activity.findViewById(R.id.touchContrast);
        assertTrue(compare.isShown() && compare instanceof ImageView && ((ImageView) compare).getDrawable() != null);  // the hold-to-compare button shows its word

        assertTrue(FaceScreens.whole(activity.findViewById(R.id.backBtn)) && FaceScreens.whole(activity.findViewById(R.id.doneBtn)) && FaceScreens.whole(activity.findViewById(R.id.radiusBtn)));   // without scrolling
        // the screen opens in plain blur; radial blur, then undo and redo
        View blur = activity.findViewById(R.id.blurSelect), radius = activity.findViewById(R.id.radiusSelect);
        assertEquals(View.VISIBLE, blur.getVisibility());
        ToolScreens.click(activity.findViewById(R.id.radiusBtn));
        assertEquals(View.VISIBLE, radius.getVisibility());
        assertEquals(View.INVISIBLE, blur.getVisibility());
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertEquals(View.VISIBLE, blur.getVisibility());
        ToolScreens.click(activity.findViewById(R.id.ivRedo));
        assertEquals(View.VISIBLE, radius.getVisibility());
        // a tap on the picture in radial mode centres the centre mark there, on screen over the picture
        View pic = activity.findViewById(R.id.touchPointView), mark = activity.findViewById(R.id.ivCenter);
        FaceScreens.tap(pic, 120, 90);
        int[] p = new int[2], c = new int[2];
        pic.getLocationOnScreen(p);
        mark.getLocationOnScreen(c);
        assertTrue(mark.isShown() && pic.getHeight() > 90 && pic.getWidth() > 120);
        assertEquals(p[0] + 120, c[0] + mark.getWidth() / 2, 2);
        assertEquals(p[1] + 90, c[1] + mark.getHeight() / 2, 2);

        // shape blur: the fade slider moved, then a pinch on the shape; undoing the pinch keeps the fade
        ToolScreens.click(activity.findViewById(R.id.shapeBtn));
        SeekBar fade = activity.findViewById(R.id.fadeSeekBar);
        ToolScreens.stroke(fade, 2, fade.getHeight() / 2f, fade.getWidth() * 0.4f, fade.getHeight() / 2f);
        int faded = fade.getProgress();
        assertTrue(faded > 0);
        pinch(activity.findViewById(R.id.touchPointView));
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertEquals(faded, fade.getProgress());

        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        assertNotNull(out);
        // the GL layer reads back empty here; the picture under it shows its green centre
        assertEquals(Color.GREEN, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
    }

    /** Two fingers on v, spread apart and lifted: one pinch. */
    private static void pinch(View v) throws InterruptedException {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << 8), MotionEvent.ACTION_UP};
        int[] fingers = {1, 2, 2, 2, 1};
        float[] spread = {40, 40, 80, 80, 80};
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < actions.length; k++) {
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers[k]];
            for (int i = 0; i < fingers[k]; i++) {
                at[i] = new MotionEvent.PointerCoords();
                at[i].x = v.getWidth() / 2f + (i == 0 ? -spread[k] : spread[k]);
                at[i].y = v.getHeight() / 2f;
            }
            MotionEvent e = MotionEvent.obtain(t, t + k * 16, actions[k], fingers[k], ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
            ToolScreens.settle(50);
        }
    }

    @Test
    public void smartBlurExportsTheCloudPortraitInColour() throws Exception {
        localserver.LocalServer.start();
        BlurActivity activity = Robolectric.buildActivity(BlurActivity.class, ToolScreens.fromEditor("blur-smart", R.id.tvBlur)).setup().get();
        ToolScreens.settle(100);
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView));
        assertTrue(ToolScreens.until(() -> activity.renderReady));

        // the cloud (local server) finds the whole picture a person; its portrait is the picture itself
        ToolScreens.click(activity.findViewById(R.id.smartBtn));
        MyImageView portrait = activity.findViewById(R.id.portraitView);
        assertTrue(ToolScreens.until(() -> portrait.getDrawable() != null));
        assertTrue(localserver.LocalServer.requests.contains("POST /rest/2.0/image-classify/v1/body_seg"));

        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        assertEquals(Color.GREEN, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
        assertEquals(Color.RED, out.getPixel(out.getWidth() / 8, out.getHeight() / 2));
    }
}
