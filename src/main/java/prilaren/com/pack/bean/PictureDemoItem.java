/*
 * Maps a demo picture's preview name onto a FileItem whose file path is a local cache location,
 * and also builds the picture's remote URL.
 */
package prilaren.com.pack.bean;

import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.util.FileUtils;

public class PictureDemoItem extends FileItem {

    private static final String TAG = "PictureDemoItem";

    public String preview;

    public PictureDemoItem(String preview) {
        super("", preview, "");
        this.preview = preview;
        // Runs after preview is set. getLocalPath swaps "&" for "_", so "a&b.jpg" is cached as
        // "a_b.jpg" under ".pictureDemo", while getImageUrl keeps the original name.
        setFilePath(getLocalPath());
    }

    public String getImageUrl() {
        return ParamCodec.decode("pictureDemo/" + preview);
    }

    public String getLocalPath() {
        String name = preview.replace("&", "_");
        return FileUtils.getCacheDirPath(".pictureDemo") + name;
    }

    /**
     * Leaves preview null, so getLocalPath and getImageUrl need it assigned first.
     */
    public PictureDemoItem(String filePath, String fileName, String extra) {
        super(filePath, fileName, extra);
    }

}
