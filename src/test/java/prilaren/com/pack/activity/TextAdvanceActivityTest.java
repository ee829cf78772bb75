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
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.view.CircleColorView;

/** Text, advanced (J71): a word-art preset (undo, redo); Done returns the text with its ornaments as a PNG. */
@RunWith(RobolectricTestRunner.class)
public class TextAdvanceActivityTest {

    /** The screen on a new project's picture with the text "HELLO", once its text picture is shown. */
    private static TextAdvanceActivity open(String name) throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture(name, 400, 300));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextAdvanceActivity.class)
                .putExtra("projectId", project.id).putExtra("text", "HELLO");
        TextAdvanceActivity activity = Robolectric.buildActivity(TextAdvanceActivity.class, intent).setup().get();
        assertTrue(ToolScreens.until(() -> activity.stickerView.getLayer() != null && activity.previewImage.getDrawable() != null));
        ToolScreens.settle(300);
        return activity;
    }

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    @Test
    public void wordArtPresetComesBackInThePicture() throws Exception {
        TextAdvanceActivity activity = open("textadv");
        assertFalse(activity.findViewById(R.id.tvMovePickHint).isShown());   // the picker hint waits for the picker
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.btnStroke)));   // the tools show above the open panel
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.rvFont)) && FaceScreens.whole(activity.findViewById(R.id.ivExpand)) && FaceScreens.whole(activity.findViewById(R.id.ivDonePop)));
        assertEquals(1, ((android.widget.TextView) ((RecyclerView) activity.findViewById(R.id.rvFont)).getChildAt(0).findViewById(R.id.tvFont)).getLineCount());   // "Default" on one line
        ToolScreens.click(activity.findViewById(R.id.ivExpand));   // the font list folds; its bar stays
        assertTrue(!activity.findViewById(R.id.rvFont).isShown() && FaceScreens.whole(activity.findViewById(R.id.ivUndoPop)));
        ToolScreens.click(activity.findViewById(R.id.ivExpand));
        assertEquals(activity.findViewById(R.id.rvFont).getHeight(), activity.findViewById(R.id.rvTextContainer).getHeight());   // the closed local-font panel takes no room
        View badge = activity.findViewById(R.id.ivLocalFontNew), local = activity.findViewById(R.id.tvFontLocal);
        assertTrue(badge.getTop() < local.getBottom() && badge.getLeft() > local.getLeft());   // "New" sits on the tab row by Local, in the row's coordinates

        ToolScreens.click(activity.findViewById(R.id.btnColor));   // its tabs share a row: the picker row and swatches show whole
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.ivColorPanel)) && FaceScreens.whole(activity.findViewById(R.id.llRightColor)));
        android.widget.TextView shape = activity.findViewById(R.id.tvShadowShape), art = activity.findViewById(R.id.tvFontArt);
        assertTrue(shape.getText().toString().equals(activity.getString(R.string.Shadow)) && art.getText().toString().equals(activity.getString(R.string.Art)));   // strings, not view names

        ToolScreens.click(activity.findViewById(R.id.btnFont));
        ToolScreens.click(activity.findViewById(R.id.tvFontArt));
        RecyclerView arts = activity.findViewById(R.id.rvFontArt);
        assertTrue(ToolScreens.until(() -> arts.getChildCount() == 2));
        // each step draws the text picture again off the main thread; Done captures what it shows
        Bitmap[] shown = {activity.generatedBitmap};
        ToolScreens.click(arts.getChildAt(1));   // "Ribbon": gold text, a header bar and a footer line
        assertTrue(ToolScreens.until(() -> activity.generatedBitmap != shown[0]));
        ToolScreens.settle(300);   // the step is recorded once the picture is in
        assertEquals("Ribbon", activity.textView.fontFile);
        assertEquals(Color.parseColor("#FFD700"), activity.textView.textColor);

        shown[0] = activity.generatedBitmap;
        ToolScreens.click(activity.findViewById(R.id.ivUndoPop));
        assertTrue(ToolScreens.until(() -> activity.generatedBitmap != shown[0]));
        ToolScreens.settle(300);
        assertNull(activity.textView.fontFile);
        shown[0] = activity.generatedBitmap;
        ToolScreens.click(activity.findViewById(R.id.ivRedoPop));
        assertTrue(ToolScreens.until(() -> activity.generatedBitmap != shown[0]));
        assertEquals("Ribbon", activity.textView.fontFile);
        ToolScreens.settle(300);

        ToolScreens.click(activity.findViewById(R.id.ivDone));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertFalse(result.getBooleanExtra("isModify", true));
        Bitmap out = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        assertNotNull(out);
        // the header ornament, tinted gold, spans the top rows of the picture
        int gold = 0;
        for (int x = 0; x < out.getWidth(); x++) if (out.getPixel(x, 1) == Color.parseColor("#FFD700")) gold++;
        assertTrue("gold pixels " + gold + " of " + out.getWidth(), gold > out.getWidth() / 2);
    }

    /** A background colour picked at opacity 0 is shown at 0x88 (of 255) behind the returned text. */
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    @Test
    public void pickedBackgroundIsHalfOpaqueInThePicture() throws Exception {
        TextAdvanceActivity activity = open("textbg");
        // the bars show the text as it is: upright (0..360), opaque letters and a 0x88 shadow (0..255)
        assertEquals(180, ((SeekBar) activity.findViewById(R.id.rotateSeekBar3)).getProgress());
        assertEquals(255, ((SeekBar) activity.findViewById(R.id.colorOpacitySeekBar)).getProgress());
        assertEquals(0x88, ((SeekBar) activity.findViewById(R.id.shadowOpacitySeekBar)).getProgress());
        ToolScreens.click(activity.findViewById(R.id.btnBackground));
        assertTrue(activity.findViewById(R.id.ivUndo).isShown() && !activity.findViewById(R.id.rvFont).isShown() && !activity.findViewById(R.id.ivUndoPop).isShown());   // only the background panel; the font bar goes
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.ivUndo)) && FaceScreens.whole(activity.findViewById(R.id.ivRedo)));   // undo/redo in the top bar, not under the panel
        LinearLayout swatches = activity.findViewById(R.id.llBackgroundRightColor);
        CircleColorView swatch = null;
        for (int i = 0; i < swatches.getChildCount() && swatch == null; i++) {
            CircleColorView v = (CircleColorView) swatches.getChildAt(i);
            if (Color.alpha(v.fillColor) == 255) swatch = v;
        }
        assertNotNull(swatch);
        Bitmap[] shown = {activity.generatedBitmap};
        swatch.clickListener.onColorClick(swatch);
        assertTrue(ToolScreens.until(() -> activity.generatedBitmap != shown[0]));
        ToolScreens.settle(300);
        ToolScreens.click(activity.findViewById(R.id.ivDone));
        assertTrue(ToolScreens.finished(activity));
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        assertEquals(0x88, Color.alpha(out.getPixel(1, 1)));
    }

    /** A shadow set by its size bar comes back at its opacity, 0x88 (of 255), not darker. */
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    @Test
    public void shadowKeepsItsOpacityInThePicture() throws Exception {
        TextAdvanceActivity activity = open("textshadow");
        ToolScreens.click(activity.findViewById(R.id.btnShadow));
        SeekBar size = activity.findViewById(R.id.shadowSizeSeekBar);
        Bitmap[] shown = {activity.generatedBitmap};
        FaceScreens.touch(size, MotionEvent.ACTION_DOWN, size.getWidth() / 2f, size.getHeight() / 2f);
        FaceScreens.touch(size, MotionEvent.ACTION_UP, size.getWidth() / 2f, size.getHeight() / 2f);
        assertTrue(ToolScreens.until(() -> activity.generatedBitmap != shown[0]));
        ToolScreens.settle(300);
        ToolScreens.click(activity.findViewById(R.id.ivDone));
        assertTrue(ToolScreens.finished(activity));
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        int deepest = 0;   // the shadow (black) is drawn once, so no pixel of it is darker than its opacity
        for (int y = 0; y < out.getHeight(); y++) for (int x = 0; x < out.getWidth(); x++) {
            int p = out.getPixel(x, y);
            if ((p & 0xffffff) == 0) deepest = Math.max(deepest, Color.alpha(p));
        }
        assertEquals(0x88, deepest);
    }

    /** On a tall picture the editor's canvas is bigger than the tool's picture: the text keeps its place there, and again when edited. */
    @Test
    public void textOnATallPictureKeepsItsPlaceInTheEditor() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("textadvtall", 300, 700));
        EditActivity editor = ToolScreens.editor(project);
        ToolScreens.click(editor.findViewById(R.id.tvTextAdvance));
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent.putExtra("text", "HELLO");
        TextAdvanceActivity activity = Robolectric.buildActivity(TextAdvanceActivity.class, started).setup().get();
        assertTrue(ToolScreens.until(() -> activity.stickerView.getLayer() != null && activity.previewImage.getDrawable() != null));
        ToolScreens.settle(300);
        ToolScreens.click(activity.findViewById(R.id.ivDone));
        assertTrue(ToolScreens.finished(activity));
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        Layer text = project.layers.get(project.layers.size() - 1);
        View canvas = editor.findViewById(R.id.flCanvas);   // new text starts in the picture's middle
        assertEquals(canvas.getWidth() / 2f, text.x + text.width / 2f, 1);
        assertEquals(canvas.getHeight() / 2f, text.y + text.height / 2f, 1);
        ToolScreens.click(editor.findViewById(R.id.tvTextAdvance));
        TextAdvanceActivity again = Robolectric.buildActivity(TextAdvanceActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(ToolScreens.until(() -> again.stickerView.getLayer() != null));
        assertEquals(activity.stickerView.getLayer().x, again.stickerView.getLayer().x, 1);
        assertEquals(activity.stickerView.getLayer().width, again.stickerView.getLayer().width, 1);
    }
}
