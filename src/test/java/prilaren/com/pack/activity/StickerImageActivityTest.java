/*
 * Drives the sticker picker under Robolectric from two directions. In the first test a free
 * sticker is tapped, and the picker's result intent must carry that sticker's file name and hand
 * back the projectId it was started with. In the second test two red PNGs are written and
 * registered as custom stickers through StickerHelper's shared instance. The test then switches
 * the picker to its custom list, follows the manage cell into StickerCustomAdjustActivity, deletes
 * the first sticker, and reads the helper's list to confirm that only the second remains.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import prilaren.com.pack.feature.text.StickerItem;
import prilaren.com.pack.helper.StickerHelper;

/** Stickers (J11 from the editor): pick a free sticker; manage the custom ones (select, delete). */
@RunWith(RobolectricTestRunner.class)
public class StickerImageActivityTest {

    @Test
    public void pickedStickerGoesBackByName() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerImageActivity.class).putExtra("projectId", 7L);
        StickerImageActivity activity = Robolectric.buildActivity(StickerImageActivity.class, intent).setup().get();
        // with no recent stickers the first tab, the free basic group, starts selected and listed
        RecyclerView groups = activity.findViewById(R.id.rvGroups), list = activity.findViewById(R.id.rvList);
        // RecyclerView has no children until it is bound and laid out, so the counts are checked
        // through until() rather than read once straight after setup.
        assertTrue(ToolScreens.until(() -> groups.getChildCount() == 3));
        assertTrue(ToolScreens.until(() -> list.getChildCount() == 2));
        assertFalse(activity.findViewById(R.id.rlDownload).isShown());

        // Child 1 is the group's second sticker. The tap alone must finish the picker with
        // RESULT_OK, with no confirm step between.
        ToolScreens.click(list.getChildAt(1));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The sticker is returned by its file name, not by its position or path.
        assertEquals("sticker_heart.png", result.getStringExtra("stickerName"));
        assertEquals(7L, result.getLongExtra("projectId", 0));
    }

    @Test
    public void customStickersAreManagedAndOneDeleted() throws Exception {
        // Each custom item's image file must exist at the path the item reports before
        // addCustomItem registers it, so the PNG is written first.
        for (String name : new String[]{"sticker_custom_a.png", "sticker_custom_b.png"}) {
            StickerItem item = new StickerItem(name);
            // A solid 20x20 bitmap is enough for a cell to decode. The 100 passed to compress is
            // ignored for PNG, which is lossless.
            Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(item.getImagePath())) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            StickerHelper.instance.addCustomItem(item);
        }
        StickerImageActivity picker = Robolectric.buildActivity(StickerImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StickerImageActivity.class).putExtra("projectId", 7L)).setup().get();
        ToolScreens.click(picker.findViewById(R.id.ivCustom));
        RecyclerView list = picker.findViewById(R.id.rvList);
        assertTrue(ToolScreens.until(() -> list.getChildCount() == 4));   // add, manage, the two stickers
        assertFalse(picker.findViewById(R.id.tvDownload).isShown());  // no group's download panel over the custom stickers
        // Index 1 is the manage cell, since the add cell sits at index 0. The picker only starts
        // the adjust screen and stays open.
        ToolScreens.click(list.getChildAt(1));
        Intent manage = shadowOf(picker).getNextStartedActivity();
        assertEquals(StickerCustomAdjustActivity.class.getName(), manage.getComponent().getClassName());

        // The adjust screen is built from the exact intent the picker started, so whatever extras
        // it reads arrive unchanged.
        StickerCustomAdjustActivity adjust = Robolectric.buildActivity(StickerCustomAdjustActivity.class, manage).setup().get();
        RecyclerView grid = adjust.findViewById(R.id.rvList);
        // The adjust grid lists only the two stickers, without the picker's add and manage cells.
        assertTrue(ToolScreens.until(() -> grid.getChildCount() == 2));
        // Selecting the first cell (sticker_custom_a) is what enables the screen's delete.
        ToolScreens.click(grid.getChildAt(0));
        assertTrue(adjust.ivDelete.isSelected());   // the screen's delete (each cell has an ivDelete mark too)
        // Sampling the drawn icon two pixels below its top-centre checks that the selected state
        // is painted in 0xFF00BCD4, not merely flagged.
        assertEquals(0xFF00BCD4, FaceScreens.draw(adjust.ivDelete).getPixel(adjust.ivDelete.getWidth() / 2, 2));  // and shows it
        // Delete removes only the selected item, so sticker_custom_b is the sole entry left in the
        // helper.
        ToolScreens.click(adjust.ivDelete);
        assertEquals(1, StickerHelper.instance.getCustomItems().size());
        assertEquals("sticker_custom_b.png", StickerHelper.instance.getCustomItems().get(0).name);
        // Back still ends the adjust screen with RESULT_OK after a delete.
        ToolScreens.click(adjust.findViewById(R.id.ivBack));
        assertTrue(adjust.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(adjust).getResultCode());
    }
}
