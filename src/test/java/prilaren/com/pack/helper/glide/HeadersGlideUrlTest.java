/*
 * Pins down the equality rules of HeadersGlideUrl. Header maps of different sizes make two URLs
 * unequal. Two URLs whose headers differ only in User-Agent are equal and share a hash code.
 */
package prilaren.com.pack.helper.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.bumptech.glide.load.model.LazyHeaders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeadersGlideUrlTest {

    /**
     * Both tests use the same address, so only the headers vary between the URLs compared.
     */
    private static final String URL = "https://cdn.example/a.png";

    @Test
    public void headerMapsOfDifferentSizesDiffer() {
        HeadersGlideUrl a = new HeadersGlideUrl(URL, new LazyHeaders.Builder().addHeader("K", "v").build());
        HeadersGlideUrl b = new HeadersGlideUrl(URL, new LazyHeaders.Builder().addHeader("K", "v").addHeader("X", "y").build());
        // Same K header, but b adds X, so the maps differ in size.
        assertNotEquals(a, b);
    }

    @Test
    public void urlsDifferingOnlyByUserAgentAreEqualWithEqualHashes() {
        HeadersGlideUrl a = new HeadersGlideUrl(URL, new LazyHeaders.Builder().setHeader("User-Agent", "A").addHeader("K", "v").build());
        HeadersGlideUrl b = new HeadersGlideUrl(URL, new LazyHeaders.Builder().setHeader("User-Agent", "B").addHeader("K", "v").build());
        assertEquals(a, b);
        // Equal objects must also hash equally, or hash-based lookups would treat them as
        // different keys.
        assertEquals(a.hashCode(), b.hashCode());
    }
}
