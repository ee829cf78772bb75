/*
 * Holds a query, its localized variants and a preview key; getPreviewUrl decodes "unsplash/" plus
 * that key through ParamCodec, and Jackson skips it.
 */
package prilaren.com.pack.feature.unsplash;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import prilaren.com.pack.net.ParamCodec;

public class UnsplashQueryItem {

    public String preview;
    public String query;
    public Map<String, String> localizedQuery;

    @JsonIgnore
    public String getPreviewUrl() {
        return ParamCodec.decode("unsplash/" + preview);
    }

}
