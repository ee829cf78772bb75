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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.PermissionHelper;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.ColorPickerView2;

/**
 * Background (J47): a plain colour at half size; Done writes the colour background (photo's aspect) and the scale.
 * Back on the blur tab after a colour, the photo is blurred again as at the start. Back in the editor the
 * background lies under the photo, which keeps its own colours at the chosen size; undo takes it back.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {

    /** Waits until the loading dialog is gone (the photo's first blur done on its worker) and the GL thread ran what was queued (uploads). */
    private static void settled(BackgroundActivity activity) throws InterruptedException {
        java.util.concurrent.atomic.AtomicBoolean gl = new java.util.concurrent.atomic.AtomicBoolean();
        assertTrue(ToolScreens.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        activity.<prilaren.com.pack.video.player.VideoTextureView>findViewById(R.id.surfaceView).queueEvent(() -> gl.set(true));
        assertTrue(ToolScreens.until(gl::get));
    }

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
        settled(activity);  // the first blur of the photo, behind its loading dialog
        assertFalse(activity.findViewById(R.id.tvMovePickHint).isShown());   // the picker hint waits for the picker
        assertFalse(activity.findViewById(R.id.rvTexture).isShown() || activity.findViewById(R.id.llRightColor).isShown());   // only the blur tab's panel
        ImageView album = activity.findViewById(R.id.ivImageAlbum);
        assertTrue(album.isShown() && album.getDrawable() != null && album.getHeight() < activity.findViewById(R.id.tabContent).getHeight() / 4);   // the album button shows its word in the panel, not over the photo
        android.widget.TextView blur = activity.findViewById(R.id.tvColorBlur), gradient = activity.findViewById(R.id.tvColorGradient);
        assertTrue(blur.getTop() == gradient.getTop() && activity.getString(R.string.Gradient).equals(gradient.getText().toString()));   // the tabs in one row, in words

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

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void thePickerTakesTheColourUnderTheFinger() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.PERMISSIONS);
        BackgroundActivity activity = Robolectric.buildActivity(BackgroundActivity.class,
                ToolScreens.fromEditor("background-pick", R.id.tvBackground)).setup().get();
        ToolScreens.settle(100);
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView));
        settled(activity);  // the photo loaded and blurred behind its loading dialogs
        assertEquals(activity.getString(R.string.Blur), ((android.widget.TextView) activity.findViewById(R.id.tvBlurBg)).getText().toString());
        ToolScreens.click(activity.findViewById(R.id.tvColorColor));
        LinearLayout extracted = activity.findViewById(R.id.llExtractColor);   // the picker and panel beside the colours, which keep their size
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.ivColorPicker)) && FaceScreens.whole(activity.findViewById(R.id.ivColorPanel)) && FaceScreens.whole(extracted.getChildAt(extracted.getChildCount() - 1)));
        ToolScreens.click(activity.findViewById(R.id.ivColorPicker));
        ToolScreens.settle(100);
        ViewGroup container = activity.findViewById(R.id.container);
        ColorPickerView2 picker = (ColorPickerView2) container.getChildAt(container.getChildCount() - 1);
        // a tap on the photo's blue right half, away from its red top-left corner
        float x = picker.getWidth() * 7 / 8f, y = picker.getHeight() / 4f;
        ToolScreens.stroke(picker, x, y, x, y);
        assertEquals(Color.BLUE, picker.color);
    }

    @Test
    public void backToTheBlurTabTheBackgroundIsBlurredAsAtTheStart() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.PERMISSIONS);
        BackgroundActivity activity = Robolectric.buildActivity(BackgroundActivity.class,
                ToolScreens.fromEditor("background-blur", R.id.tvBackground)).setup().get();
        ToolScreens.settle(100);
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView));
        settled(activity);  // the photo loaded and blurred (40) behind its loading dialogs

        ToolScreens.click(activity.findViewById(R.id.tvColorColor));
        ToolScreens.click(((LinearLayout) activity.findViewById(R.id.llRightColor)).getChildAt(0));
        settled(activity);  // the colour's upload done on the GL thread, as before a user's next tap
        ToolScreens.click(activity.findViewById(R.id.tvColorBlur));
        settled(activity);
        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        // the photo's red and blue halves run into each other at its middle column
        int mid = out.getPixel(out.getWidth() / 2 - 2, out.getHeight() / 8);
        assertTrue(Color.red(mid) > 0 && Color.blue(mid) > 0);
    }

    @Test
    public void theEditorKeepsThePhotoAtItsSizeOverTheColourAndUndoTakesItBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.PERMISSIONS);
        EditActivity editor = ToolScreens.editor(DataManager2.getInstance().createImageProject(ToolScreens.picture("background-editor", 400, 300)));
        ToolScreens.click(editor.findViewById(R.id.tvBackground));
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        BackgroundActivity activity = Robolectric.buildActivity(BackgroundActivity.class, started).setup().get();
        ToolScreens.settle(100);
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView));
        settled(activity);  // the photo loaded and blurred behind its loading dialogs
        ToolScreens.click(activity.findViewById(R.id.tvColorColor));
        ToolScreens.click(((LinearLayout) activity.findViewById(R.id.llRightColor)).getChildAt(1));  // black
        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, shadowOf(activity).getResultIntent());

        // black around the photo at 70 %: its red and blue halves and green middle over it
        Bitmap canvas = FaceScreens.draw(editor.findViewById(R.id.flCanvas));
        int w = canvas.getWidth(), h = canvas.getHeight();
        assertEquals(Color.BLACK, canvas.getPixel(w / 20, h / 2));
        assertEquals(Color.RED, canvas.getPixel(w / 4, h / 2));
        assertEquals(Color.BLUE, canvas.getPixel(w * 3 / 4, h / 2));
        assertEquals(Color.GREEN, canvas.getPixel(w / 2, h / 2));
        // undo: the photo at full size again, no black
        ToolScreens.click(editor.findViewById(R.id.ivUndo));
        assertEquals(Color.RED, FaceScreens.draw(editor.findViewById(R.id.flCanvas)).getPixel(w / 20, h / 2));
    }
}
