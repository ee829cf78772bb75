/*
 * Runs an Unsplash search against the local server and checks the parsed results. The search
 * helper waits on the asynchronous callback and returns the items.
 */
package prilaren.com.pack.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;
import prilaren.com.pack.Async;
import prilaren.com.pack.feature.unsplash.UnsplashItem;

/** Unsplash search (J11) as the Unsplash screens run it: the query goes out, the results come back parsed, page by page. */
@RunWith(RobolectricTestRunner.class)
public class UnsplashSearchTest {

    /**
     * The callback stores the items only when ok is true. A failed request leaves the reference
     * null, so Async.until returns false and the assertion fails.
     */
    private static List<UnsplashItem> search(String query, int page) throws Exception {
        AtomicReference<List<UnsplashItem>> found = new AtomicReference<>();
        UnsplashHelper.instance.searchAsync(UnsplashHelper.instance.buildSearchUrl(query, page), (ok, items) -> {
            if (ok) found.set(items);
        });
        assertTrue(Async.until(() -> found.get() != null));
        return found.get();
    }

    @Test
    public void aSearchReturnsTheParsedPhotosAndThePageAfterTheLastIsEmpty() throws Exception {
        LocalServer.start();

        List<UnsplashItem> first = search("nature", 1);

        // The first page holds 24 items.
        assertEquals(24, first.size());
        UnsplashItem item = first.get(0);
        // Image links point at the local server's address, read from the system property.
        assertTrue(item.urls.small.startsWith(System.getProperty(LocalServer.SERVER_URL_SETTING)));
        assertTrue(item.links.download_location.contains("/photos/"));
        assertTrue(item.user.name.length() > 0);
        assertTrue(item.color.startsWith("#"));
        assertTrue(LocalServer.requests.contains("GET /search/photos/"));
        // Page 3 comes back empty, which is the page after the last.
        assertEquals(0, search("nature", 3).size());
    }
}
