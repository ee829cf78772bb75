/*
 * Builds app storage paths and timestamped temp file names, and holds small I/O helpers for memory
 * info, stream reading and saving bitmaps. The directory helpers create the directory they return.
 * Each directory path they return ends with a separator, so callers append a file name directly.
 * getCacheDirPath uses a channel-named folder in shared external storage unless AppHelper reports
 * a fresh install. In that case it uses app-specific storage.
 */
package prilaren.com.pack.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.helper.AppHelper;

/**
 * 文件工具类 文件和文件夹命名逻辑请不要随意变更
 */
public class FileUtils {

    public static String getBrandName() {
        // Channels 1 and 2 get their own folder names, and any other value falls back to the
        // default name.
        if (FeatureFlags.getChannel() == 1) {
            return "PicsKitCN";
        }
        if (FeatureFlags.getChannel() == 2) {
            return "PicsKitHuawei";
        }
        return "PhoTool";
    }

    /**
     * 本地SD卡的品牌缓存文件夹
     *
     * @return /mnt/sdcard/PhoTool/
     */
    private static String getBrandStorageDir() {
        // mkdir creates only this one level under the external storage root. Its result is
        // ignored, so the path is returned even if creation failed.
        String path = Environment.getExternalStorageDirectory().getPath() + "/" + getFolderName() + "/";
        File localBrandStorageDir = new File(path);
        if (!localBrandStorageDir.exists()) {
            localBrandStorageDir.mkdir();
        }
        return path;
    }

    /**
     * 获取SD卡中的某一子目录 亦可完成对其的创建
     *
     * @param dirName 子文件夹名称 应有前缀和后缀无
     * @return /mnt/sdcard/PhoTool/dirName/
     */
    public static String getCacheDirPath(String dirName) {
        String middlePath = "";
        // Existing installs keep using the shared brand folder, for example
        // <external>/<brand>/.temp/. Fresh installs use a fixed subfolder of the app's external
        // files dir. If that dir is unavailable and returns null, they use the internal files dir
        // instead.
        if (!AppHelper.instance.isFreshInstall()) {
            middlePath = getBrandStorageDir() + dirName + File.separator;
        } else {
            File externalFilesDir = MyApplication.appContext.getExternalFilesDir("PicsKit");
            if (externalFilesDir != null) {
                middlePath = externalFilesDir.getAbsolutePath() + File.separator + dirName + File.separator;
            }else {
                middlePath = MyApplication.appContext.getFilesDir().getAbsolutePath()+File.separator+"PicsKit"+File.separator+dirName+File.separator;
            }
        }
        File dir = new File(middlePath);
        if (!dir.exists()) {
            // mkdirs also creates missing parents. A failure is not checked.
            dir.mkdirs();
        }
        return middlePath;
    }

    /**
     * 缓存目录中以时间戳命名的临时文件路径
     *
     * @return /mnt/sdcard/PhoTool/.temp/20191102184753475
     */
    public static String getTempFilePath() {
        // The name has millisecond resolution, so two calls in the same millisecond return the
        // same path.
        return getCacheDirPath(".temp") + getTimestamp();
    }

    /**
     * yyyyMMddHHmmssSSS
     *
     * @return 20191102184753475
     */
    public static String getTimestamp() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII on any device locale.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        return (sdf.format(Calendar.getInstance().getTime()));
    }

    /**
     * 格式化时间戳
     *
     * @param format 如: yyyyMMddHHmmssSSS 等
     */
    public static String formatTimestamp(String format) {
        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return (sdf.format(Calendar.getInstance().getTime()));
    }

    public static String getFolderName() {
        return getBrandName();
    }

    /**
     * Scans /proc/meminfo for the first line containing param and divides its kB value by 1024.
     * For example, "MemTotal:  3926528 kB" gives 3926528 / 1024 = 3834 MB. The method returns -1
     * when no line matches or the read fails.
     */
    public static long getMemInfoMb(Context context, String param) {
        FileReader fReader = null;
        String result = null;

        try {
            fReader = new FileReader("/proc/meminfo");
            BufferedReader in = new BufferedReader(fReader, 4096);

            while ((result = in.readLine()) != null) {
                if (result.contains(param)) {
                    break;
                }
            }
            in.close();
            if (result == null) {
                return -1;
            }
            // Splitting on runs of whitespace leaves the number at index 1, after the "Name:"
            // field.
            String[] splits = result.split("\\s+");

            return Long.valueOf(splits[1]) / 1024;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Error e) {
        }
        return -1;
    }


    public static String getExternalFilesDirPath(String dirName) {
        File externalFilesDir = MyApplication.appContext.getExternalFilesDir(dirName);
        // Without external storage it uses the internal files dir plus dirName. A null dirName
        // gives the root of whichever dir is chosen.
        String dirPath = (externalFilesDir != null ? externalFilesDir.getAbsolutePath()
                : MyApplication.appContext.getFilesDir().getAbsolutePath() + (dirName != null ? File.separator + dirName : "")) + File.separator;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }


    /**
     * Lines are joined without their line breaks, so "a\nb" becomes "ab". Any exception is
     * swallowed and whatever was read so far is returned.
     */
    public static String readStreamToString(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
        } catch (Exception e) {
        }
        return stringBuilder.toString();

    }

    /**
     * @return /mnt/sdcard/PhoTool/.temp/20191102-184753-475
     */
    public static String getTempFileNameWithTime(){
        return getCacheDirPath(".temp") + formatTimestamp("yyyyMMdd-HHmmss-SSS");
    }

    public static boolean saveBitmapAsPng(Bitmap bitmap,String dstPath) {
        return saveBitmap(bitmap,dstPath, Bitmap.CompressFormat.PNG);
    }

    /**
     * @return 是否成功
     */
    public static boolean saveBitmap(Bitmap bitmap, String dstPath, Bitmap.CompressFormat format) {
        File file = new File(dstPath);
        try (FileOutputStream fileOutputStream = new FileOutputStream(com.prilaren.utils.FileUtils.ensureFile(file))) {
            // Marks the bitmap as having alpha. Below API 29 it also writes with premultiplication
            // turned off, and the finally block restores the caller's original flag even if
            // compress throws.
            bitmap.setHasAlpha(true);
            boolean alpha= bitmap.isPremultiplied();
            if (Build.VERSION.SDK_INT < 29) {
                bitmap.setPremultiplied(false);
            }
            boolean saved;
            try {
                saved = bitmap.compress(format, 100, fileOutputStream);
            } finally {
                bitmap.setPremultiplied(alpha);
            }
            fileOutputStream.flush();
            return saved;
        } catch (Exception e) {
            Log.e("写图片出错", e.getMessage());
            return false;
        }
    }
}
