package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;
import com.welnolix.perfectme.activity.edit.AbsActivity;
import com.welnolix.perfectme.activity.edit.TattooActivity;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.MultiTagTouchView;
import com.welnolix.perfectme.view.touch.SingleTagTouchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import localserver.LocalServer;

/**
 * Abs (J79) and tattoo (J80) stickers: a sticker picked from the list is downloaded from the CDN and
 * laid on the picture; Abs drags a mesh point and blends the sticker into EditManager's bitmap; Tattoo
 * moves, deletes and adds a tattoo and draws it into EditManager's bitmap; on both an eraser stroke
 * removes a brush-wide band of the sticker.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsActivityTest {

    /** Taps the first sticker of the list (after removing any earlier download of it). */
    private static void pickFirstSticker(RecyclerView list, boolean fresh) throws Exception {
        assertTrue(ToolScreens.until(() -> list.getChildCount() > 0));
        assertFalse(list.getChildAt(0).findViewById(R.id.loading).isShown());   // "Loading" only while a sticker downloads
        if (fresh) {
            new File(DataManager.getInstance().stickers.get(
                    stickerIndexOf(list)).getImagePath()).delete();
        }
        ToolScreens.click(list.getChildAt(0).findViewById(R.id.image));
    }

    private static int stickerIndexOf(RecyclerView list) {
        // the list shows the screen's stickers in DataManager order; its first is the first of its kind
        String tag = ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tag)).getText().toString();
        for (int i = 0; i < DataManager.getInstance().stickers.size(); i++) {
            if (tag.equals(DataManager.getInstance().stickers.get(i).categoryTag)) return i;
        }
        throw new AssertionError(tag);
    }

    /**
     * An eraser stroke with the default brush across the sticker's middle (a horizontal line through its
     * centre), then Done: the merged picture at the centre is the picture's own, and the sticker still
     * shows 2 brush radii above it. Returns the merged bitmap.
     */
    private static Bitmap eraseBandAndApply(android.app.Activity activity, SingleTagTouchView touch,
                                            StickerMeshView sticker, TargetMeshView picture, Bitmap source) throws Exception {
        ToolScreens.click(activity.findViewById(R.id.btn_eraser));
        float cx = sticker.verts[8], cy = sticker.verts[9], off = touch.eraseRadius * 2;
        Thread.sleep(400);   // a touch right after the last lift is not taken
        ToolScreens.stroke(touch, sticker.verts[0] + 5, cy, sticker.verts[4] - 5, cy);
        ToolScreens.click(activity.findViewById(R.id.btn_done));
        assertTrue(ToolScreens.finished(activity));
        Bitmap merged = EditManager.getInstance().getCurBitmap();
        assertEquals(pixelUnder(picture, source, cx, cy), pixelUnder(picture, merged, cx, cy));
        assertNotEquals(pixelUnder(picture, source, cx, cy - off), pixelUnder(picture, merged, cx, cy - off));
        return merged;
    }

    /** The bitmap pixel under view point (x, y) of the fitted picture. */
    private static int pixelUnder(TargetMeshView picture, Bitmap b, float x, float y) {
        float k = b.getWidth() / (float) picture.displayWidth;
        return b.getPixel((int) ((x - picture.marginX) * k), (int) ((y - picture.marginY) * k));
    }

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    @Test
    public void absStickerIsDraggedAndBlendedIntoThePicture() throws Exception {
        LocalServer.start();
        AbsActivity activity = FaceScreens.open(AbsActivity.class,
                FaceScreens.handOverFile(AbsActivity.class, FaceScreens.skin("abs", 300, 400), 300, 400));
        Bitmap source = EditManager.getInstance().getCurBitmap();
        StickerMeshView sticker = activity.findViewById(R.id.sticker_view);
        TargetMeshView picture = activity.findViewById(R.id.picture);
        View touch = activity.findViewById(R.id.touch_view);
        assertTrue(FaceScreens.wholeIn(activity, R.id.btn_cancel, R.id.btn_done, R.id.btn_undo));   // without scrolling

        pickFirstSticker(activity.findViewById(R.id.sticker_list), true);
        assertTrue(ToolScreens.until(() -> sticker.hasMesh() && sticker.verts != null));
        assertTrue(LocalServer.requests.contains("GET /perfectme/abs/abs_1.webp"));
        // the stickers show in the panel without scrolling; the picked one is framed in cyan, the next one's badge lies on its picture
        RecyclerView list = activity.findViewById(R.id.sticker_list);
        View item = list.getChildAt(0), image = item.findViewById(R.id.image), badge = list.getChildAt(1).findViewById(R.id.download);
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(item.getGlobalVisibleRect(shown) && shown.height() == item.getHeight());
        assertEquals(0xFF00BCD4, FaceScreens.draw(item).getPixel(image.getLeft() + 1, image.getTop() + 1));
        assertTrue(badge.isShown() && badge.getBottom() == image.getBottom());
        // the mesh points' handles show over the picture and the sticker: blue (at the layer's opacity), not the skin
        int handle = FaceScreens.draw(activity.findViewById(R.id.edit_view))
                .getPixel((int) sticker.verts[8], (int) sticker.verts[9]);
        assertTrue(Integer.toHexString(handle), android.graphics.Color.blue(handle) > android.graphics.Color.red(handle) + 40);

        // drag the top-left mesh point 20 px left and up
        float x0 = sticker.verts[0], y0 = sticker.verts[1];
        FaceScreens.touch(touch, MotionEvent.ACTION_DOWN, x0, y0);
        FaceScreens.touch(touch, MotionEvent.ACTION_MOVE, x0 - 10, y0 - 10);
        FaceScreens.touch(touch, MotionEvent.ACTION_MOVE, x0 - 20, y0 - 20);
        FaceScreens.touch(touch, MotionEvent.ACTION_UP, x0 - 20, y0 - 20);
        assertEquals(x0 - 20, sticker.verts[0], 0.5f);
        assertEquals(y0 - 20, sticker.verts[1], 0.5f);
        // the touch slides the sticker list (main bar) away, leaving the tools (sub bar, which Cancel slides out); then the list returns
        View resharp = activity.findViewById(R.id.btn_resharp);
        assertTrue(ToolScreens.until(() -> !list.isShown()) && resharp.isShown());
        assertEquals(activity.findViewById(R.id.bottom_bar_sub), resharp.getParent());
        assertTrue(FaceScreens.wholeIn(activity, R.id.btn_resharp, R.id.txt_resharp, R.id.btn_rotate, R.id.btn_eraser, R.id.btn_cancel, R.id.btn_done));
        assertEquals(activity.getString(R.string.Reshape), ((android.widget.TextView) activity.findViewById(R.id.txt_resharp)).getText().toString());   // the mesh tool reads Reshape
        ToolScreens.click(activity.findViewById(R.id.btn_cancel));
        assertTrue(ToolScreens.until(list::isShown));

        // under the sticker the skin takes its shading, but not in the erased band; far from it nothing changed
        Bitmap merged = eraseBandAndApply(activity, activity.findViewById(R.id.touch_view), sticker, picture, source);
        assertNotSame(source, merged);
        assertEquals(source.getPixel(2, 397), merged.getPixel(2, 397));
        assertNotNull(EditManager.getInstance().getDetectBitmap());
    }

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    @Test
    public void tattooIsMovedDeletedAddedAndDrawnIntoThePicture() throws Exception {
        LocalServer.start();
        TattooActivity activity = FaceScreens.open(TattooActivity.class,
                FaceScreens.handOverFile(TattooActivity.class, FaceScreens.skin("tattoo", 300, 400), 300, 400));
        Bitmap source = EditManager.getInstance().getCurBitmap();
        MultiTagTouchView touch = activity.findViewById(R.id.touch_view);
        TargetMeshView picture = activity.findViewById(R.id.picture);
        RecyclerView list = activity.findViewById(R.id.sticker_list);
        assertTrue(FaceScreens.wholeIn(activity, R.id.btn_cancel, R.id.btn_done));   // without scrolling

        // a finger on a category tab's title presses the tab the code binds (rl_main), not an empty strip
        View tab = ((RecyclerView) activity.findViewById(R.id.rv_menu)).getChildAt(0), title = tab.findViewById(R.id.tab_title);
        FaceScreens.touch(tab, MotionEvent.ACTION_DOWN, title.getX() + title.getWidth() / 2f, title.getY() + title.getHeight() / 2f);
        ToolScreens.settle(200);
        assertTrue(tab.findViewById(R.id.rl_main).isPressed());
        // the tabs share the screen's width (none cut off); the selected one's background lies behind its title
        assertTrue(tab.getWidth() * ((RecyclerView) tab.getParent()).getChildCount() <= ((View) tab.getParent()).getWidth());
        assertEquals(title.getBottom(), tab.findViewById(R.id.tab_bg).getBottom());
        FaceScreens.touch(tab, MotionEvent.ACTION_CANCEL, 0, 0);

        android.graphics.Rect shown = new android.graphics.Rect();   // the tattoos show in the panel without scrolling
        assertTrue(list.getChildAt(0).getGlobalVisibleRect(shown) && shown.height() == list.getChildAt(0).getHeight());
        pickFirstSticker(list, true);
        StickerMeshView tattoo = touch.stickerView;
        assertTrue(ToolScreens.until(() -> tattoo.hasMesh() && tattoo.verts != null));
        assertTrue(LocalServer.requests.contains("GET /perfectme/tattoo/tattoo_1.webp"));

        // move: drag from inside the tattoo, between its mesh points
        float x = (tattoo.verts[0] + tattoo.verts[8]) / 2, y = (tattoo.verts[1] + tattoo.verts[9]) / 2;
        float cx = tattoo.verts[8];
        ToolScreens.stroke(touch, x, y, x + 60, y + 50);
        assertTrue(activity.findViewById(R.id.edit_view).isShown());   // the edit hint hides, the picture stays
        assertEquals(cx + 54, tattoo.verts[8], 1f);   // the last move event is at 9/10 of the way
        assertFalse(list.isShown());   // editing hides the sticker list (main bar)
        assertTrue(FaceScreens.wholeIn(activity, R.id.btn_resharp, R.id.txt_resharp, R.id.btn_rotate, R.id.btn_eraser, R.id.btn_cancel, R.id.btn_done));
        assertEquals(activity.getString(R.string.Reshape), ((android.widget.TextView) activity.findViewById(R.id.txt_resharp)).getText().toString());   // the mesh tool reads Reshape

        // delete: the handle beyond the top-left corner, away from the centre
        float dx = tattoo.verts[0] - tattoo.verts[8], dy = tattoo.verts[1] - tattoo.verts[9];
        float d = (float) Math.hypot(dx, dy);
        // its delete handle shows over the picture: red (at the layer's half opacity), not the skin
        int handle = FaceScreens.draw(activity.findViewById(R.id.edit_view)).getPixel(
                (int) (tattoo.verts[0] + dx / d * 66 - 39), (int) (tattoo.verts[1] + dy / d * 66 - 55));
        assertTrue(Integer.toHexString(handle), android.graphics.Color.green(handle) < 120);
        Thread.sleep(400);   // a touch right after the last lift is not taken
        FaceScreens.tap(touch, tattoo.verts[0] + dx / d * 75, tattoo.verts[1] + dy / d * 75);
        assertFalse(touch.stickerView.hasMesh());

        // add it again (already downloaded) and apply
        pickFirstSticker(list, false);
        assertTrue(ToolScreens.until(() -> touch.stickerView.hasMesh() && touch.stickerView.verts != null));
        // the tattoo darkens the skin above the erased band
        float tx = touch.stickerView.verts[8], ty = touch.stickerView.verts[9] - touch.eraseRadius * 2;
        // holding Origin shows the untouched picture over the tattoo
        View origin = activity.findViewById(R.id.btn_origin);
        FaceScreens.touch(origin, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(FaceScreens.draw(activity.findViewById(R.id.pic_origin)).getPixel((int) tx, (int) ty),
                FaceScreens.draw(activity.findViewById(R.id.edit_view)).getPixel((int) tx, (int) ty));
        FaceScreens.touch(origin, MotionEvent.ACTION_UP, 1, 1);
        Bitmap drawn = eraseBandAndApply(activity, touch, touch.stickerView, picture, source);
        assertNotSame(source, drawn);
        int under = pixelUnder(picture, drawn, tx, ty);
        int before = pixelUnder(picture, source, tx, ty);
        assertTrue(Integer.toHexString(under), android.graphics.Color.red(under) < android.graphics.Color.red(before) - 40);
        assertEquals(source.getPixel(2, 397), drawn.getPixel(2, 397));
    }
}
