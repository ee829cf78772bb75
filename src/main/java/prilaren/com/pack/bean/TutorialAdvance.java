/*
 * Advanced tutorial data: a showcase file, downloadable materials and guides, each located by one
 * relative path under assets, the temp dir or a NetworkHelper URL. Download state is kept in a
 * flag left out of JSON; isDownloaded also sets it once the showcase file exists locally.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.network.NetworkHelper;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.FeatureFlags;

public class TutorialAdvance implements Serializable {
    public int id;
    public String name;

    public LocalizedCategory localizedCategory;

    public String showName;

    public Type showType;

    public List<Material> materials;

    public List<Guide> guides;

    /**
     * Left out of JSON, so it starts false after every read until setDownloaded or the file check
     * in isDownloaded sets it.
     */
    @JsonIgnore
    private boolean isDownloaded;

    @JsonIgnore
    public String getShowAsset() {
        return "file:///android_asset/tutorialsAdvance/" + showName;
    }

    @JsonIgnore
    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    @JsonIgnore
    public boolean isDownloaded() {
        // Once true, this check never clears it, so a deleted file still reads as downloaded until
        // setDownloaded(false) is called.
        if (!isDownloaded && new File(getShowPath()).exists()) {
            isDownloaded = true;
        }
        return isDownloaded;
    }

    @JsonIgnore
    public String getShowPath() {
        return PathManager.getInstance().getTempDir() + "tutorialsAdvance/" + showName;
    }

    @JsonIgnore
    public String getShowUrl() {
        // Passes true and the relative showcase path to NetworkHelper.decode.
        return NetworkHelper.getInstance().decode(true, "tutorialsAdvance/" + showName);
    }

    @JsonIgnore
    public String getLocalizedName() {
        return FeatureFlags.getLocalized(localizedCategory, name);
    }

    @JsonIgnore
    public String getLocalizedZhName() {
        // Same inputs as getLocalizedName, passed to FeatureFlags.getLocalizedZh.
        return FeatureFlags.getLocalizedZh(localizedCategory, name);
    }

    public enum Type {
        IMAGE, VIDEO
    }

    /**
     * Extra file a tutorial needs, kept under a materials subfolder apart from the guide files.
     */
    public static class Material implements Serializable {
        public String fileName;

        @JsonIgnore
        public DownloadStatus downloadState = DownloadStatus.FAIL;

        @JsonIgnore
        public String getFileUrl() {
            return NetworkHelper.getInstance().decode(true, "tutorialsAdvance/materials/" + fileName);
        }

        @JsonIgnore
        public String getFilePath() {
            return PathManager.getInstance().getTempDir() + "tutorialsAdvance/materials/" + fileName;
        }

        @JsonIgnore
        public String getFileAsset() {
            return "tutorialsAdvance/materials/" + fileName;
        }

    }

    /**
     * Unlike Tutorial.Guide, this type is TutorialAdvance.Type, and its files sit directly under
     * tutorialsAdvance/ rather than in materials.
     */
    public static class Guide implements Serializable {
        public Type type;
        public String fileName;
        public String guideName;
        public String guideTips;

        public LocalizedCategory localizedCategoryName;
        public LocalizedCategory localizedCategoryTips;

        @JsonIgnore
        public String getLocalizedName() {
            return FeatureFlags.getLocalized(localizedCategoryName, guideName);
        }

        @JsonIgnore
        public String getLocalizedTips() {
            return FeatureFlags.getLocalized(localizedCategoryTips, guideTips);
        }

        @JsonIgnore
        public String getFileUrl() {
            return NetworkHelper.getInstance().decode(true, "tutorialsAdvance/" + fileName);
        }

        @JsonIgnore
        public String getFilePath() {
            return PathManager.getInstance().getTempDir() + "tutorialsAdvance/" + fileName;
        }

        @JsonIgnore
        public String getFileAsset() {
            return "tutorialsAdvance/" + fileName;
        }

    }
}
