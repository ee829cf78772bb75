/*
 * Base of the undo records, holding the type, the enabled flag and the layer id, and mapping a
 * file path to a path in PathManager's temp directory, with the copy passed to ThreadUtil.execute
 * when no file exists there yet.
 */
package prilaren.com.pack.undo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.ThreadUtil;

public class UndoOperate {

    //操作类型
    public int type;
    //是否有效
    public boolean enabled;
    //哪个图层记录了这次操作
    public long layerId;

    public UndoOperate(long layerId) {
        this.layerId = layerId;
    }

    //复制文件到暂存文件夹
    public String cacheFile(String path) {
        return copyToCache(path, false);
    }

    //复制文件到暂存文件夹
    public String copyToCache(String path, boolean isTimestamp) {
        if (path == null) {
            return null;
        }

        File source = new File(path);
        if (!source.exists()) {
            return null;
        }

        String cachePath = PathManager.getInstance().getTempDir() + source.getName();
        if (isTimestamp) {
            // Replaces the file name with 17 digits: 4 for the year, then 2 each for month, day,
            // hour, minute and second, then 3 for milliseconds.
            String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Calendar.getInstance().getTime());
            cachePath = PathManager.getInstance().getTempDir() + time;
        }

        if (!new File(cachePath).exists()) {
            // cachePath is reassigned above, so the lambda needs this effectively final copy.
            String targetPath = cachePath;
            ThreadUtil.execute(() -> {
                BitmapUtil.copyFile(path, targetPath);
            });
        }

        // An existing file at cachePath is reused as is, with no copy.
        return cachePath;
    }
}
