/*
 * Opens bundled assets through the application context in MyApplication.appContext, which must be
 * set before any instance method runs. resolve and its two aliases throw IOException for a missing
 * asset; openAsset and its three aliases turn that into null, which readAssetString passes on to
 * the shared file reader. assetExists instead uses a context from the caller and reports whether
 * the asset opens.
 */
package prilaren.com.pack.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import prilaren.com.pack.MyApplication;

/** Bundled assets: open, read, copy, and check that one exists. */
public class AssetUtil {

    /**
     * All three constants name the same single instance, so any of them may be used.
     */
    public static final AssetUtil INSTANCE = new AssetUtil();
    public static final AssetUtil instance = INSTANCE;
    public static final AssetUtil ConfigFiles = INSTANCE;

    /** The asset's stream; IOException when it is missing. */
    public InputStream resolve(String path) throws IOException {
        return MyApplication.appContext.getAssets().open(path);
    }

    public InputStream getFile(String path) throws IOException { return resolve(path); }

    public InputStream resolveConfigPath(String path) throws IOException { return resolve(path); }

    /** The asset's stream, or null when it is missing. */
    public InputStream openAsset(String path) {
        try {
            return resolve(path);
        } catch (IOException e) {
            // The exception is dropped, so a missing asset and any other read failure look the
            // same to callers.
            return null;
        }
    }

    public InputStream open(String path) { return openAsset(path); }

    public InputStream openStream(String path) { return openAsset(path); }

    public InputStream openInputStream(String path) { return openAsset(path); }

    public String readAssetString(String path) {
        return com.prilaren.utils.FileUtils.readString(openAsset(path));
    }

    /** Copies the asset to destPath (parent folders created); false when it is missing. */
    public boolean copyAsset(String asset, String destPath) {
        return com.prilaren.utils.FileUtils.copyAssetFile(MyApplication.appContext, asset, destPath);
    }

    public static boolean assetExists(Context context, String path) {
        if (path == null) return false;
        try {
            // Opening is the existence test; the stream is closed at once without reading
            // anything.
            context.getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean exists(Context context, String path) { return assetExists(context, path); }

    public static boolean isAssetExists(Context context, String path) { return assetExists(context, path); }

    public static boolean hasAsset(Context context, String path) { return assetExists(context, path); }
}
