/*
 * Robolectric test that opens the toolbox reorder page from Settings and checks the page's
 * effects. Tapping a row's switch turns that tool off, the last row's switch stays drawn on, and
 * moveItem both reorders the helper's item list and saves the new position to preferences. Leaving
 * the page finishes it with RESULT_OK.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.ToolboxItem;
import prilaren.com.pack.helper.ToolboxReorderHelper;
import prilaren.com.pack.util.PrefsManager;

/** Toolbox order (J18): Settings (toolbox version 0) → reorder page (request 4000); moving a tool saves the order; leaving returns RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxReorderActivityTest {

    @Test
    public void movedToolOrderIsSaved() throws Exception {
        ShellSteps.freshClicks();
        // Toolbox version 0 must be set before Settings is built, since the reorder tab's
        // visibility is asserted right after.
        StatusManager.getInstance().setToolboxTestVersion114(0);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View tab = settings.findViewById(R.id.tabToolboxReorder);
        assertEquals(View.VISIBLE, tab.getVisibility());
        ToolScreens.click(tab);
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ToolboxReorderActivity.class.getName(), started.intent.getComponent().getClassName());
        // The page is started for a result with request code 4000, which Settings uses to act on
        // its return.
        assertEquals(4000, started.requestCode);

        ToolboxReorderActivity page = Robolectric.buildActivity(ToolboxReorderActivity.class, started.intent).setup().get();
        // The test keeps this list reference and reads it again after moveItem. It therefore
        // relies on the page moving items within this same list.
        List<ToolboxItem> items = ToolboxReorderHelper.instance.getItems();
        assertTrue(items.size() > 2);
        ToolboxItem first = items.get(0);
        // a tap on a row's switch turns the tool off; the store, which can't be turned off, shows On
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(R.id.rvList);
        View row = list.getChildAt(0), sw = row.findViewById(R.id.switchEdit);
        // The tap lands at the switch's centre, in the row's coordinates.
        FaceScreens.tap(row, sw.getLeft() + sw.getWidth() / 2f, sw.getTop() + sw.getHeight() / 2f);
        assertEquals(1, first.closeState);
        // Scrolling and settling bind the last row. Without them findViewHolderForAdapterPosition
        // could return null.
        list.scrollToPosition(items.size() - 1);
        ToolScreens.settle(300);
        View store = list.findViewHolderForAdapterPosition(items.size() - 1).itemView.findViewById(R.id.switchEdit);
        // The switch is sampled at its horizontal centre, one pixel below its top edge, against
        // the opaque colour 0xFF00BCD4.
        assertEquals(0xFF00BCD4, FaceScreens.draw(store).getPixel(store.getWidth() / 2, 1));
        // The item at index 0 moves to index 2, shifting the two items after it up by one.
        page.moveItem(0, 2);
        assertEquals(first, items.get(2));

        // The order is saved as a JSON object under key "order" in the "sp_toolbox_reorder" prefs,
        // mapping each tool's tag to its position.
        JSONObject order = JSON.parseObject(PrefsManager.getInstance().getPrefs("sp_toolbox_reorder").getString("order", null));
        // The tag is turned into a string because the JSON keys are strings.
        assertEquals(2, order.getIntValue(first.tag + ""));

        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
