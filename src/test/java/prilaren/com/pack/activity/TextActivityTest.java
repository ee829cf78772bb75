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
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.layers.TextLayer;
import prilaren.com.pack.helper.ColorPickerHistory;
import prilaren.com.pack.helper.TextFontHelper;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.StrokeShadowTextView;

/** Text (J70): a new text, recoloured (undo, redo), Done returns the captured text as a PNG. */
@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /** The screen on a new project's picture with the text "HELLO". */
    private static TextActivity open(String name) throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture(name, 400, 300));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class)
                .putExtra("projectId", project.id).putExtra("text", "HELLO");
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        return activity;
    }

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    @Test
    public void recolouredTextComesBackAsAPicture() throws Exception {
        ColorPickerHistory.getInstance().addColor(Color.GREEN);   // a colour picked earlier joins each row after its picker icons
        TextActivity activity = open("text");
        StrokeShadowTextView text = activity.findViewById(R.id.textView);
        assertTrue(ToolScreens.until(() -> text.getWidth() > 0 && text.getLayoutParams().width > 10));
        assertFalse(activity.findViewById(R.id.tvMovePickHint).isShown());   // the picker hint waits for the picker
        assertEquals(activity.getString(R.string.Opacity), ((android.widget.TextView) activity.findViewById(R.id.tvShadowOpacity)).getText().toString());
        assertEquals(activity.getString(R.string.Stroke), ((android.widget.TextView) activity.findViewById(R.id.strokeTextView)).getText().toString());   // a string, not the view's name
        ToolScreens.settle(200);
        // at 360x640 each mode's tabs share a row, so the chosen tab's bar or swatches show whole
        ToolScreens.click(activity.findViewById(R.id.btnShadow));
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.tvShadowOpacity)) && FaceScreens.whole(activity.findViewById(R.id.shadowSizeSeekBar)));
        ToolScreens.click(activity.findViewById(R.id.btnRotate));
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.rotateSeekBar1)));

        ToolScreens.click(activity.findViewById(R.id.btnColor));
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.ivColorPanel)) && FaceScreens.whole(activity.findViewById(R.id.llRightColor)));
        assertFalse(activity.findViewById(R.id.rvFont).isShown() || activity.findViewById(R.id.strokeSeekBar).isShown());   // only the colour mode's panel
        assertTrue(activity.findViewById(R.id.tvMode).isShown() && !activity.findViewById(R.id.ivUndo).isShown());   // the mode's title bar; undo waits
        // the colour panel dialog's sliders keep their height and its last step button scrolls into view
        ToolScreens.click(activity.findViewById(R.id.ivColorPanel));
        android.app.Dialog panel = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.RadioButton) panel.findViewById(R.id.rb_rgb)).isChecked());   // the sliders start in RGB
        // in HSB, with saturation and brightness full, the hue bar runs through the hues: green a third along, blue two thirds
        ToolScreens.click(panel.findViewById(R.id.rb_hsb));
        for (int id : new int[]{R.id.sb_color_2, R.id.sb_color_3}) {
            View bar = panel.findViewById(id);
            ToolScreens.stroke(bar, 0, bar.getHeight() / 2f, bar.getWidth(), bar.getHeight() / 2f);
        }
        View hue = panel.findViewById(R.id.sb_color_1);
        android.graphics.Bitmap hueBar = android.graphics.Bitmap.createBitmap(hue.getWidth(), hue.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        hue.draw(new android.graphics.Canvas(hueBar));
        int track = hue.getWidth() - hue.getHeight(), green = hueBar.getPixel(hue.getHeight() / 2 + track / 3, hue.getHeight() / 2), blue = hueBar.getPixel(hue.getHeight() / 2 + track * 2 / 3, hue.getHeight() / 2);
        assertTrue(Integer.toHexString(green) + " " + Integer.toHexString(blue), Color.green(green) > 200 && Color.red(green) < 50 && Color.blue(blue) > 200 && Color.red(blue) < 50);
        ToolScreens.click(panel.findViewById(R.id.rb_rgb));
        View plus = panel.findViewById(R.id.iv_plus_3), scroller = (View) panel.findViewById(R.id.tab_color_panel).getParent().getParent();
        while (scroller.canScrollVertically(1)) scroller.scrollBy(0, 50);
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(panel.findViewById(R.id.sb_color_3).getHeight() > 0 && plus.getLocalVisibleRect(seen) && seen.height() == plus.getHeight());
        ToolScreens.click(panel.findViewById(R.id.et_hex));   // the hex input hides the picker until it closes
        assertFalse(panel.findViewById(R.id.color_picker_view).isShown());
        ToolScreens.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel));   // the hex input's Cancel
        assertTrue(panel.findViewById(R.id.color_picker_view).isShown());
        ToolScreens.click(panel.findViewById(R.id.tv_cancel));
        LinearLayout right = activity.findViewById(R.id.llRightColor);
        CircleColorView swatch = null;
        for (int i = 0; i < right.getChildCount(); i++) {
            CircleColorView v = (CircleColorView) right.getChildAt(i);
            if (v.fillColor != text.textColor && Color.alpha(v.fillColor) == 255) {
                swatch = v;
                break;
            }
        }
        assertNotNull(swatch);
        int before = text.textColor, picked = swatch.fillColor;
        swatch.clickListener.onColorClick(swatch);
        assertEquals(picked, text.textColor);
        // drawn: the picked swatch shows its colour, and the picture shows inside the selected text's frame
        Bitmap shown = FaceScreens.draw(swatch);
        assertEquals(picked, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        Bitmap window = FaceScreens.draw(activity.getWindow().getDecorView());
        int[] at = new int[2];
        activity.sticker.getLocationInWindow(at);
        int w = activity.sticker.getWidth(), top = at[1] + activity.sticker.getHeight() / 4;
        assertEquals(Color.RED, window.getPixel(at[0] + w / 4, top));
        assertEquals(Color.BLUE, window.getPixel(at[0] + w * 3 / 4, top));
        ToolScreens.click(activity.findViewById(R.id.ivDone));   // commits the colour step
        assertTrue(activity.findViewById(R.id.ivUndo).isShown() && activity.findViewById(R.id.ivDone).isShown() && !activity.findViewById(R.id.tvMode).isShown());
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.ivRedo)));   // the closed panel leaves undo/redo in view

        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertEquals(before, text.textColor);
        ToolScreens.click(activity.findViewById(R.id.ivRedo));
        assertEquals(picked, text.textColor);

        ToolScreens.click(activity.findViewById(R.id.ivDone));   // saves
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertFalse(result.getBooleanExtra("isModify", true));
        Bitmap out = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        assertNotNull(out);
        assertEquals(text.getWidth(), out.getWidth());
        assertEquals(text.getHeight(), out.getHeight());
        // the letters are drawn in the picked colour
        boolean found = false;
        for (int y = 0; y < out.getHeight() && !found; y++) {
            for (int x = 0; x < out.getWidth() && !found; x++) found = out.getPixel(x, y) == picked;
        }
        assertTrue(found);
    }

    /** A tap on a blank spot of the Color panel stays with it, not with the Font panel opened earlier behind it. */
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    @Test
    public void blankSpotOfTheFrontPanelLeavesTheFont() throws Exception {
        TextActivity activity = open("textblank");
        ToolScreens.settle(300);
        ToolScreens.click(activity.findViewById(R.id.btnFont));
        ToolScreens.click(activity.findViewById(R.id.btnColor));
        String font = activity.textView.fontName;
        FaceScreens.tap(activity.getWindow().getDecorView(), 220, 1110);
        assertEquals(font, activity.textView.fontName);
    }

    /** A pro font behind a shop item sold on its own (state 0) sends an unpaid user to the paywall. */
    @Test
    public void proFontOfAnUnboughtShopItemOpensThePaywall() throws Exception {
        localserver.LocalServer.start();
        TextActivity activity = open("textfont");
        ToolScreens.settle(300);
        ConfigManager.getInstance().getShopById(9).state = 0;   // as a remote config may set it
        ToolScreens.click(activity.findViewById(R.id.btnFont));
        RecyclerView fonts = activity.findViewById(R.id.rvFont);
        ToolScreens.click(fonts.getChildAt(2));   // "DejaVuSerif", pro: the first tap downloads it
        assertTrue(ToolScreens.until(() -> TextFontHelper.instance.checkFontStatus("DejaVuSerif") != 0));
        ToolScreens.click(fonts.getChildAt(2));
        assertEquals("DejaVuSerif", activity.textView.fontName);
        ToolScreens.click(activity.findViewById(R.id.ivDone));
        Intent paywall = shadowOf(activity).getNextStartedActivity();
        assertNotNull(paywall);
        assertEquals(VipActivity.class.getPackage(), Class.forName(paywall.getComponent().getClassName()).getPackage());
    }

    /**
     * New text from the editor, turned a quarter, on an opaque background: the editor's text layer has that rotation and
     * picture. The picture is tall, so the editor's canvas is bigger than the tool's picture: the text keeps its place on
     * the picture there, and shows in the same place when edited again.
     */
    @Test
    public void rotatedTextLandsRotatedInTheEditor() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("textrot", 300, 700));
        EditActivity editor = ToolScreens.editor(project);
        ToolScreens.click(editor.findViewById(R.id.tvText));
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent.putExtra("text", "HELLO");
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, started).setup().get();
        ToolScreens.settle(300);
        ToolScreens.click(activity.findViewById(R.id.btnRotate));
        ToolScreens.click(activity.findViewById(R.id.ivRotate3));
        SeekBar bar = activity.findViewById(R.id.rotateSeekBar3);
        ToolScreens.settle(100);
        assertEquals(180, bar.getProgress());   // no rotation sits in the middle
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
        FaceScreens.touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        FaceScreens.touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        ToolScreens.click(activity.findViewById(R.id.ivDone));   // commits the rotation
        // a white background, its opacity bar (0..255) dragged to the end
        ToolScreens.click(activity.findViewById(R.id.btnBackground));
        LinearLayout swatches = activity.findViewById(R.id.llBackgroundRightColor);
        CircleColorView white = (CircleColorView) swatches.getChildAt(0);
        white.clickListener.onColorClick(white);
        assertTrue(Color.alpha(activity.textView.backgroundColor) > 0);   // shows before any drag
        SeekBar opacity = activity.findViewById(R.id.backgroundSeekBar);
        FaceScreens.touch(opacity, MotionEvent.ACTION_DOWN, opacity.getWidth() - 1, opacity.getHeight() / 2f);
        FaceScreens.touch(opacity, MotionEvent.ACTION_UP, opacity.getWidth() - 1, opacity.getHeight() / 2f);
        ToolScreens.click(activity.findViewById(R.id.ivDone));   // commits the background
        ToolScreens.click(activity.findViewById(R.id.ivDone));   // saves
        assertTrue(ToolScreens.finished(activity));
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        Layer text = project.layers.get(project.layers.size() - 1);
        assertTrue(text instanceof TextLayer);
        assertEquals(90f, text.rotation, 2f);
        Bitmap out = BitmapFactory.decodeFile(text.getImagePath(project.id));
        assertEquals(255, Color.alpha(out.getPixel(1, 1)));
        View canvas = editor.findViewById(R.id.flCanvas);   // new text starts in the picture's middle
        assertEquals(canvas.getWidth() / 2f, text.x + text.width / 2f, 1);
        assertEquals(canvas.getHeight() / 2f, text.y + text.height / 2f, 1);
        Layer placed = activity.sticker.getLayer();
        ToolScreens.click(editor.findViewById(R.id.tvText));
        TextActivity again = Robolectric.buildActivity(TextActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        ToolScreens.settle(300);
        assertEquals(placed.x, again.sticker.getLayer().x, 1);
        assertEquals(placed.width, again.sticker.getLayer().width, 1);
    }
}
