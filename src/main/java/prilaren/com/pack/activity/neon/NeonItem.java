package prilaren.com.pack.activity.neon;

import java.io.File;
import java.util.List;

import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.util.FileUtils;

/** One neon item of config/neon.json: the pictures it is drawn from. */
public class NeonItem {
    public String name;
    public List<NeonPicItem> pics;

    public static class NeonPicItem {
        public String name;

        /** 1 when the picture is in the cache, 0 when it still has to be downloaded. */
        public int getDownloadState() {
            return new File(getSourceLocalPath()).exists() ? 1 : 0;
        }

        public String getSourceUrl() {
            return ParamCodec.decode("neon/" + name);
        }

        public String getSourceLocalPath() {
            return FileUtils.getCacheDirPath(".neon") + name;
        }
    }
}
