/*
 * Describes one collage layout: its id, aspect ratio, asset name and layers, with a pro flag that,
 * together with billing and free-limit status, picks a show-state code. The copy constructor makes
 * a new CollageLayer for each layer, so changing a copy's layers does not touch the source.
 */
package prilaren.com.pack.bean.collage;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.bean.shop.Shop;

public class CollageLayout {
    public int id;
    public float aspect;
    public String name;
    public List<CollageLayer> layers;
    public boolean pro;

    public CollageLayout() {
    }

    public CollageLayout(CollageLayout layout) {
        this(layout.id, layout.name, layout.layers, layout.aspect, layout.pro);
    }

    public CollageLayout(int id, String name, List<CollageLayer> layers, float aspect, boolean pro) {
        this.id = id;
        this.name = name;
        // A null layer list stays null in the copy rather than becoming empty.
        if (layers != null) {
            this.layers = new ArrayList<>();
            for (CollageLayer layer : layers) {
                this.layers.add(new CollageLayer(layer));
            }
        }

        this.aspect = aspect;
        this.pro = pro;
    }

    @JsonIgnore
    public String getThumbnailPath() {
        return "file:///android_asset/collage/layout/" + name + ".webp";
    }

    @JsonIgnore
    public Shop getShop() {
        return null;
    }

    @JsonIgnore
    public int getShowState() {
        // Returns 0 when the layout is not pro or billing reports ready; a pro layout otherwise
        // gets 4 if the free limit is available, else 1.
        if (pro && !BillingManager.isBillingReady()) {
            if (StatusManager.getInstance().isFreeLimitAvailable()) {
                return 4;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    public void init(int id) {
        this.id = id;
    }
}
