package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.cerdillac.phototoom.R;
import com.welnolix.perfectme.activity.gledit.GLEyebrowsActivity;
import com.welnolix.perfectme.activity.gledit.GLEyesActivity;
import com.welnolix.perfectme.activity.gledit.GLFaceActivity;
import com.welnolix.perfectme.activity.gledit.GLFaceGeneralActivity;
import com.welnolix.perfectme.activity.gledit.GLLipActivity;
import com.welnolix.perfectme.activity.gledit.GLNoseActivity;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.detect.FaceDetectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Face hub (J75): it waits for detection, takes the detected face, opens each feature screen with
 * its request code and that face, adopts a feature's result and returns its image on Done.
 */
@RunWith(RobolectricTestRunner.class)
public class GLFaceGeneralActivityTest {

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void detectedFaceGoesToEachFeatureAndDoneReturnsTheEditedImage() throws Exception {
        Intent intent = FaceScreens.handOver(GLFaceGeneralActivity.class, "hub", 300, 400);
        GLFaceGeneralActivity hub = FaceScreens.open(GLFaceGeneralActivity.class, intent);
        // one face: the picking overlay goes away once detection has answered
        View faceTouchView = hub.findViewById(R.id.faceTouchView);
        assertTrue(ToolScreens.until(() -> faceTouchView.getVisibility() == View.GONE));
        // the picture sits in the middle of its area (as the face boxes are drawn), with no multi-face hint
        View picture = hub.findViewById(R.id.imageView);
        assertEquals((hub.findViewById(R.id.container).getWidth() - picture.getWidth()) / 2f, picture.getLeft(), 1f);
        assertFalse(hub.findViewById(R.id.tv_multi_face).isShown());
        assertTrue(FaceScreens.whole(hub.findViewById(R.id.btnEyebrows)) && hub.getString(R.string.multi_face).equals(((android.widget.TextView) hub.findViewById(R.id.tv_multi_face)).getText().toString()));

        int[] buttons = {R.id.btnFaceWidth, R.id.btnEyes, R.id.btnNose, R.id.btnLips, R.id.btnEyebrows};
        // the PRO badges sit on their paid features' buttons (billing not ready: they show)
        int[] locks = {R.id.iv_lock2, R.id.iv_lock3, R.id.iv_lock4, R.id.iv_lock5};
        for (int i = 0; i < locks.length; i++) {
            android.graphics.Rect badge = new android.graphics.Rect(), button = new android.graphics.Rect();
            hub.findViewById(locks[i]).getGlobalVisibleRect(badge);
            hub.findViewById(buttons[i + 1]).getGlobalVisibleRect(button);
            assertTrue(button.contains(badge) && !badge.isEmpty());
        }
        // a face picked, Change face brings back the multi-face hint, shown whole in the window
        hub.selectFace(0);
        ToolScreens.click(hub.findViewById(R.id.tv_change_face));
        assertTrue(ToolScreens.until(() -> FaceScreens.whole(hub.findViewById(R.id.tv_multi_face))));

        Class<?>[] screens = {GLFaceActivity.class, GLEyesActivity.class, GLNoseActivity.class,
                GLLipActivity.class, GLEyebrowsActivity.class};
        int[] lastTabs = {R.id.rl_chin, R.id.ll_angle, R.id.ll_length, R.id.ll_smile, R.id.rl_raise};
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < buttons.length; i++) {
            ToolScreens.click(hub.findViewById(buttons[i]));
            started = shadowOf(hub).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(i + 1, started.requestCode);
            // the chosen face, with 72 landmarks, and the working bitmap are handed over
            assertEquals(1, FaceDetectManager.getInstance().getFaces().size());
            assertEquals(144, FaceDetectManager.getInstance().getFaces().get(0).getFaceInfos().length);
            assertNotNull(EditManager.getInstance().getCurBitmap());
            // the feature's tabs share one row in the panel's visible part, down to its last one; so do Cancel, undo, redo, Change face and Done
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started.intent).setup().get();
            for (int id : new int[]{lastTabs[i], R.id.btn_cancel, R.id.btn_undo, R.id.btn_redo, R.id.tv_change_face, R.id.btn_done}) assertTrue(FaceScreens.whole(screen.findViewById(id)));
        }

        // the feature returns RESULT_OK with its result in EditManager
        Bitmap cur = EditManager.getInstance().getCurBitmap();
        Bitmap edited = Bitmap.createBitmap(cur.getWidth(), cur.getHeight(), Bitmap.Config.ARGB_8888);
        edited.eraseColor(Color.MAGENTA);
        EditManager.getInstance().setCurBitmap(edited);
        shadowOf(hub).receiveResult(started.intent, Activity.RESULT_OK, null);

        ToolScreens.click(hub.findViewById(R.id.ivDone));
        assertTrue(ToolScreens.finished(hub));
        assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
        String path = shadowOf(hub).getResultIntent().getStringExtra("imagePath");
        Bitmap out = BitmapFactory.decodeFile(path);
        assertNotNull(path, out);
        assertEquals(cur.getWidth(), out.getWidth());
        assertEquals(Color.MAGENTA, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
    }
}
