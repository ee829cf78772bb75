/*
 * Describes one photo feature, read from and written to JSON through Jackson annotations. Static
 * helpers build preview locations under "features/". Bundled assets are used first, and other
 * names go through ParamCodec.decode for a remote source. getShowState works out the badge state
 * from the pro flag, billing readiness and the two limit managers. Params carries the feature's
 * settings and the list of FeatureLayer objects, looked up by idx.
 */
package prilaren.com.pack.bean.feature;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import prilaren.com.pack.account.LimitProManager;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.AssetUtil;

public class Feature implements Serializable {
    public String name;
    public String project; //工程名称
    public String feature;

    public boolean pro;
    public int glory;
    // width, height持久化
    public int width;
    public int height;
    public boolean merge; //是否需要合并
    public boolean isPortrait;

    public List<String> demoItems;
    public List<String> previews;
    public List<String> commands;

    public Params params;

    public boolean haveUseFeatureDemo;
    public boolean haveSendShowAnalysis;

    /**
     * Leaves every field at its default, so a deserializer can create the object and then fill the
     * public fields.
     */
    public Feature() {

    }

    /**
     * Both short overloads pass false for any flag they omit, so the memory cache is used and no
     * loading placeholder is shown.
     */
    @JsonIgnore
    public static void loadThumbnail(ImageView iv, String name) {
        loadThumbnail(iv, name, false, false);
    }

    @JsonIgnore
    public static void loadThumbnail(ImageView iv, String name, boolean omitMemoryCache) {
        loadThumbnail(iv, name, omitMemoryCache, false);
    }

    @JsonIgnore
    public static void loadThumbnail(ImageView iv, String name, boolean omitMemoryCache, boolean showLoadImg) {
        String assetPath = "features/" + name;
        if (AssetUtil.assetExists(iv.getContext(), assetPath)) {
            String path = "file:///android_asset/" + assetPath;
            if (showLoadImg) {
                Glide.with(iv).load(path).placeholder(R.drawable.template_icon_loading_4).skipMemoryCache(omitMemoryCache).into(iv);
            } else {
                Glide.with(iv).load(path).skipMemoryCache(omitMemoryCache).into(iv);
            }
        } else {
            // A name missing from assets is turned into a remote source with the same decode that
            // getPreviewUrl uses, then loaded through GlideLoader.
            String str = ParamCodec.decode(assetPath);
            if (showLoadImg) {
                GlideLoader.loadImageView(iv, str).placeholder(R.drawable.template_icon_loading_4).skipMemoryCache(omitMemoryCache).into(iv);
            } else {
                GlideLoader.loadImageView(iv, str).skipMemoryCache(omitMemoryCache).into(iv);
            }
        }
    }

    @JsonIgnore
    public static String getPreviewUrl(String name) {
        return ParamCodec.decode("features/" + name);
    }

    @JsonIgnore
    public static String getPreviewFilePath(String name) {
        return PathManager.getInstance().getImagesDir() + "features/" + name;
    }

    @JsonIgnore
    public static String getPreviewAssetPath(String name) {
        return "file:///android_asset/features/" + name;
    }

    /**
     * A null name gives "" instead of throwing. Every hyphen becomes an underscore, so "old-film"
     * gives "old_film".
     */
    public String getAnalyzeName() {
        if (name == null) {
            return "";
        }
        return name.replace("-", "_");
    }

    /**
     * Non-pro features, and all features once billing is ready, return 0. Otherwise the
     * limited-time check runs before the free-limit check, so a feature that passes both returns
     * 5, not 4. A feature that passes neither returns 1.
     */
    @JsonIgnore
    public int getShowState() {
        if (pro && !BillingManager.isBillingReady()) {
            if (LimitProManager.getInstance().isWithinLimitProTime("Feature", name)) {
                return 5; // limited-time free
            } else if (StatusManager.getInstance().isFreeLimitAvailable()) {
                return 4; // limited free
            }
            return 1; // pro
        }
        return 0; // normal
    }

    /**
     * Sets only the name and the size. The lists and params stay null, and every flag stays false.
     */
    public Feature(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public static class Params implements Serializable {
        public String color;
        public String imagePath;
        public List<FeatureLayer> ls;

        public float intensity;
        public float alpha;
        public boolean emboss;
        public boolean portrait;
        public boolean shouldResize;

        public String name;
        public int filterId;

        public String filterType;

        public boolean adjust;
        public int Brightness;
        public int Contrast;
        public int Saturation;
        public int Exposure;
        public int Ambiance;
        public int Vibrance;
        public int Temperature;
        public int Hue;
        public int Clarity;
        public float grain;

        public float scale;

        @JsonIgnore
        public boolean containsLayerIdx(int idx) {
            return getLayerWithIdx(idx) != null;
        }

        /**
         * Walks the layers in list order and returns the first one whose idx matches, so a
         * duplicate idx always resolves to the earlier layer. It returns null when the list is
         * null or nothing matches.
         */
        @JsonIgnore
        @Nullable
        public FeatureLayer getLayerWithIdx(int idx) {
            if (ls != null) {
                for (FeatureLayer layer : ls) {
                    if (layer.idx == idx) {
                        return layer;
                    }
                }
            }
            return null;
        }
    }
}
