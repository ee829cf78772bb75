/*
 * Reads files from the app's assets: bitmaps and text through a caller-supplied Context, an
 * existence probe through MyApplication.appContext, and shader text through EncryptShaderUtil.
 * Each reader opens a stream from the AssetManager and closes it in a finally block through
 * closeQuietly. Failures become a null bitmap, an empty string or false instead of an exception.
 */
package prilaren.com.pack.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.prilaren.utils.EncryptShaderUtil;

import java.io.InputStream;

import prilaren.com.pack.MyApplication;

public class AssetUtil2 {

    /**
     * Returns null when the asset cannot be opened, and BitmapFactory.decodeStream itself yields
     * null for data it cannot decode.
     */
    public static Bitmap loadBitmapFromAsset(Context context, String assetPath) {
        Bitmap bitmap;
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;

        try {
            inputStream = assetManager.open(assetPath);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            bitmap = null;
        } finally {
            closeQuietly(inputStream);
        }

        return bitmap;
    }

    /**
     * The whole asset is read into one buffer and decoded with the platform default charset; on
     * any exception the error is logged and an empty string, not null, is returned.
     */
    public static String readStringFromAsset(Context context, String filePathInAsset) {
        String fileContent = "";
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(filePathInAsset);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            fileContent = new String(buffer);
        } catch (Exception e) {
            Log.e("FileUtil", "getStringFromAsset: " + e.getMessage());
        } finally {
            closeQuietly(inputStream);
        }
        return fileContent;
    }

    /**
     * Returns false for an empty name or a null path without touching the assets.
     */
    public static boolean assetExists(String name, String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(name) && path != null) {
            // 前面处理：
            // 1.如果path == "/"（仅是/），则变为""，表示assets根目录
            // 2.如果path == ""（空），表示assets根目录
            // 3.如果path长度为1，但不是/，则认为是目录，末尾加上"/"
            // 4.如果path长度大于1，但不是以/结尾，则末尾加上"/"
            if (path.length() == 1 && path.equals("/")) {
                path = "";
            } else if (path.length() == 1) {
                path += "/";
            } else if (path.length() > 1 && !path.endsWith("/")) {
                path += "/";
            }
            // Examples with name "a.png": path "/" or "" gives "a.png", "x" gives "x/a.png", "img"
            // gives "img/a.png", and "img/" stays "img/a.png".
            String spliceStr = path + name;

            try {
                // MyApplication.appContext must be set before the first call; the stream is closed
                // at once because only the success of open matters.
                Context appContext = MyApplication.appContext;
                appContext.getAssets().open(spliceStr).close();
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static String readShaderFromAsset(String filePathInAsset) {
        return EncryptShaderUtil.instance.getShaderStringFromAsset(filePathInAsset);
    }

    /**
     * Close errors are swallowed so they cannot replace the result the caller has already
     * computed.
     */
    private static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
    }
}
