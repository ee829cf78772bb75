package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.cerdillac.phototoom.R;
import com.welnolix.perfectme.activity.gledit.GLManualSmoothActivity;
import com.welnolix.perfectme.activity.gledit.GLSmoothActivity;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.view.gltouch.GLManualSmoothTouchView;
import com.welnolix.perfectme.view.texture.ManualSmoothTextureView;
import com.welnolix.perfectme.view.texture.SmoothTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Skin smoothing (J77): the detected face's eyes, brows and lips are kept out of the smoothing mask,
 * the strength bar moves, Done hands the picture to EditManager and finishes with RESULT_OK.
 * Manual smoothing (J83): painted strokes make the mask (shown as the brush preview), undo/redo step
 * through them (also strokes painted after an undo), Done finishes with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class GLSmoothActivityTest {

    private static int blackPixels(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                if (b.getPixel(x, y) == Color.BLACK) n++;
            }
        }
        return n;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void faceFeaturesAreMaskedAndDoneFinishes() throws Exception {
        GLSmoothActivity activity = FaceScreens.open(GLSmoothActivity.class,
                FaceScreens.handOver(GLSmoothActivity.class, "smooth", 300, 400));
        SmoothTextureView texture = activity.findViewById(R.id.texture_view);
        ToolScreens.surfaceUp(texture);
        for (int id : new int[]{R.id.btn_cancel, R.id.btn_done, R.id.btn_undo, R.id.btn_redo, R.id.btn_origin}) assertTrue(FaceScreens.whole(activity.findViewById(id)));
        Bitmap source = EditManager.getInstance().getCurBitmap();
        assertEquals(0, blackPixels(texture.maskBitmap));
        // detection answers, and half a second later the face parts are drawn into the mask
        assertTrue(ToolScreens.until(() -> blackPixels(texture.maskBitmap) > 0));
        Bitmap mask = texture.maskBitmap;
        assertTrue(mask.getPixel(1, 1) != Color.BLACK);

        SeekBar bar = activity.findViewById(R.id.weight_bar);
        FaceScreens.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.9f, bar.getHeight() / 2f);
        FaceScreens.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.9f, bar.getHeight() / 2f);
        assertTrue(bar.getProgress() > 70);

        ToolScreens.click(activity.findViewById(R.id.btn_done));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // the smoothed picture rendered off screen replaces the working bitmap (GL pixels are blank off a device)
        assertNotSame(source, EditManager.getInstance().getCurBitmap());
        assertEquals(300, EditManager.getInstance().getCurBitmap().getWidth());
    }

    /** A surface that comes up as soon as the view exists still gets its renderer; once it goes, the view's render thread ends. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void earlySurfaceIsSetUpAndItsEndStopsTheRenderThread() throws Exception {
        GLManualSmoothActivity activity = FaceScreens.open(GLManualSmoothActivity.class,
                FaceScreens.handOver(GLManualSmoothActivity.class, "early", 300, 400));
        ManualSmoothTextureView texture = new ManualSmoothTextureView(activity, null);
        ToolScreens.surfaceUp(texture);
        assertTrue(ToolScreens.until(() -> texture.eglCore != null));
        texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture.surfaceTexture);
        ToolScreens.settle(200);
        java.util.concurrent.atomic.AtomicBoolean ran = new java.util.concurrent.atomic.AtomicBoolean();
        texture.postToRenderThread(() -> ran.set(true));
        ToolScreens.settle(300);
        assertFalse(ran.get());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void paintedStrokeIsTheMaskAndUndoRedoStepThroughIt() throws Exception {
        GLManualSmoothActivity activity = FaceScreens.open(GLManualSmoothActivity.class,
                FaceScreens.handOver(GLManualSmoothActivity.class, "manual", 300, 400));
        ToolScreens.surfaceUp(activity.findViewById(R.id.texture_view));
        for (int id : new int[]{R.id.btn_cancel, R.id.btn_done, R.id.btn_undo, R.id.btn_redo}) assertTrue(FaceScreens.whole(activity.findViewById(id)));
        // nothing to undo or redo yet: both dimmed
        assertEquals(0.5f, activity.findViewById(R.id.btn_undo).getAlpha(), 0f);
        assertEquals(0.5f, activity.findViewById(R.id.btn_redo).getAlpha(), 0f);
        Bitmap source = EditManager.getInstance().getCurBitmap();
        GLManualSmoothTouchView touch = activity.findViewById(R.id.touch_view);
        float w = touch.getWidth(), h = touch.getHeight();
        ToolScreens.stroke(touch, w * 0.3f, h / 2f, w * 0.7f, h / 2f);
        assertEquals(1, touch.paths.size());
        // the stroke shows in the preview where it was painted, nowhere else
        Bitmap shown = FaceScreens.draw(touch);
        assertTrue(Color.alpha(shown.getPixel((int) (w / 2), (int) (h / 2))) > 0);
        assertEquals(0, Color.alpha(shown.getPixel((int) (w / 2), (int) (h / 5))));

        ToolScreens.click(activity.findViewById(R.id.btn_undo));
        assertEquals(0, touch.paths.size());
        assertEquals(0, Color.alpha(FaceScreens.draw(touch).getPixel((int) (w / 2), (int) (h / 2))));

        // two strokes after that: undo takes both back, redo brings both again
        ToolScreens.stroke(touch, w * 0.3f, h / 2f, w * 0.7f, h / 2f);
        ToolScreens.stroke(touch, w * 0.3f, h / 3f, w * 0.7f, h / 3f);
        assertEquals(2, touch.paths.size());
        ToolScreens.click(activity.findViewById(R.id.btn_undo));
        ToolScreens.click(activity.findViewById(R.id.btn_undo));
        assertEquals(0, touch.paths.size());
        ToolScreens.click(activity.findViewById(R.id.btn_redo));
        ToolScreens.click(activity.findViewById(R.id.btn_redo));
        assertEquals(2, touch.paths.size());

        ToolScreens.click(activity.findViewById(R.id.btn_done));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotSame(source, EditManager.getInstance().getCurBitmap());
    }
}
