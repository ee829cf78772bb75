/*
 * Drives the Templates tab of MainActivity against LocalServer. A pull-to-refresh loads the
 * category config into ConfigManager and caches it under PathManager's base directory. Row cells,
 * each row's more button and the search box must then each start a page carrying a TemplateGroup
 * extra. The helpers look a group up by category, read the group from the next started intent, and
 * scroll a row into view to reach its more button. Row positions are a group's list index plus
 * one, because the collage row holds position 0. The second test seeds a search history and checks
 * both the suggestions header and that a search with no text still opens the search page.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import localserver.LocalServer;
import prilaren.com.pack.Async;
import prilaren.com.pack.account.UserManager;
import prilaren.com.pack.activity.collage.CollageTemplatesMoreActivity;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.PathManager;

/**
 * Browse templates (J27): pulling the Templates tab fetches the categories from the CDN (items for a later app
 * version dropped, the list cached); a group's "more", the collage group's "more" and a search open their pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class TemplatesTabTest {

    /**
     * A linear scan by category that returns null when the group is absent, so inside until() null
     * means the categories are not loaded yet.
     */
    private static TemplateGroup group(String category) {
        for (TemplateGroup g : ConfigManager.getInstance().getTemplateGroups()) if (category.equals(g.category)) return g;
        return null;
    }

    /**
     * This consumes the next started intent. Callers clear or drain earlier starts so it reads the
     * one their tap caused.
     */
    private static TemplateGroup opened(MainActivity main, Class<?> screen) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return (TemplateGroup) next.getSerializableExtra("templateGroup");
    }

    /**
     * The adapter must first hold the position. Scrolling then binds its holder, which
     * RecyclerView only creates for rows near the viewport.
     */
    private static View moreOf(RecyclerView rows, int position) throws Exception {
        assertTrue(ToolScreens.until(() -> rows.getAdapter().getItemCount() > position));
        rows.scrollToPosition(position);
        assertTrue(ToolScreens.until(() -> rows.findViewHolderForAdapterPosition(position) != null));
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvMore);
    }

    @Test
    public void pulledCategoriesOpenTheirPages() throws Exception {
        LocalServer.start();
        Async.fresh(PathManager.class, "instance");
        StartJobs.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToolScreens.click(main.findViewById(R.id.tvTemplates));
        View page = FeaturesTabTest.tab(main, 2);

        ((SwipeToLoadLayout) page.findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        // Travel is not present until the refresh's fetch has been parsed into ConfigManager.
        assertTrue(ToolScreens.until(() -> group("Travel") != null));
        assertTrue(LocalServer.requests.contains("GET /config/cfg_template_categories_V2.json"));
        TemplateGroup travel = group("Travel");
        assertEquals(1, travel.items.size());  // demo_next_version needs version 139
        // getBaseDir is joined to .config/ with no separator, so it ends with one; the cached copy
        // lands under that hidden folder.
        assertTrue(new File(PathManager.getInstance().getBaseDir() + ".config/cfg_template_categories_V2.json").exists());

        RecyclerView rows = page.findViewById(R.id.swipe_target);
        // the Local row's cell fits the screen and shows its template's preview (64 px; the placeholder is 8)
        int local = 1 + ConfigManager.getInstance().getTemplateGroups().indexOf(group("Local"));
        // The returned more view is ignored here; the call only scrolls the Local row into view
        // and binds it.
        moreOf(rows, local);
        RecyclerView cells = rows.findViewHolderForAdapterPosition(local).itemView.findViewById(R.id.rvTemplates);
        assertTrue(ToolScreens.until(() -> cells.getChildCount() > 0));
        ImageView thumb = cells.getChildAt(0).findViewById(R.id.thumbnail);
        assertTrue(ToolScreens.until(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 64));
        // The thumbnail must have a width and fit within the list, not spill past the screen.
        assertTrue(thumb.getWidth() > 0 && thumb.getWidth() <= rows.getWidth());
        // a collage cell is as tall as its picture (no 120dp grey box behind it)
        moreOf(rows, 0);
        RecyclerView collages = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rvTemplates);
        assertTrue(ToolScreens.until(() -> collages.getChildCount() > 0));
        View image = collages.getChildAt(0).findViewById(R.id.ivImage);
        // A cell as tall as its picture plus equal margins above and below. For example, an image
        // at top 6 and height 100 gives a cell of 112.
        assertEquals(image.getHeight() + 2 * image.getTop(), collages.getChildAt(0).getHeight());
        int row = 1 + ConfigManager.getInstance().getTemplateGroups().indexOf(travel);  // the collage row comes first
        // Starts queued by the tab click and the refresh are dropped, so opened() sees only the
        // more tap's intent.
        shadowOf(main).clearNextStartedActivities();
        ToolScreens.click(moreOf(rows, row));
        assertEquals("Travel", opened(main, TemplatesMoreActivity.class).category);
        Thread.sleep(1100);  // the app drops a second tap on the same id within a second
        ToolScreens.click(moreOf(rows, 0));
        // The collage page needs the group's item names to list its cells, so they must not be
        // empty.
        assertFalse(opened(main, CollageTemplatesMoreActivity.class).itemNames.isEmpty());

        EditText search = page.findViewById(R.id.editSearch);
        search.setText("trav");
        // onEditorAction with IME_ACTION_SEARCH triggers the search as the keyboard's search key
        // would, with no keyboard shown.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TemplateGroup found = opened(main, TemplatesSearchActivity.class);
        // The query text doubles as the result group's category, and the group's items are the
        // matching templates.
        assertEquals("trav", found.category);
        TemplateProject item = found.items.get(0);
        assertEquals("demo_color_blocks", item.name);
    }

    @Test
    public void savedSearchesAreHeadedAsRecent() throws Exception {
        LocalServer.start();
        StartJobs.grantAll();
        // The history is stored before MainActivity is built, so the tab reads it when the page is
        // created.
        UserManager.getInstance().setSearchTemplateHistories(new ArrayList<>(Arrays.asList("travel")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToolScreens.click(main.findViewById(R.id.tvTemplates));
        View page = FeaturesTabTest.tab(main, 2);
        assertEquals(main.getString(R.string.Recent_Searches), ((TextView) page.findViewById(R.id.tvSearchSuggestions)).getText().toString());
        ((EditText) page.findViewById(R.id.editSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);  // before any typing
        // The search page opens even with an empty query.
        opened(main, TemplatesSearchActivity.class);
    }
}
