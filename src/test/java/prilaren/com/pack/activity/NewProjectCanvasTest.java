/*
 * Drives NewProjectActivity's blank-canvas page under Robolectric and checks the project it
 * creates. Most tests follow the same path: click tvCanvas, pick a size cell and a fill cell
 * through cell(), tap ivDone, then read the started intent's projectId extra. That id is looked up
 * in the DataManager2 cache, and the picture at getImagePath() is decoded to check its size, alpha
 * or oval cut-out. The last two tests instead measure on-screen rectangles, through onScreen() and
 * FaceScreens, to check where the colour strip sits and how it scrolls.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.helper.ColorPickerHistory;
import prilaren.com.pack.manager.DataManager2;

/** Blank canvas (J10): a custom size, a pro gradient goes to the paywall, a free one makes the project and opens the editor; a fill covers any ratio. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class NewProjectCanvasTest {

    /**
     * Returns the bound item view at an adapter position, failing the test if the list never
     * reaches that many items. The scroll is needed because a RecyclerView only binds holders for
     * rows it lays out, so an off-screen position would stay null in
     * findViewHolderForAdapterPosition.
     */
    private static View cell(RecyclerView rv, int position) throws Exception {
        assertTrue(ToolScreens.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position));
        rv.scrollToPosition(position);
        assertTrue(ToolScreens.until(() -> rv.findViewHolderForAdapterPosition(position) != null));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void customSizeAndFillMakeABlankProject() throws Exception {
        // setup() carries the activity through create, start, resume and visible, so its views are
        // laid out before the clicks.
        NewProjectActivity activity = Robolectric.buildActivity(NewProjectActivity.class).setup().get();
        ToolScreens.click(activity.findViewById(R.id.tvCanvas));

        RecyclerView sizes = activity.findViewById(R.id.rvSize);
        ToolScreens.settle(300);
        // The index is itemCount - 1, so this test keeps working if more preset sizes are added
        // before the custom entry.
        ToolScreens.click(cell(sizes, sizes.getAdapter().getItemCount() - 1));  // "Custom", the last entry
        // The custom-size dialog is read as the most recent dialog, so no other dialog may be
        // opened between the click and this call.
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.etWidth)).setText("600");
        ((EditText) custom.findViewById(R.id.etHeight)).setText("300");
        // 600 by 300 gives the 2:1 ratio that the picture checks at the end rely on.
        ToolScreens.click(custom.findViewById(R.id.btnOk));

        RecyclerView gradients = activity.findViewById(R.id.rvGradient);
        ToolScreens.click(cell(gradients, 1));  // g_ocean, pro
        ToolScreens.click(activity.findViewById(R.id.ivDone));
        // getNextStartedActivity removes the paywall intent from the queue, so the later peek only
        // sees what the free fill starts.
        Intent paywall = shadowOf(activity).getNextStartedActivity();
        // isAssignableFrom also accepts a subclass of VipActivity as the paywall page.
        assertTrue(VipActivity.class.isAssignableFrom(Class.forName(paywall.getComponent().getClassName())));  // the paywall page

        ToolScreens.click(cell(gradients, 0));  // g_sunrise, free
        ToolScreens.click(activity.findViewById(R.id.ivDone));
        // peek does not consume the intent, so the editor's start is awaited here and taken off
        // the queue on the next line.
        assertTrue(ToolScreens.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        // With no projectId extra the lookup gets 0, and the assertNotNull below catches a project
        // that was never cached.
        Project project = DataManager2.getInstance().findCachedProject(next.getLongExtra("projectId", 0));
        assertNotNull(project);
        assertEquals(600, project.canvasSize.width);
        assertEquals(300, project.canvasSize.height);
        // The picture is the 2:1 size fitted into the preview area.
        BitmapFactory.Options picture = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight and allocates no pixels.
        picture.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(project.getImagePath(), picture);
        // The expected size comes from the preview's width: with a 2:1 canvas and, say, an 800 px
        // wide tabCanvas, the picture must be 800 by 400. Integer division means an odd width such
        // as 801 still expects 400.
        int previewWidth = activity.findViewById(R.id.tabCanvas).getWidth();
        assertEquals(previewWidth, picture.outWidth);
        assertEquals(previewWidth / 2, picture.outHeight);
    }

    @Test
    public void fillCoversTheWholeCanvas() throws Exception {
        // Each of the two sizes is paired with each of the two lists, and every pass builds a
        // fresh activity, so four projects are checked.
        for (int size : new int[]{2, 7}) {  // 16:9 and 1:2
            for (int list : new int[]{R.id.rvGradient, R.id.rvPattern}) {  // g_sunrise and p_check, both free
                NewProjectActivity activity = Robolectric.buildActivity(NewProjectActivity.class).setup().get();
                ToolScreens.click(activity.findViewById(R.id.tvCanvas));
                ToolScreens.settle(300);
                ToolScreens.click(cell(activity.findViewById(R.id.rvSize), size));
                ToolScreens.click(cell(activity.findViewById(list), 0));
                ToolScreens.click(activity.findViewById(R.id.ivDone));
                assertTrue(ToolScreens.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
                Intent next = shadowOf(activity).getNextStartedActivity();
                Bitmap picture = BitmapFactory.decodeFile(DataManager2.getInstance().findCachedProject(next.getLongExtra("projectId", 0)).getImagePath());
                int[] pixels = new int[picture.getWidth() * picture.getHeight()];
                picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
                for (int i = 0; i < pixels.length; i++) {
                    // The unsigned shift extracts the alpha byte as 0 to 255; a signed >> would
                    // turn 0xFF into -1. For example 0xFF336699 >>> 24 is 255. The message carries
                    // the index, and i / width gives the row of the first transparent pixel.
                    assertEquals("size " + size + ", " + picture.getWidth() + "x" + picture.getHeight() + " at " + i, 0xFF, pixels[i] >>> 24);
                }
            }
        }
    }

    @Test
    public void ovalPictureIsCutToThePreviewsCircle() throws Exception {
        NewProjectActivity activity = Robolectric.buildActivity(NewProjectActivity.class).setup().get();
        ToolScreens.click(activity.findViewById(R.id.tvCanvas));
        ToolScreens.settle(300);
        ToolScreens.click(cell(activity.findViewById(R.id.rvSize), 12));  // "Oval", 1080x810, shapeType 1
        ToolScreens.click(cell(activity.findViewById(R.id.rvGradient), 0));
        ToolScreens.click(activity.findViewById(R.id.ivDone));
        assertTrue(ToolScreens.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        Bitmap picture = BitmapFactory.decodeFile(DataManager2.getInstance().findCachedProject(next.getLongExtra("projectId", 0)).getImagePath());
        int w = picture.getWidth(), h = picture.getHeight();
        // The preview's circle (the short side) leaves the edges at mid-height out; an ellipse would fill them.
        assertEquals(0, picture.getPixel(w / 20, h / 2) >>> 24);
        // Same probe mirrored onto the right edge, 5% in from w.
        assertEquals(0, picture.getPixel(w - w / 20, h / 2) >>> 24);
        // The centre lies inside either shape, so it must stay opaque.
        assertEquals(0xFF, picture.getPixel(w / 2, h / 2) >>> 24);
    }

    @Test
    public void aChosenFillLeavesTheTransparentSwatchUnmarked() throws Exception {
        NewProjectActivity activity = Robolectric.buildActivity(NewProjectActivity.class).setup().get();
        ToolScreens.click(activity.findViewById(R.id.tvCanvas));
        ToolScreens.settle(300);
        ToolScreens.click(cell(activity.findViewById(R.id.rvGradient), 0));  // g_sunrise
        // GONE rather than INVISIBLE: the transparent swatch's selection mark is removed outright
        // once a gradient is picked.
        assertEquals(View.GONE, activity.findViewById(R.id.ivTransparentSelect).getVisibility());
    }

    /**
     * Builds a rectangle from the view's screen position and its size, so rectangles from
     * different parents can be compared in one coordinate space.
     */
    private static Rect onScreen(NewProjectActivity a, int id) {
        View v = a.findViewById(id);
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /**
     * The method-level qualifiers replace the class's tall screen with a small phone one, which is
     * where the tabs and the strip could overlap.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void colourStripIsClearOfTheTabsAndLedByTransparentAndPanel() throws Exception {
        NewProjectActivity activity = Robolectric.buildActivity(NewProjectActivity.class).setup().get();
        ToolScreens.click(activity.findViewById(R.id.tvCanvas));
        ToolScreens.settle(300);
        // once the pager's scroll (run by drawing) brings the page in, Back, Done, the size list, Clear and the colour panel show whole
        View sizes = activity.findViewById(R.id.rvSize), row = (View) sizes.getParent();
        assertTrue(ToolScreens.until(() -> FaceScreens.draw(activity.getWindow().getDecorView()) != null && FaceScreens.whole(sizes)));
        for (View v : new View[]{row.findViewById(R.id.ivBack), row.findViewById(R.id.ivDone), activity.findViewById(R.id.ivTransparent), activity.findViewById(R.id.ivPanel)}) assertTrue(FaceScreens.whole(v));
        Rect strip = onScreen(activity, R.id.scrollView), clear = onScreen(activity, R.id.ivTransparent);
        // This only checks vertical separation: the strip must end at or above the tab labels' top
        // edge.
        assertTrue(strip.bottom <= onScreen(activity, R.id.tvCanvas).top);  // above the Canvas / Album / Free Photos labels
        // The containment is nested: the clear button and the panel must each lie inside the
        // strip, and the clear button's selection mark inside the clear button.
        assertTrue(strip.contains(clear) && strip.contains(onScreen(activity, R.id.ivPanel)) && clear.contains(onScreen(activity, R.id.ivTransparentSelect)));
    }

    @Test
    @Config(qualifiers = "w320dp-h1600dp")
    public void tappingALateColourScrollsTheColourStripToIt() throws Exception {
        for (int i = 0; i < 5; i++) ColorPickerHistory.getInstance().addColor(0xFF204060 + i);  // five recent colours before the four presets: 342dp of colours on a 320dp strip
        NewProjectActivity activity = Robolectric.buildActivity(NewProjectActivity.class).setup().get();
        ToolScreens.click(activity.findViewById(R.id.tvCanvas));
        ViewGroup presets = activity.findViewById(R.id.llRightColor);
        // Waits until the four presets have been added, so that getChildAt(3) below is the last
        // colour.
        assertTrue(ToolScreens.until(() -> presets.getChildCount() == 4));
        ToolScreens.settle(300);
        View last = presets.getChildAt(3), strip = activity.findViewById(R.id.scrollView);
        ToolScreens.click(last);
        Rect shown = new Rect();  // drawing runs the pager's and the strip's smooth scrolls; the strip's brings all of the last colour on screen
        // getGlobalVisibleRect returns false when no part of the view is visible. A visible width
        // equal to the view's width means no part of the last colour is clipped, and getScrollX()
        // > 0 proves the strip moved to show it.
        assertTrue(ToolScreens.until(() -> FaceScreens.draw(activity.getWindow().getDecorView()) != null && strip.getScrollX() > 0
                && last.getGlobalVisibleRect(shown) && shown.width() == last.getWidth()));
    }
}
