/*
 * Describes one music track: its display data, a free flag, a start time and total duration behind
 * getters and setters, and a file name. The file name is used to build the asset, CDN-relative,
 * thumbnail and local paths. supportExt is a shared static set of nine lowercase file extensions,
 * filled once when the class loads.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashSet;
import java.util.Set;

import prilaren.com.pack.manager.PathManager;

public class Music {
    public int id;
    public String thumbnail;
    public String musicName;
    public String fileName;
    public boolean free;
    private long beginTime;
    private long totalDuration;

    /**
     * Public and mutable, so any caller can add or remove entries, and the change is seen by every
     * user of the class.
     */
    public static Set<String> supportExt = new HashSet<>();

    static {
        supportExt.add("mp3");
        supportExt.add("m4a");
        supportExt.add("ogg");
        supportExt.add("flac");
        supportExt.add("ape");
        supportExt.add("wma");
        supportExt.add("mid");
        supportExt.add("vqf");
        supportExt.add("aac");
    }

    public Music() {
    }

    @JsonIgnore
    public String getMusicAssetPath() {
        return "music/" + fileName;
    }

    @JsonIgnore
    public String getCdnFilePath() {
        return "purchase/sound_cc/" + fileName;
    }

    @JsonIgnore
    public String getImgPath() {
        return "file:///android_asset/music/" + thumbnail;
    }

    @JsonIgnore
    public String getMusicPath() {
        // An id of -1 makes fileName the whole path. Otherwise it is joined to the musics
        // directory, so id 5 with "a.mp3" gives that directory plus "a.mp3".
        return (id == -1) ? fileName : PathManager.getInstance().getMusicsDir() + fileName;
    }

    public Music(int id, String thumbnail, String musicName, String fileName, boolean free) {
        this.id = id;
        this.thumbnail = thumbnail;
        this.musicName = musicName;
        this.fileName = fileName;
        this.free = free;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }
}
