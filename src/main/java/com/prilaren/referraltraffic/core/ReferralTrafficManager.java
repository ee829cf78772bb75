/*
 * Loads the popup configuration (RTPopConfig) from a JSON file, preferring a downloaded copy in
 * the app's files directory and falling back to the bundled asset at the same relative path. init
 * must run first, because loadConfig and fetchConfig both read the static context it sets.
 * getConfig loads lazily on first use, and fetchConfig downloads a fresh copy to the same path
 * through FileDownloader and reloads it on success. getLanguageTag supplies the locale key that
 * callers use to pick localized text.
 */
package com.prilaren.referraltraffic.core;

import android.content.Context;
import android.os.Build;

import com.prilaren.network.NetworkHelper;
import com.prilaren.referraltraffic.core.download.DownloadStatus;
import com.prilaren.referraltraffic.core.download.FileDownloader;
import com.prilaren.referraltraffic.core.io.JsonParser;
import com.prilaren.referraltraffic.core.io.TextFileReader;
import com.prilaren.referraltraffic.model.RTPopConfig;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

public class ReferralTrafficManager {

    private static ReferralTrafficManager instance = new ReferralTrafficManager();

    private ReferralTrafficManager() {
    }

    public static ReferralTrafficManager getInstance() {
        return instance;
    }

    public volatile static Context context;
    /**
     * init sets this to channel and version joined by an underscore, e.g. init(ctx, "gp", "1.2")
     * gives "gp_1.2".
     */
    private String channelId = "unknown";
    private RTPopConfig config;

    /**
     * Synchronized so a reload from the download callback thread and a lazy load from getConfig do
     * not run at once. A read error keeps the previous config, but a parse error stores null,
     * because JsonParser returns null, and the next getConfig then retries.
     */
    private synchronized void loadConfig() {
        try {
            String configPath = context.getFilesDir().getPath() + File.separator + "referral_traffic/referral_traffic_unipixel.json";
            String content = null;
            // A downloaded copy, once present, always takes precedence over the asset.
            if (new File(configPath).exists()) {
                content = TextFileReader.readFile(configPath);
            } else {
                InputStream stream = context.getAssets().open("referral_traffic/referral_traffic_unipixel.json");
                content = TextFileReader.readStream(stream);
                stream.close();
            }
            config = JsonParser.parse(content, RTPopConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 21 and above this returns the full tag, e.g. "zh-CN"; below that only the language,
     * e.g. "zh".
     */
    public String getLanguageTag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Locale.getDefault().toLanguageTag();
        }
        return Locale.getDefault().getLanguage();
    }

    public void init(Context appContext, String channel, String version) {
        context = appContext;
        channelId = channel + "_" + version;
    }

    public RTPopConfig getConfig() {
        // Can still return null when loading or parsing fails.
        if (config == null) {
            loadConfig();
        }
        return config;
    }

    public void fetchConfig(ConfigUpdateListener listener) {

        // The same string serves as both the download key and the URL, so a repeat call while a
        // download is running returns without any callback.
        String configUrl = NetworkHelper.getInstance().decode(true, "referral_traffic/referral_traffic_unipixel.json");

        String configPath = context.getFilesDir().getPath() + File.separator + "referral_traffic/referral_traffic_unipixel.json";
        FileDownloader.getInstance().download(configUrl, configUrl, configPath, new FileDownloader.DownloadProgressListener() {
            @Override
            public void onProgress(String versionCode, long progress, long max, DownloadStatus status) {
                // In-progress (ING) updates are ignored. The listener hears of success before
                // loadConfig runs, so the config is not yet reloaded when onFetched(true) is
                // called.
                if (status == DownloadStatus.SUCCESS) {
                    listener.onFetched(true);
                    loadConfig();
                } else if (status == DownloadStatus.FAIL) {
                    listener.onFetched(false);
                }
            }
        });
    }

    public interface ConfigUpdateListener {
        void onFetched(boolean isSuccess);
    }

}
