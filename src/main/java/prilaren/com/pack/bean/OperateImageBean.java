/*
 * Keeps one edit step's images in two sets: the paths it was given, in the willDelete fields, and
 * copies made in the temp directory, in the plain fields. The constructor makes the copies through
 * saveCacheImage. clearCacheImage later deletes three of the original files while the temp copies
 * stay.
 */
package prilaren.com.pack.bean;

import com.prilaren.utils.FileUtils;

import java.io.File;

import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.BitmapUtil;

public class OperateImageBean {
    public long id;
    public String showImage;
    public String eraserHandlerImage;
    public String eraserOriginalImage;
    public String combineCropEraserReshapeImage;

    public String willDeleteShowImage;
    public String willDeleteEraserHandlerImage;
    public String willDeleteEraserOriginalImage;
    public String willDeleteCombineCropEraserReshapeImage;

    public OperateImageBean(long id, String showImage, String eraserHandlerImage, String eraserOriginalImage, String combineCropEraserReshapeImage) {
        this.id = id;
        // Originals are recorded before copying, so they are known even when saveCacheImage
        // returns null for a missing file.
        this.willDeleteShowImage = showImage;
        this.willDeleteEraserHandlerImage = eraserHandlerImage;
        this.willDeleteEraserOriginalImage = eraserOriginalImage;
        this.willDeleteCombineCropEraserReshapeImage = combineCropEraserReshapeImage;

        this.showImage = saveCacheImage(showImage);
        this.eraserHandlerImage = saveCacheImage(eraserHandlerImage);
        this.eraserOriginalImage = saveCacheImage(eraserOriginalImage);
        this.combineCropEraserReshapeImage = saveCacheImage(combineCropEraserReshapeImage);
    }

    public void clearCacheImage() {
        FileUtils.deleteFile(willDeleteCombineCropEraserReshapeImage);
        FileUtils.deleteFile(willDeleteEraserOriginalImage);
        FileUtils.deleteFile(willDeleteEraserHandlerImage);
    }

    public String saveCacheImage(String willDeleteImage) {
        String showCacheImage = null;
        // Null or empty input returns null, and so does a path with no file behind it. Otherwise
        // the result is the temp directory plus the file name, for example "abc.png" in that
        // directory.
        if (willDeleteImage != null && willDeleteImage.length() != 0) {
            File file = new File(willDeleteImage);
            if (!file.exists()) {
                return null;
            }
            String fileName = file.getName();
            showCacheImage = PathManager.getInstance().getTempDir() + fileName;
            // A temp file with the same name is reused as is and never overwritten, so two sources
            // that share a name map to one copy.
            if (!new File(showCacheImage).exists()) {
                BitmapUtil.copyFile(willDeleteImage, showCacheImage);
            }

        }
        return showCacheImage;
    }
}
