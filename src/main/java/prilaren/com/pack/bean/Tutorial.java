/*
 * Tutorial entries with a localized name and title and a list of image or video guides. Display
 * images come from app assets. Each guide file can be addressed by its asset path, a temp-dir path
 * or a URL from NetworkHelper, all built on the same tutorials/ relative path.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.network.NetworkHelper;

import java.io.Serializable;
import java.util.List;

import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.FeatureFlags;

public class Tutorial implements Serializable {
    public int id;
    public String name;

    public LocalizedCategory localizedName;

    public String title;

    public LocalizedCategory localizedTitle;

    public String image;
    public boolean willHideFromTutorial;

    public List<Guide> guides;

    @JsonIgnore
    public String getLcName() {
        return FeatureFlags.getLocalized(localizedName, name);
    }

    @JsonIgnore
    public String getLcTitle() {
        return FeatureFlags.getLocalized(localizedTitle, title);
    }

    @JsonIgnore
    public String getImagePath() {
        return "file:///android_asset/tutorials/" + image;
    }

    public enum Type{
        IMAGE, VIDEO
    }

    /**
     * One step of a tutorial; type says whether fileName holds an image or a video.
     */
    public static class Guide implements Serializable {
        public Type type;
        public String fileName;
        public String guideName;
        public String guideTips;

        public LocalizedCategory localizedName;
        public LocalizedCategory localizedTips;

        public Guide(){

        }

        @JsonIgnore
        public String getLcName() {
            // Each localized getter pairs a LocalizedCategory with its plain-text field for
            // FeatureFlags.getLocalized.
            return FeatureFlags.getLocalized(localizedName, guideName);
        }

        @JsonIgnore
        public String getLcTips() {
            return FeatureFlags.getLocalized(localizedTips, guideTips);
        }

        @JsonIgnore
        public String getFileAsset(){
            return "tutorials/" + fileName;
        }

        @JsonIgnore
        public String getFilePath(){
            // Same tutorials/fileName under the temp dir, so the asset, local and remote forms
            // share one file name.
            return PathManager.getInstance().getTempDir() + "tutorials/" + fileName;
        }

        @JsonIgnore
        public String getFileUrl(){
            // Passes true and the relative path to NetworkHelper.decode.
            return NetworkHelper.getInstance().decode(true, "tutorials/" + fileName);
        }
    }
}
