/*
 * Describes one brush: its stamp image names, a thumbnail, lock and download state, and an
 * optional zip name for its packaged files. The zip sits under the images dir in "brush/", named
 * zipPath or, when zipPath is null, name plus ".zip". unZipFile extracts the zip beside itself and
 * deletes it in the background. getImageBitmaps then decodes the listed images from that folder
 * and caches them. getShowState applies the billing, free-limit, shop 11 and follow-unlock checks
 * in the same order as the other beans.
 */
package prilaren.com.pack.bean;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadStatus;

public class Brush {
    public int id;

    public String name;

    public String thumbnail;

    public List<String> images;

    /**
     * Cache filled by getImageBitmaps.
     */
    @JsonIgnore
    public List<Bitmap> imageBitmaps;

    public boolean isUpright;

    public int state;

    public DownloadStatus downloadState = DownloadStatus.FAIL;

    //本地化
    public LocalizedCategory localizedCategory;

    public String zipPath;

    /**
     * Copies only id, name, thumbnail, images and state. downloadState, isUpright,
     * localizedCategory and zipPath keep their defaults, and the images list is shared with the
     * source rather than copied.
     */
    public Brush(Brush brush) {
        this(brush.id, brush.name, brush.thumbnail, brush.images, brush.state);
    }

    public Brush(int id, String name, String thumbnail, List<String> images, int state) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
        this.images = images;
        this.state = state;
    }

    public Brush() {

    }

    @JsonIgnore
    public  String getAssetDir(){
        return "brushes/";
    }

    @JsonIgnore
    public String getAssetZipDir() {
        return "brush/" + name + ".zip";
    }

    @JsonIgnore
    public String getFileUrl() {
        // Without a zipPath there is no remote file, so an empty string is returned.
        if (zipPath == null){
            return "";
        }
        return ParamCodec.decode("brush/" + zipPath);
    }

    @JsonIgnore
    public String getFileDir() {
        return PathManager.getInstance().getImagesDir() + "brush/";
    }

    @JsonIgnore
    public String getFileZipPath() {
        // Falls back to name plus ".zip", the same naming rule that getAssetZipDir uses under
        // "brush/".
        if (zipPath == null){
            return PathManager.getInstance().getImagesDir() + "brush/" + name + ".zip";
        }
        return PathManager.getInstance().getImagesDir() + "brush/" + zipPath;
    }

    @JsonIgnore
    public Shop getShop() {
        return ConfigManager.getInstance().getShopById(11);
    }

    @JsonIgnore
    public String getLocalizedName() {
        return FeatureFlags.localize(localizedCategory, name);
    }

    @JsonIgnore
    public int getShowState() {
        if (state == 0 || BillingManager.isBillingReady()) {
            return 0;
        }

        if(StatusManager.getInstance().isFreeLimitAvailable()){
            return 4;
        }

        Shop shop = getShop();
        //是否被商店购买解锁
        if (shop != null && shop.isUnlock()) {
            return 0;
        }

        if (state == 1) {

        } else if (state == 2) {

        } else if (state == 3) {
            // The follow-unlock key is "Brush_" plus id, for example "Brush_5".
            if (ShopData.isFollowInsUnlockResource("Brush_" + id)){
                return 0;
            }
            if (StatusManager.getInstance().getFollowUsFlag() >= 2) {
                return 1;
            }
        }

        return state;
    }

    @JsonIgnore
    public List<Bitmap> getImageBitmaps(int width) {
        // The cache is rebuilt only while it is null or empty, so if every file fails to decode,
        // each call tries again. images must not be null.
        if (imageBitmaps == null || imageBitmaps.size() <= 0) {
            imageBitmaps = new ArrayList<>();
            for (String filePath : images) {
                String realFilePath = getFileDir() + filePath;

                Bitmap bitmap = BitmapUtil.decodeFile(realFilePath);

                // Files that fail to decode are dropped, so the result can be shorter than images
                // and its indexes may not match.
                if (bitmap != null) {
                    imageBitmaps.add(bitmap);
                }
            }
        }
        return imageBitmaps;
    }


    @JsonIgnore
    public void loadThumbnail(ImageView imageView) {
        String brush = "brushes/thumbnail/" + thumbnail;
        // The asset lookup uses "brushes/thumbnail/", but the remote path uses "brush/thumbnail/".
        if (AssetUtil.assetExists(imageView.getContext(), brush)) {
            //加载assets下图片
            String thumbnailUrl = "file:///android_asset/" + brush;
            Glide.with(imageView).load(thumbnailUrl)
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        } else {
            //加载服务器上图片
            ((RequestBuilder) GlideLoader.loadImageView(imageView, ParamCodec.decode("brush/thumbnail/" + thumbnail))
                    .placeholder(R.drawable.template_icon_loading_4))
                    .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                    .into(imageView);
        }
    }

    @JsonIgnore
    public boolean unZipFile() {
        // Returns false when no zip exists; otherwise it returns the unZip result, extracting into
        // the zip's own folder. The delete is queued after extraction whether or not it succeeded.
        File file = new File(getFileZipPath());
        boolean flag = false;
        if (file.exists()) {
            flag = FileUtils.unZip(file.getAbsolutePath(), file.getParent());
            ThreadUtil.execute(() -> FileUtils.deleteFile(file));
        }
        return flag;
    }
}
