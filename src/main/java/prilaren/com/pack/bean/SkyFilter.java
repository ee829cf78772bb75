/*
 * Describes one sky filter: its display data, a paid-state code, and a downloaded zip whose
 * filter.json lists its operations. The zip comes from an asset or a decoded URL, is unzipped into
 * a folder under the images dir, and getOps parses it once and caches it. Id 0 is the built-in
 * original, which has no ops and needs no segmentation-model download. getShowState combines state
 * with billing, the free limit, shop unlock and follow status to choose a ShowState value.
 */
package prilaren.com.pack.bean;

import com.alibaba.fastjson.JSON;

import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.bean.shop.ShopData;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.video.gpuimage.GpuFilter;
import prilaren.com.pack.account.StatusManager;

/**
 * 天空滤镜数据结构
 */
public class SkyFilter {
    public int id;
    public String title;
    public String name;
    public String thumbnail;
    public int state;
    @JsonIgnore
    public GpuFilter filter;

    /**
     * Starts as FAIL until something marks the download as done.
     */
    public DownloadStatus downloadState = DownloadStatus.FAIL;

    /**
     * Filled lazily by getOps, or deep-copied by the copy constructor.
     */
    private List<FilterOpConfig> ops;

    public SkyFilter() {
    }

    public SkyFilter(SkyFilter copy) {
        this(copy.id, copy.name, copy.title, copy.thumbnail, copy.state, copy.ops, copy.downloadState);
    }

    public SkyFilter(int id, String name, String title, String thumbnail, int state, List<FilterOpConfig> ops, DownloadStatus ds) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.thumbnail = thumbnail;
        this.state = state;
        // Each op is rebuilt through FilterOpConfig's copy constructor, so two filters never share
        // op objects; a null list stays null.
        if (ops != null) {
            this.ops = new ArrayList<>();
            for (FilterOpConfig op : ops) {
                this.ops.add(new FilterOpConfig(op));
            }
        }
        this.downloadState = ds;
    }

    @JsonIgnore
    public static String getSegSkyParamBinAsset() {
        return "skyFilter/bin/seg_sky.param.bin";
    }

    @JsonIgnore
    public static String getSegSkyBinUrl() {
        return ParamCodec.decode("skyFilter/bin/seg_sky.bin");
    }

    @JsonIgnore
    public static String getSegSkyBinPath() {
        return PathManager.getInstance().getImagesDir() + "skyFilter/bin/seg_sky.bin";
    }

    public List<FilterOpConfig> getOps() {
        // The original filter has no operations.
        if (id == 0) return null;

        // Read once from the unzipped folder. If reading or parsing fails, the folder is deleted
        // and the filter is marked FAIL, so it reads as not downloaded.
        if (ops == null) {
            try {
                String content = FileUtils.readFile(getFileDir() + "filter.json");
                ops = JSON.parseArray(content, FilterOpConfig.class);
            } catch (Throwable e) {
                e.printStackTrace();
                FileUtils.deleteDirectory(getFileDir());
                downloadState = DownloadStatus.FAIL;
                return null;
            }
        }
        return ops;
    }

    public void destroy() {
        if (filter != null) {
            // Setting the field to null makes a second destroy call do nothing.
            filter.destroy();
            filter = null;
        }
    }

    @JsonIgnore
    public boolean isDownloadedSegSkyBin() {
        // Id 0 always counts as ready; other ids need the model file under the images dir.
        return id == 0 || new File(getSegSkyBinPath()).exists();
    }

    @JsonIgnore
    public String getThumbnail() {
        return "file:///android_asset/skyFilter/thumbnail/" + thumbnail;
    }

    @JsonIgnore
    public String getFileZipPath() {
        return PathManager.getInstance().getImagesDir() + "skyFilter/" + name + ".zip";
    }

    @JsonIgnore
    public String getAssetZipDir() {
        return "skyFilter/" + name + ".zip";
    }

    @JsonIgnore
    public String getFileUrl() {
        return ParamCodec.decode("skyFilter/" + name + ".zip");
    }

    @JsonIgnore
    public String getFileDir() {
        return PathManager.getInstance().getImagesDir() + "skyFilter/" + name + "/";
    }

    @JsonIgnore
    public boolean unZipFile() {
        File file = new File(getFileZipPath());
        boolean suc = false;
        if (file.exists()) {
            // Extracts next to the zip, into the directory that also holds the name/ folder read
            // by getFileDir. Returns false when the zip is missing.
            suc = FileUtils.unzip(file.getAbsolutePath(), file.getParent());
            // The zip is deleted on a background thread even when extraction failed.
            ThreadUtil.execute(() -> FileUtils.deleteFile(file));
        }
        return suc;
    }

    /**
     * Built-in no-op entry: id 0, state 0, already marked SUCCESS, with a title from string
     * resources.
     */
    public static final SkyFilter original = new SkyFilter(0, "Normal", MyApplication.appContext.getString(R.string.Normal), "original.png", 0, null, DownloadStatus.SUCCESS);

    @JsonIgnore
    public Shop getShop() {
        // Every sky filter uses the same shop, looked up by a fixed id.
        return ConfigManager.getInstance().getShopById(6);
    }

    @JsonIgnore
    public int getShowState() {
        // Order matters: state 0 or billing ready gives Free, then an available free limit gives
        // FreeLimit, then an unlocked shop gives Free.
        if (state == 0 || BillingManager.isBillingReady()) {
            return ShowState.Free;
        }
        if (StatusManager.getInstance().isFreeLimitAvailable()){
            return ShowState.FreeLimit;
        }
        Shop shop = getShop();
        if (shop != null && shop.isUnlock()){
            return ShowState.Free;
        }
        switch (state){
            case 2:
                break;
            case 3:
                // For state 3, a resource unlocked through ShopData gives Free and a follow flag
                // of 2 or more gives Pro. Otherwise the raw state is returned; for example, flag 1
                // with nothing unlocked yields 3, UnlockByFollowIns.
                if (ShopData.isFollowInsUnlockResource("SkyFilter_" + id)){
                    return ShowState.Free;
                }
                int followUsFlag = StatusManager.getInstance().getFollowUsFlag();
                if (followUsFlag >= 2) {
                    return ShowState.Pro;
                }
                break;
        }
        return state;
    }
}
