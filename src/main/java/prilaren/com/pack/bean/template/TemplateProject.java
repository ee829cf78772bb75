/*
 * Describes one template project and manages its files under PathManager's images dir, where the
 * zip sits at templates/<name>.zip and unZipFile extracts it toward templates/<name>/. getTemplate
 * lazily parses base.json from that folder and caches it, clearing the folder and marking
 * downloadState FAIL when parsing fails. getShowState ranks the lock state of pro items, and
 * previews load from assets when present, otherwise through GlideLoader with a ParamCodec-decoded
 * path.
 */
package prilaren.com.pack.bean.template;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.JsonUtil;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.account.LimitProManager;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.util.AssetUtil;

public class TemplateProject implements Serializable {
    public boolean isLayerEmpty;

    public String name;
    public String preview;
    public boolean pro;
    public int minVerCodeCN;
    public int minVerCode;
    public int minVerCodeHW;
    public Template template;
    /**
     * Stays FAIL until a status is assigned; getTemplate sets it back to FAIL when base.json
     * cannot be read.
     */
    public DownloadStatus downloadState = DownloadStatus.FAIL;
    public boolean haveSendShowAnalysis;
    public int byteCount;
    public List<String> fontNames;

    public TemplateProject() {
    }

    // universal copy constructor
    public TemplateProject(TemplateProject template) {
        this.isLayerEmpty = template.isLayerEmpty;
        this.name = template.name;
        this.preview = template.preview;
        this.pro = template.pro;
        this.minVerCode = template.minVerCode;
        this.minVerCodeCN = template.minVerCodeCN;
        this.minVerCodeHW = template.minVerCodeHW;
        this.template = template.template;
        this.downloadState = template.downloadState;
    }

    public TemplateProject(boolean isLayerEmpty, String name, String imagePreview, boolean proVersion,
                           int minVerCode, int minVerCodeCN, int minVerCodeHW,
                           Template template, DownloadStatus status) {
        super();
        this.isLayerEmpty = isLayerEmpty;
        this.name = name;
        this.preview = imagePreview;
        this.pro = proVersion;
        this.minVerCodeCN = minVerCodeCN;
        this.minVerCode = minVerCode;
        this.minVerCodeHW = minVerCodeHW;
        this.template = template;
        this.downloadState = status;
    }

    @JsonIgnore
    public String getAssetZipDir() {
        // Asset-relative path, unlike getFileZipPath which lies under the images dir; name ab
        // gives templates/ab.zip.
        return "templates/" + this.name + ".zip";
    }

    @JsonIgnore
    public String getFileDir() {
        // Ends with a slash, so file names such as base.json can be appended directly.
        return PathManager.getInstance().getImagesDir() + getFileDirName() + "/";
    }

    @JsonIgnore
    public String getFileDirName() {
        return "templates/" + this.name;
    }

    @JsonIgnore
    public String getFileUrl() {
        String zipFile = "templates/project/" + this.name + ".zip";
        return ParamCodec.decode(zipFile);
    }

    @JsonIgnore
    public String getFileZipPath() {
        return PathManager.getInstance().getImagesDir() + "templates/" + this.name + ".zip";
    }

    @JsonIgnore
    public int getShowState() {
        // Non-pro items always return 0; pro items, while billing is not ready, return 5 inside a
        // limited-pro window for this name, else 4 with the free limit, else 1.
        if (this.pro && !BillingManager.isBillingReady()) { // 需要付费且未解锁
            if (LimitProManager.getInstance().isWithinLimitProTime("Template", this.name)) {
                return 5;
            }
            if (StatusManager.getInstance().isFreeLimitAvailable()) {
                return 4;
            }
            return 1;
        }
        return 0;
    }

    /**
     * 根据 bean 获取模板详情
     */
    @JsonIgnore
    public Template getTemplate() {
        // Loaded only while template is null; a failure leaves it null, so each later call tries
        // again, and callers must handle a null result.
        if (this.template == null) {
            try {
                Template template = JsonUtil.readValue(FileUtils.readFileText(getFileDir() + "base.json"), Template.class);
                this.template = template;
            } catch (Throwable e) {
                e.printStackTrace();
                // Any Throwable deletes the whole project folder, not just base.json.
                FileUtils.deletePath(getFileDir());
                downloadState = DownloadStatus.FAIL;
                return null;
            }
        }
        return this.template;
    }

    //===template thumbnail===start ===========================
    @JsonIgnore
    public RequestBuilder<Drawable> loadThumbnailRequest(ImageView thumb) {
        // Returns an unstarted request; the caller must call into() on it.
        String zipCover = "templates/preview/" + this.preview;
        if (AssetUtil.assetExists(thumb.getContext(), zipCover)) {
            String url = "file:///android_asset/" + zipCover;
           return Glide.with(thumb)
                    .load(url);
        } else {
            String coverUrl = ParamCodec.decode(zipCover);
            return GlideLoader.loadImageView(thumb, coverUrl);
        }
    }

    @JsonIgnore
    public RequestBuilder<Bitmap> loadThumbnailRequestAsBitmap(ImageView thumb) {
        String zipCover = "templates/preview/" + this.preview;
        if (AssetUtil.assetExists(thumb.getContext(), zipCover)) {
            String url = "file:///android_asset/" + zipCover;

            return Glide.with(thumb)
                    .asBitmap()
                    .load(url);
        } else {
            String coverUrl = ParamCodec.decode(zipCover);
            // Unlike the Drawable variant, builds the request here with
            // GlideLoader.createHeaderUrl and logs failures through GlideLoader.createErrorLogger.
            return Glide.with(thumb)
                    .asBitmap()
                    .load(GlideLoader.createHeaderUrl(coverUrl))
                    .addListener(GlideLoader.createErrorLogger(coverUrl));
        }
    }
    //===template thumbnail===end ===========================

    @JsonIgnore
    public boolean unZipFile() {
        File file = new File(getFileZipPath());
        // The default target is the zip's own folder, images/templates, with no trailing slash.
        String unZipFolder = file.getParent();

        try (ZipFile zipFile = new ZipFile(file)) {
            // Only the first entry decides the target: a file at the archive root such as
            // base.json sends output to templates/<name>, while a first entry like ab/base.json or
            // a directory keeps the parent; an empty zip throws NoSuchElementException, caught
            // below, keeping the parent.
            ZipEntry entry = zipFile.entries().nextElement();
            if (!entry.isDirectory()) {
                File root = new File(entry.getName());
                if (root.getParent() == null) {
                    unZipFolder += "/" + name;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean unZipRet = false;
        if (file.exists()) {
            // The zip is deleted on another thread whether or not unzipping succeeded; the method
            // returns false when the zip is missing.
            unZipRet = FileUtils.unZip(file.getAbsolutePath(), unZipFolder);
            // 解压完 删除压缩包
            ThreadUtil.execute(() -> FileUtils.deleteFile(file));
        }
        return unZipRet;
    }

}
