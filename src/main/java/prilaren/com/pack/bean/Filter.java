/*
 * Holds one filter's description: which LUT image and thumbnail it uses, its blend type, its
 * strength values and its lock state, and turns these into asset, local and remote locations.
 * getShowState combines state with billing, free-limit, shop and follow status from singleton
 * managers to decide what the UI shows. loadThumbnail prefers a bundled asset over a remote image.
 * Instances come from the full constructor, from the copy constructor, or from the empty one with
 * fields filled afterwards.
 */
package prilaren.com.pack.bean;

import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.bean.shop.ShopData;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.download.DownloadStatus;

public class Filter {
    /**
     * Built when the class is first loaded, so MyApplication.appContext must already be set by
     * then. Its state of 0 makes getShowState return 0 at once, and its lutPercent is 0 rather
     * than the field default of 1.
     */
    public static Filter original = new Filter(0, "normal.webp", "original.png", MyApplication.appContext.getString(R.string.Normal),
            Type.LUT, BitmapUtil.ScaleType.CENTER_CROP, 0, 0f, 0f, DownloadStatus.SUCCESS, false);

    public int id;
    public String thumbnail;
    public String lutImage;
    public String tag;
    public Type type = Type.LUT;
    public BitmapUtil.ScaleType scaleType = BitmapUtil.ScaleType.CENTER_CROP;
    /**
     * Read only by getShowState. A value of 0 returns 0 directly, 2 and 3 are checked for extra
     * unlock routes, and any other value falls through unchanged.
     */
    public int state;
    public float lutPercent = 1f;         //滤镜透明度
    public float lutGrain = 0f;         //滤镜噪点透明度
    public DownloadStatus downloadState = DownloadStatus.FAIL;
    public boolean isFavorite;

    public enum Type {
        LUT,
        OVERLAY,
        NORMAL,
        SOFTLIGHT,
        MULTIPLY,
        HARDLIGHT,
        COLORDODGE,
        SCREEN,
        LIGHTEN,
        DIVIDE,
    }

    @JsonIgnore
    public String getImageAsset() {
        // The same "filter/" plus lutImage relative path feeds the asset, local file and URL
        // getters below, so a folder change has to be made in all three.
        return "filter/" + lutImage;
    }

    @JsonIgnore
    public String getImagePath() {
        return PathManager.getInstance().getImagesDir() + "filter/" + lutImage;
    }

    @JsonIgnore
    public String getImageUrl() {
        return ParamCodec.decode("filter/" + lutImage);
    }

    @JsonIgnore
    public Shop getShop() {
        return ConfigManager.getInstance().getShopById(4);
    }

    @JsonIgnore
    public int getShowState() {
        // Order matters here. State 0 or ready billing wins before any other check, and an
        // available free limit returns 4 even for locked filters before the unlock of shop id 4 is
        // consulted.
        if (state == 0 || BillingManager.isBillingReady()) {
            return 0;
        } else if (StatusManager.getInstance().isFreeLimitAvailable()) {
            return 4;
        }
        Shop shop = getShop();
        if (shop != null && shop.isUnlock()) {
            return 0;
        }
        if (state == 2) {
            // state 2 has no further unlock path
        } else if (state == 3) {
            if (ShopData.isFollowInsUnlockResource("Filter_" + id)) {
                return 0;
            }
            if (StatusManager.getInstance().getFollowUsFlag() >= 2) {
                return 1;
            }
        }
        return state;
    }

    @JsonIgnore
    public void loadThumbnail(ImageView imageView) {
        String imagePath = "filter/thumbnail/" + thumbnail;

        // The asset check decides the source. Bundled thumbnails load through the android_asset
        // URI with no placeholder, and others go through ParamCodec.decode and GlideLoader with a
        // loading placeholder.
        if (AssetUtil.exists(imageView.getContext(), imagePath)) {
            String path = "file:///android_asset/" + imagePath;
            Glide.with(imageView).load(path)
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        } else {
            String iconUrl = ParamCodec.decode(imagePath);
            GlideLoader.loadImageView(imageView, iconUrl)
                    .placeholder(R.drawable.template_icon_loading_4)
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        }
    }

    public Filter() {
    }

    /**
     * Copies every field through the full constructor; strings and enum values are shared, not
     * duplicated.
     */
    public Filter(Filter other) {
        this(other.id, other.thumbnail, other.lutImage, other.tag, other.type, other.scaleType, other.state,
                other.lutPercent, other.lutGrain, other.downloadState, other.isFavorite);
    }

    public Filter(int id, String thumbnail, String lutImage, String tag,
                  Type type, BitmapUtil.ScaleType scaleType, int state, float lutPercent, float lutGrain, DownloadStatus downloadStatus, boolean isFavorite) {
        this.id = id;
        this.thumbnail = thumbnail;
        this.lutImage = lutImage;
        this.tag = tag;
        this.type = type;
        this.scaleType = scaleType;
        this.state = state;
        this.lutPercent = lutPercent;
        this.lutGrain = lutGrain;
        this.downloadState = downloadStatus;
        this.isFavorite = isFavorite;
    }
}
