/*
 * Describes one film look: a bundled thumbnail and LUT image plus an overlay image read from the
 * app's images directory or fetched by URL, with a static original entry marked SUCCESS. Each path
 * getter only composes strings from the stored file names.
 */
package prilaren.com.pack.bean;

import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.network.NetworkHelper;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.download.DownloadStatus;

public class Film {

    /**
     * Uses id 0 and state 0 with null inner and overlay images; the LUT and thumbnail both point
     * at original.png.
     */
    public static Film original = new Film(0, MyApplication.appContext.getString(R.string.Normal),
            "original.png", "original.png", null, null, 0, DownloadStatus.SUCCESS);

    public int id;
    public float alphaPercent = 0.3f;
    public String title;
    public String thumbnail;
    public String lutImg;
    public String innerImg;
    public String overImg;
    public int state;
    public DownloadStatus downloadState = DownloadStatus.FAIL;

    public Film() {

    }

    public Film(int id, String title, String thumbnail, String lutImg, String innerImg,
                String overImg, int state, DownloadStatus downloadState) {
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
        this.lutImg = lutImg;
        this.innerImg = innerImg;
        this.overImg = overImg;
        this.state = state;
        this.downloadState = downloadState;
    }

    @JsonIgnore
    public String getThumbnailPath() {
        return "file:///android_asset/" + "film/thumbnail/" + thumbnail;
    }

    @JsonIgnore
    public String getLutPath() {
        return "film/lutImg/" + lutImg;
    }

    @JsonIgnore
    public String getImagePath() {
        return PathManager.getInstance().getImagesDir() + "film/" + overImg;
    }

    @JsonIgnore
    public String getImageUrl() {
        // Passes the same film/<overImg> relative path used by getImagePath to
        // NetworkHelper.decode, with its first argument true.
        return NetworkHelper.getInstance().decode(true, "film/" + overImg);
    }
}
