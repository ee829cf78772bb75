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
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilaren.com.pack.helper.StampHelper;

/** Clone stamp (J68): place the marker, stamp a stroke (undo, redo), open the eraser, Done returns the PNG. */
@RunWith(RobolectricTestRunner.class)
public class StampActivityTest {

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    @Test
    public void markerStrokeUndoRedoAndDone() throws Exception {
        String path = ToolScreens.picture("stamp", 400, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StampActivity.class)
                .putExtra("imagePath", path).putExtra("projectId", 1L);
        StampActivity activity = Robolectric.buildActivity(StampActivity.class, intent).setup().get();
        TextureView surface = activity.findViewById(R.id.surfaceView);
        ToolScreens.surfaceUp(surface);
        View clone = activity.findViewById(R.id.ivClone), plain = activity.findViewById(R.id.imageView);
        // ready: the marker shows and the plain picture gives way to the GL surface
        assertTrue(ToolScreens.until(() -> clone.getVisibility() == View.VISIBLE && plain.getVisibility() == View.INVISIBLE));
        Bitmap marker = FaceScreens.draw(clone);   // a ring: the picture under its middle shows through
        assertEquals(0, Color.alpha(marker.getPixel(marker.getWidth() / 2, marker.getHeight() / 2)));
        assertFalse(activity.findViewById(R.id.sizeSeekBar).isShown());   // the brush settings wait for their button
        for (int id : new int[]{R.id.backBtn, R.id.doneBtn, R.id.ivUndo, R.id.ivRedo, R.id.cloneBtn, R.id.stampBtn, R.id.stampSettingBtn}) assertTrue(FaceScreens.whole(activity.findViewById(id)));   // without scrolling
        assertEquals(activity.getString(R.string.Settings), ((android.widget.TextView) activity.findViewById(R.id.stampSettingBtn)).getText().toString());
        ToolScreens.click(activity.findViewById(R.id.stampSettingBtn));
        activity.findViewById(R.id.tvHardness).performClick();
        for (int id : new int[]{R.id.ivSmartDone, R.id.hardnessSeekBar, R.id.doneBtn, R.id.stampBtn}) assertTrue(FaceScreens.whole(activity.findViewById(id)));   // and with the settings open
        ToolScreens.click(activity.findViewById(R.id.ivSmartDone));
        int ground = FaceScreens.draw(activity.findViewById(R.id.stampStampTextView)).getPixel(1, 1);
        assertTrue(Color.alpha(ground) == 255 && Color.red(ground) < 0x80);   // the white unselected mode label sits on a dark ground
        ToolScreens.settle(200);
        View pic = activity.findViewById(R.id.tabContent), hint1 = activity.findViewById(R.id.rlHint1), hint2 = activity.findViewById(R.id.rlHint2);
        assertTrue(hint1.isShown() && within(hint1, pic));   // the first-use bubble shows over the picture

        // clone mode: a tap puts the marker's centre there, and lifting switches to stamp mode
        View touch = activity.findViewById(R.id.touchPointView);
        float w = touch.getWidth(), h = touch.getHeight();
        ToolScreens.stroke(touch, w * 0.3f, h * 0.5f, w * 0.3f, h * 0.5f);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) clone.getLayoutParams();
        assertEquals((int) (w * 0.3f - clone.getWidth() / 2), lp.leftMargin);
        assertTrue(activity.findViewById(R.id.stampBtn).isSelected());
        View hint = activity.findViewById(R.id.tvHint), back = activity.findViewById(R.id.backBtn);
        int[] at = new int[2], backAt = new int[2];
        hint.getLocationInWindow(at);
        back.getLocationInWindow(backAt);
        assertTrue(at[1] >= backAt[1] + back.getHeight());   // the mode hint slides in below Back, not onto it
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(hint.getGlobalVisibleRect(seen) && seen.height() == hint.getHeight());   // in the panel's view, where the user sees it
        activity.findViewById(R.id.cloneBtn).getLocationInWindow(backAt);
        assertEquals(at[1] + hint.getHeight(), backAt[1]);   // right above the mode buttons: the bubbles leave no gap in the panel
        assertTrue(!hint1.isShown() && hint2.isShown() && within(hint2, pic));   // the second bubble takes the first's place

        // a stroke in stamp mode is one history step
        ToolScreens.stroke(touch, w * 0.6f, h * 0.4f, w * 0.7f, h * 0.6f);
        assertTrue(ToolScreens.until(() -> StampHelper.instance.undoStack.size() == 1));
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertEquals(0, StampHelper.instance.undoStack.size());
        assertEquals(1, StampHelper.instance.redoStack.size());
        ToolScreens.click(activity.findViewById(R.id.ivRedo));
        assertEquals(1, StampHelper.instance.undoStack.size());

        // the smart eraser opens on the picture
        ToolScreens.click(activity.findViewById(R.id.ivErase));
        Intent[] eraser = new Intent[1];
        assertTrue(ToolScreens.until(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();   // the first visit also opens the tutorial
            if (next != null && next.getComponent().getClassName().equals(StampEraserActivity.class.getName())) eraser[0] = next;
            return eraser[0] != null;
        }));
        assertEquals(path, eraser[0].getStringExtra("backImagePath"));

        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        assertNotNull(out);
        // the GL frame read back, at the surface's size (its pixels are blank off a device)
        assertEquals(surface.getWidth(), out.getWidth());
        assertEquals(surface.getHeight(), out.getHeight());
    }

    /** v is not empty and lies on screen inside area. */
    private static boolean within(View v, View area) {
        int[] a = new int[2], b = new int[2];
        v.getLocationOnScreen(a);
        area.getLocationOnScreen(b);
        return v.getHeight() > 0 && a[0] >= b[0] && a[1] >= b[1] && a[0] + v.getWidth() <= b[0] + area.getWidth() && a[1] + v.getHeight() <= b[1] + area.getHeight();
    }
}
