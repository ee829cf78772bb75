package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.cerdillac.phototoom.R;
import com.welnolix.perfectme.activity.gledit.GLEyesActivity;
import com.welnolix.perfectme.activity.gledit.GLFaceActivity;
import com.welnolix.perfectme.activity.gledit.GLFaceGeneralActivity;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.data.FaceEnum;
import com.welnolix.perfectme.view.texture.FaceTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prilaren.com.pack.activity.vip.VipActivity;

/**
 * Face feature sliders (J76), opened from the face hub: a slider drag records a history step and sets
 * the feature's value, undo and redo step through it, Done hands the result to EditManager with
 * RESULT_OK; the paid features send an unpaid user to the paywall instead.
 */
@RunWith(RobolectricTestRunner.class)
public class GLFaceActivityTest {

    /** Opens the hub on a picture, waits for its face and taps the given feature button. */
    private static Intent fromHub(int button) throws Exception {
        GLFaceGeneralActivity hub = FaceScreens.open(GLFaceGeneralActivity.class,
                FaceScreens.handOver(GLFaceGeneralActivity.class, "face", 300, 400));
        View faceTouchView = hub.findViewById(R.id.faceTouchView);
        assertTrue(ToolScreens.until(() -> faceTouchView.getVisibility() == View.GONE));
        ToolScreens.click(hub.findViewById(button));
        return shadowOf(hub).getNextStartedActivityForResult().intent;
    }

    /** Waits for the face's landmarks, then for the render thread: the face is loaded twice there, each load resetting the history. */
    private static void faceLoaded(FaceTextureView texture) throws InterruptedException {
        assertTrue(ToolScreens.until(() -> texture.landmarkPoints != null && texture.transformBean != null));
        java.util.concurrent.atomic.AtomicBoolean loaded = new java.util.concurrent.atomic.AtomicBoolean();
        texture.postToRenderThread(() -> loaded.set(true));
        assertTrue(ToolScreens.until(loaded::get));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void faceWidthSliderUndoRedoAndDone() throws Exception {
        GLFaceActivity activity = FaceScreens.open(GLFaceActivity.class, fromHub(R.id.btnFaceWidth));
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.btn_done)));
        FaceTextureView texture = activity.findViewById(R.id.texture_view);
        ToolScreens.surfaceUp(texture);
        Bitmap source = EditManager.getInstance().getCurBitmap();
        faceLoaded(texture);
        // the touch layer's marks (face frames, locator) are drawn over the face
        android.view.ViewGroup edit = activity.findViewById(R.id.edit_view);
        assertTrue(edit.indexOfChild(activity.findViewById(R.id.touch_view)) > edit.indexOfChild(texture));
        View undo = activity.findViewById(R.id.btn_undo);
        View redo = activity.findViewById(R.id.btn_redo);
        // one face: no multi-face hint; nothing to undo yet
        assertFalse(activity.findViewById(R.id.tv_multi_face).isShown());
        // no manual detection running: its Detect button and tip stay hidden
        assertFalse(activity.findViewById(R.id.tv_detect).isShown() || activity.findViewById(R.id.tv_detect_tip).isShown());
        assertEquals(0.5f, undo.getAlpha(), 0f);

        // the width tab is selected; its slider to three quarters
        FaceScreens.slide(activity.findViewById(R.id.weight_bar), 0.75f);
        float width = FaceEnum.RESHAPE_TYPE_INDEX_FACE_SHAVE.getValue();
        assertTrue("width " + width, width > 0.65f && width < 0.85f);
        assertEquals(width, texture.defaultIntensities[FaceEnum.RESHAPE_TYPE_INDEX_FACE_SHAVE.ordinal()], 1e-4f);
        assertEquals(1, texture.historyList.size());
        assertEquals(1f, undo.getAlpha(), 0f);

        // undo puts the neutral value back, redo the edit
        ToolScreens.click(undo);
        assertEquals(0.5f, FaceEnum.RESHAPE_TYPE_INDEX_FACE_SHAVE.getValue(), 1e-4f);
        assertEquals(0, texture.historyList.size());
        assertEquals(1f, redo.getAlpha(), 0f);
        Thread.sleep(350);   // the screen takes one undo/redo per 300 ms
        ToolScreens.click(redo);
        assertEquals(width, FaceEnum.RESHAPE_TYPE_INDEX_FACE_SHAVE.getValue(), 1e-4f);
        assertEquals(1, texture.historyList.size());
        // Change face: the slider hides while a face is picked (the hint to pick one shows whole), and shows again once one is
        ToolScreens.click(activity.findViewById(R.id.tv_change_face));
        assertFalse(activity.findViewById(R.id.weight_bar).isShown());
        android.widget.TextView hint = activity.findViewById(R.id.tv_multi_face);   // it reads the multi-face sentence, whole
        assertTrue(FaceScreens.whole(hint) && hint.getText().toString().equals(activity.getString(R.string.multi_face)));
        activity.selectFace(0);
        assertTrue(activity.findViewById(R.id.weight_bar).isShown());

        // Done: face shape is free; the rendered picture goes to EditManager (the GL pixels are not drawn off a device)
        ToolScreens.click(activity.findViewById(R.id.btn_done));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotSame(source, EditManager.getInstance().getCurBitmap());
        assertEquals(texture.bitmapWidth, EditManager.getInstance().getCurBitmap().getWidth());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void redoAfterAnIgnoredDoubleTapReappliesTheEdit() throws Exception {
        GLFaceActivity activity = FaceScreens.open(GLFaceActivity.class, fromHub(R.id.btnFaceWidth));
        FaceTextureView texture = activity.findViewById(R.id.texture_view);
        ToolScreens.surfaceUp(texture);
        faceLoaded(texture);
        View undo = activity.findViewById(R.id.btn_undo);
        View redo = activity.findViewById(R.id.btn_redo);
        FaceScreens.slide(activity.findViewById(R.id.weight_bar), 0.75f);
        float first = FaceEnum.RESHAPE_TYPE_INDEX_FACE_SHAVE.getValue();
        FaceScreens.slide(activity.findViewById(R.id.weight_bar), 0.25f);
        Thread.sleep(350);
        // a double tap on undo: the second tap comes within 300 ms and is dropped
        ToolScreens.click(undo);
        ToolScreens.click(undo);
        assertEquals(first, FaceEnum.RESHAPE_TYPE_INDEX_FACE_SHAVE.getValue(), 1e-4f);
        Thread.sleep(350);
        ToolScreens.click(undo);
        assertEquals(0.5f, FaceEnum.RESHAPE_TYPE_INDEX_FACE_SHAVE.getValue(), 1e-4f);
        Thread.sleep(350);
        // redo brings the first edit back
        ToolScreens.click(redo);
        assertEquals(first, FaceEnum.RESHAPE_TYPE_INDEX_FACE_SHAVE.getValue(), 1e-4f);
    }

    @Test
    public void eyesDoneSendsAnUnpaidUserToThePaywall() throws Exception {
        GLEyesActivity activity = FaceScreens.open(GLEyesActivity.class, fromHub(R.id.btnEyes));
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.btn_done)));
        FaceTextureView texture = activity.findViewById(R.id.texture_view);
        faceLoaded(texture);
        FaceScreens.slide(activity.findViewById(R.id.weight_bar), 0.8f);
        assertEquals(1, texture.historyList.size());
        assertTrue(FaceEnum.RESHAPE_TYPE_INDEX_EYE_ENLARGE.getValue() > 0.6f);

        ToolScreens.click(activity.findViewById(R.id.btn_done));
        ToolScreens.settle(300);
        Intent paywall = shadowOf(activity).getNextStartedActivity();
        assertNotNull(paywall);
        assertEquals(VipActivity.class.getPackage(), Class.forName(paywall.getComponent().getClassName()).getPackage());
        assertFalse(activity.isFinishing());
    }
}
