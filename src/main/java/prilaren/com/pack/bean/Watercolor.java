/*
 * Describes one downloadable watercolor pack: id, display name, thumbnail, unlock state, and a
 * list of filter layers read lazily from "<id>.json" inside the pack's "<id>/" folder. The zip
 * path, unpack folder, remote URL and asset path are all built from the id. unZipFile extracts the
 * zip into the shared "watercolors/" folder, and getFilters then expects the JSON in the "<id>/"
 * subfolder. getShowState combines the stored state with billing, limited-free and shop status to
 * pick what the UI shows. An attached GpuFilter is released through destroy.
 */
package prilaren.com.pack.bean;

import android.widget.ImageView;

import com.alibaba.fastjson.JSON;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.network.NetworkHelper;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.video.gpuimage.GpuFilter;

public class Watercolor {
    /**
     * The built-in "no effect" entry: id 0 makes getFilters return null, and SUCCESS means it
     * never needs a download.
     */
    public static final Watercolor original = new Watercolor(0, MyApplication.appContext.getString(R.string.Normal), "original.png", 0, null, DownloadStatus.SUCCESS);

    public int id;
    public String name;
    public String thumbnail;
    public int state; //0免费 1限免 2关注ins 3付费

    /**
     * Stays null until getFilters parses the pack JSON, then holds the cached list.
     */
    private List<WatercolorFilter> filters;
    public DownloadStatus downloadState = DownloadStatus.FAIL;

    @JsonIgnore
    public GpuFilter filter;

    public Watercolor() {
    }

    public Watercolor(Watercolor other) {
        this(other.id, other.name, other.thumbnail, other.state, other.filters, other.downloadState);
    }

    /**
     * Each filter is deep-copied, so changing a copy's percent leaves the source untouched. A null
     * list stays null and is loaded later. The GpuFilter is not carried over.
     */
    public Watercolor(int id, String name, String thumbnail, int state, List<WatercolorFilter> filters, DownloadStatus state1) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
        this.state = state;
        if (filters != null) {
            this.filters = new ArrayList<>();
            for (WatercolorFilter filter1 : filters) {
                this.filters.add(new WatercolorFilter(filter1));
            }
        }
        downloadState = state1;
    }

    /**
     * Nulling the field after release makes a second call do nothing.
     */
    public void destroy() {
        if (filter != null) {
            filter.release();
            filter = null;
        }
    }

    public List<WatercolorFilter> getFilters() {
        if (id == 0) {
            return null;
        }

        if (filters == null) {
            try {
                // Parsed once and cached; later calls return the same list.
                filters = JSON.parseArray(FileUtils.readFile(getFileDir() + id + ".json"), WatercolorFilter.class);
            } catch (Throwable e) {
                e.printStackTrace();
                // On any read or parse failure, the unpacked folder is deleted and the pack is
                // marked FAIL. Because filters stays null, the next call tries to read the file
                // again.
                FileUtils.deleteDir(getFileDir());
                downloadState = DownloadStatus.FAIL;
                return null;
            }
        }
        return filters;
    }

    @JsonIgnore
    public String getFileZipPath() {
        return PathManager.getInstance().getImagesDir() + "watercolors/" + id + ".zip";
    }

    @JsonIgnore
    public String getFileDir() {
        return PathManager.getInstance().getImagesDir() + "watercolors/" + id + "/";
    }

    @JsonIgnore
    public String getFileUrl() {
        return NetworkHelper.getInstance().decode(true, "watercolors/" + id + ".zip");
    }

    @JsonIgnore
    public String getAssetZipDir() {
        return "watercolors/" + id + ".zip";
    }

    @JsonIgnore
    public Shop getShop() {
        return ConfigManager.getInstance().getShopById(5);
    }

    @JsonIgnore
    public int getShowState() {
        // These checks run in order. A free item, or a ready billing state, shows 0 before the
        // limited-free check, which shows 4.
        if (state == 0 || BillingManager.isBillingReady()) {
            return 0;
        }
        if (StatusManager.getInstance().isFreeLimitAvailable()) {
            //在限免中
            return 4;
        }
        // Every watercolor uses shop id 5, so unlocking that shop unlocks all of them.
        Shop shop = getShop();
        if (shop != null && shop.isUnlock()) {
            return 0;
        }

        // State 2 falls through and returns 2. State 3 returns 0 if the follow unlock is recorded
        // for "Watercolor_<id>", 1 if the follow flag is at least 2, and otherwise 3.
        if (state == 2) {
            //是关注ins的
        } else if (state == 3) {
            //是付费的
            if (ShopData.isFollowInsUnlockResource("Watercolor_" + id)) {
                //关注了ins
                return 0;
            } else if (StatusManager.getInstance().getFollowUsFlag() >= 2) {
                //引导过关注ins
                return 1;
            }
        }
        return state;
    }

    @JsonIgnore
    public void loadThumbnail(ImageView imageView) {
        String iconPath = "watercolors/thumbnail/" + thumbnail;
        // A thumbnail bundled in assets is preferred. Otherwise the same relative path is passed
        // to ParamCodec.decode and loaded remotely with a loading placeholder.
        if (AssetUtil.exists(imageView.getContext(), iconPath)) {
            String realPath = "file:///android_asset/" + iconPath;
            Glide.with(imageView).load(realPath)
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        } else {
            String realUrl = ParamCodec.decode(iconPath);
            RequestBuilder requestBuilder = (RequestBuilder) (GlideLoader.loadImageView(imageView, realUrl)
                    .placeholder(R.drawable.template_icon_loading_4));
            requestBuilder.transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        }
    }

    @JsonIgnore
    public boolean unZipFile() {
        boolean result = false;
        File zipFile = new File(getFileZipPath());
        if (zipFile.exists()) {
            // Extracts into the zip's parent folder. The zip is deleted on a background thread
            // whatever the unzip result was, and false is returned when no zip exists.
            result = FileUtils.unzip(zipFile.getAbsolutePath(), zipFile.getParent());
            ThreadUtil.execute(() -> {
                FileUtils.deleteFile(zipFile);
            });
        }
        return result;
    }
}
