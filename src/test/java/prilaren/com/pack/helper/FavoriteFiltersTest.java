/*
 * Saves a favourite filter and checks that it comes back after a simulated restart. Each start
 * drops the config singleton and the helper's loaded state, then reloads the favourites from the
 * file. The saved file is deleted first, so the first start has no favourites, and the second
 * start must find the one that was saved.
 */
package prilaren.com.pack.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import prilaren.com.pack.Async;
import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.FileUtils;

/** Filter favourites (J87): marked in the filter panel, saved to filter_favorite.json, marked again at the next start. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFiltersTest {
    private final FavoriteFilterHelper favorites = FavoriteFilterHelper.INSTANCE;

    /** A new process: start-up loads the favourites afresh. */
    private void start() throws Exception {
        // Nulling the singleton field makes the next getInstance build a new config, as a new
        // process would.
        Async.swap(ConfigManager.class, "instance", null);
        // Both flags are cleared so loadLocalConfig reads the file again instead of keeping the
        // list already in memory.
        favorites.loaded = false;
        favorites.filters = null;
        favorites.loadLocalConfig();
    }

    @Test
    public void aFavouriteIsSavedAndMarkedAfterARestart() throws Exception {
        // swap returns the old singleton, which is put back in finally so other tests keep the
        // shared instance even if an assertion fails.
        Object configs = Async.swap(ConfigManager.class, "instance", null);
        try {
            saveAndRestart();
        } finally {
            Async.swap(ConfigManager.class, "instance", configs);
        }
    }

    private void saveAndRestart() throws Exception {
        File saved = new File(FileUtils.getCacheDirPath(".config") + favorites.fileName);
        saved.delete();
        start();
        Filter pick = ConfigManager.getInstance().getFilterGroups().get(0).filters.get(1);
        assertFalse(favorites.favoriteIds.contains(pick.id));

        pick.isFavorite = true;
        // Inserted at index 0, so after the reload it is expected as the first favourite id.
        favorites.favoriteGroup.filters.add(0, pick);
        assertTrue(favorites.saveLocalConfig());
        assertTrue(saved.isFile());

        start();
        assertEquals(Integer.valueOf(pick.id), favorites.favoriteIds.get(0));
        assertTrue(ConfigManager.getInstance().getFilterById(pick.id).isFavorite);
    }
}
