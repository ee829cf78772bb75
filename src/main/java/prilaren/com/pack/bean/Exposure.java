/*
 * Describes one exposure preset whose filter list comes from a zip, or is absent for the two
 * built-in entries, original (id 0) and custom (id -1). The zip sits at
 * imagesDir/exposures/<id>.zip, unZipFile expands it beside itself, and getFilters later reads
 * exposures/<id>/<id>.json from the images directory and caches the parsed list. A read or parse
 * failure deletes that folder and marks downloadState FAIL. getShowState applies the same lock
 * rules as effects, with shop id 3 and an "Exposure_" follow key.
 */
package prilaren.com.pack.bean;

import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.bean.shop.ShopData;
import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.video.gpuimage.GpuFilter;

public class Exposure {

    public int id;
    public String name;
    public String thumbnail;
    public int state;
    private List<WatercolorFilter> filters;
    public float progress = 0.6f;
    /**
     * Starts as FAIL; only the two built-ins are created with SUCCESS.
     */
    public DownloadStatus downloadState = DownloadStatus.FAIL;
    public int adjustMode;
    @JsonIgnore
    public GpuFilter filter;

    // 分类名字的多语言
    public LocalizedCategory localizedCategory;

    /**
     * Built in the static block from MyApplication.appContext strings, so the application context
     * must exist before this class loads; both have state 0 and null filters.
     */
    public static final Exposure original;
    public static final Exposure custom;
    static {
        /*
        0            原图
        -1           自定义
         */
        custom = new Exposure(-1, MyApplication.appContext.getString(R.string.Custom),
                null, "custom.png", 0, null, DownloadStatus.SUCCESS, 0, 0);
        original = new Exposure(0, MyApplication.appContext.getString(R.string.Normal),
                null, "original.png", 0, null, DownloadStatus.SUCCESS, 0, 0);
    }

    public Exposure() {

    }

    /**
     * Filters are deep-copied through the WatercolorFilter copy constructor. The GpuFilter is not
     * passed, so the copy starts with filter null.
     */
    public Exposure(Exposure other) {
        this(other.id, other.name, other.localizedCategory, other.thumbnail, other.state, other.filters,
                other.downloadState, other.progress, other.adjustMode);
    }

    public Exposure(int id, String name, LocalizedCategory localizedCategory, String thumbnail,
                    int state, List<WatercolorFilter> filters, DownloadStatus downloadState,
                    float progress, int adjustMode) {
        this.id = id;
        this.name = name;
        this.localizedCategory = localizedCategory;
        this.thumbnail = thumbnail;
        this.state = state;
        this.progress = progress;
        this.adjustMode = adjustMode;
        // A null list stays null, which leaves getFilters to load it lazily from disk; otherwise
        // each filter is copied through its copy constructor.
        if (filters != null) {
            this.filters = new ArrayList<>();
            for (WatercolorFilter ef : filters) {
                this.filters.add(new WatercolorFilter(ef));
            }
        }
        this.downloadState = downloadState;
    }

    public void destroy() {
        if (filter != null) {
            filter.release();
            filter = null;
        }
    }

    @JsonIgnore
    public String getFileDir() {
        // e.g. id 7 gives imagesDir + exposures/7/.
        return PathManager.getInstance().getImagesDir() + "exposures/" + id + "/";
    }

    public List<WatercolorFilter> getFilters() {
        // The custom and original presets never carry filters.
        if (id == -1) {
            return null;
        } else if (id == 0) {
            return null;
        } else if (filters == null) {
            try {
                // For id 7 this reads imagesDir/exposures/7/7.json; the result is cached in
                // filters, so the file is read once per object unless parsing fails.
                String jsonStrFilters = FileUtils.readFile(getFileDir() + id + ".json");
                this.filters = JSON.parseArray(jsonStrFilters, WatercolorFilter.class);
            } catch (Throwable t) {
                t.printStackTrace();
                // Any read or parse error removes the whole preset folder and sets downloadState
                // to FAIL before returning null.
                FileUtils.deleteDir(getFileDir());
                downloadState = DownloadStatus.FAIL;

                return null;
            }
        }
        return filters;
    }

    @JsonIgnore
    public String getAssetZipDir() {
        // Relative path shared by the local zip location and the remote URL, e.g. exposures/7.zip.
        return "exposures/" + id + ".zip";
    }

    @JsonIgnore
    public String getFileZipPath() {
        return PathManager.getInstance().getImagesDir() + getAssetZipDir();
    }

    @JsonIgnore
    public String getFileUrl() {
        // The returned URL is whatever ParamCodec.decode produces from the relative zip path.
        return ParamCodec.decode(getAssetZipDir());
    }

    @JsonIgnore
    public Shop getShop() {
        return ConfigManager.getInstance().getShopById(3);
    }

    @JsonIgnore
    public int getShowState() {
        // Order matters: free or billed first, then the free-use allowance (4), then the shop with
        // id 3, then the state-3 follow rules.
        if (state == 0 || BillingManager.isBillingReady()) {
            return 0;
        }

        // 免费使用的功能点
        if (StatusManager.getInstance().isFreeLimitAvailable()) {
            return 4;
        }

        // 商店解锁
        Shop shop = getShop();
        if (shop != null && shop.isUnlock()) {
            return 0;
        }

        // Only state 3 reaches the follow checks: 0 if unlocked through following, 1 when the
        // follow flag is at least 2.
        if (state != 2 && state == 3) {
            if (ShopData.isFollowInsUnlockResource("Exposure_" + id)) {
                return 0;
            }
            // 判断是否符合解锁状态
            if (StatusManager.getInstance().getFollowUsFlag() >= 2) {
                return 1;
            }
        }

        return state;
    }

    @JsonIgnore
    public String getLocalizedName() {
        return FeatureFlags.getLocalizedName(localizedCategory, name);
    }

    @JsonIgnore
    public void loadThumbnail(ImageView imageView) {
        String thumbPath = "exposures/thumbnail/" + thumbnail;
        // Bundled thumbnails are used when present; otherwise the same relative path is resolved
        // through ParamCodec and loaded with a loading placeholder.
        if (AssetUtil.assetExists(imageView.getContext(), thumbPath)) {
            // 本地资源
            String imgPath = "file:///android_asset/" + thumbPath;
            Glide.with(imageView)
                    .load(imgPath)
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        } else {
            // 网络资源
            String imgPath = ParamCodec.decode(thumbPath);
            GlideLoader.loadImageView(imageView, imgPath)
                    .placeholder(R.drawable.template_icon_loading_4)
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        }
    }

    @JsonIgnore
    public boolean unZipFile() {
        boolean result = false;

        File fromFile = new File(getFileZipPath());
        if (fromFile.exists()) {
            // Extracts into the zip's own folder, imagesDir/exposures/, then deletes the zip on a
            // background thread whether or not extraction succeeded; returns false when the zip is
            // absent.
            result = FileUtils.unzip(fromFile.getAbsolutePath(), fromFile.getParent());

            ThreadUtil.execute(()->{
                FileUtils.deleteFile(fromFile);
            });
        }

        return result;
    }
}
