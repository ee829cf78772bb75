/*
 * GlideUrl whose equality and hash ignore the value of the User-Agent header. Two requests for the
 * same url that differ only in user agent therefore count as equal, while other header values and
 * the number of headers still count.
 */
package prilaren.com.pack.helper.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;

import java.util.Map;

public class HeadersGlideUrl extends GlideUrl {
    private int cachedHash;

    public HeadersGlideUrl(String url, Headers headers) {
        super(url, headers);
    }

    /**
     * Two null maps match, but one null map differs from any other. A null value matches an empty
     * string. For example, {User-Agent: a, X: 1} and {User-Agent: b, X: 1} do not differ.
     */
    private boolean headersDiffer(Map<String, String> a, Map<String, String> b) {
        if (a == null || b == null) {
            return !(a == null && b == null);
        }
        if (a.size() != b.size()) {
            return true;
        }

        for (Map.Entry<String, String> entry : a.entrySet()) {
            if (entry.getKey().equals("User-Agent")) {
                continue;
            }
            String valueA = entry.getValue() == null ? "" : entry.getValue();
            String valueB = b.get(entry.getKey()) == null ? "" : b.get(entry.getKey());

            if (!valueA.equals(valueB)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Any GlideUrl can be equal to this one, not only a HeadersGlideUrl, provided the cache
        // key and the non-User-Agent headers match.
        if (o instanceof GlideUrl) {
            GlideUrl other = (GlideUrl) o;
            return getCacheKey().equals(other.getCacheKey())
                    && !headersDiffer(getHeaders(), other.getHeaders());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is computed once and then reused. A result that happens to be 0 is computed
        // again on each call. Header values are hashed, not keys, and null values are skipped.
        if (cachedHash == 0) {
            int result = getCacheKey().hashCode();
            if (getHeaders() != null) {
                for (String key : getHeaders().keySet()) {
                    if (getHeaders().get(key) != null && !key.equals("User-Agent")) {
                        result = 31 * result + getHeaders().get(key).hashCode();
                    }
                }
            }
            return cachedHash = result;
        }
        return cachedHash;
    }
}
