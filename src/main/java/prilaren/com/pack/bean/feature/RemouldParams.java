/*
 * Names three extra images for a remould step: a source clip, a lookup image and a dripping mask.
 * Each one has a local path under the images directory at "templates/extra/<kind>/" and a remote
 * form made by passing the same relative path to ParamCodec.decode, so the local file and the
 * remote file share a name.
 */
package prilaren.com.pack.bean.feature;

import java.io.File;
import java.io.Serializable;

import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.manager.PathManager;

public class RemouldParams implements Serializable {
    public float ratio;
    public int pos;

    public float r;
    public float g;
    public float b;
    public boolean aspectFill;

    public boolean asSource;

    public String sourceImgName;
    public String lookupImgName;
    public String drippingMask;

    /**
     * Creates the clip directory before returning the path whenever it is missing, so callers can
     * write to the file at once. The other two local-path getters do the same for their own
     * folders. The name is concatenated as is, so a null name becomes the text "null".
     */
    public String getSourceImgLocalPath() {
        String dir = PathManager.getInstance().getImagesDir() + "templates/extra/clip/";
        File localDir = new File(dir);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        return dir + sourceImgName;
    }

    public String getSourceImgUrl() {
        return ParamCodec.decode("templates/extra/clip/" + sourceImgName);
    }

    public String getLookupImgLocalPath() {
        String dir = PathManager.getInstance().getImagesDir() + "templates/extra/lookup/";
        File localDir = new File(dir);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        return dir + lookupImgName;
    }

    public String getLookupImgUrl() {
        return ParamCodec.decode("templates/extra/lookup/" + lookupImgName);
    }

    public String getDrippingMaskLocalPath() {
        String dir = PathManager.getInstance().getImagesDir() + "templates/extra/dripping/";
        File localDir = new File(dir);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        return dir + drippingMask;
    }

    public String getDrippingMaskUrl() {
        return ParamCodec.decode("templates/extra/dripping/" + drippingMask);
    }
}
