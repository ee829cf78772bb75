/*
 * Holds a font entry's name and thumbnail, resolved to a URI in the bundled shop/thumbnail assets.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class PremiumFont {
    public String name;
    public String thumbnail;

    @JsonIgnore
    public String getThumbnailPath() {
        return "file:///android_asset/shop/thumbnail/" + thumbnail;
    }
}
