package com.prilaren.network;

import android.os.Build;
import android.util.Log;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.util.FeatureFlags;

/**
 * The one place that builds the app's server URLs. Remote resources are addressed by paths
 * relative to the resource server (e.g. "config/config.json"), and the fixed API addresses the
 * code names are sent to the same server. Its address is the setting (system property)
 * "app.server.url", by default a local replacement server on this machine.
 */
public class NetworkHelper {

    public static final String SERVER_URL_SETTING = "app.server.url";
    private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8089/";
    private static final NetworkHelper instance = new NetworkHelper();

    public static NetworkHelper getInstance() {
        return instance;
    }

    public String getServerUrl() {
        String url = System.getProperty(SERVER_URL_SETTING, DEFAULT_SERVER_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    /** The full URL of a resource path; a full URL is returned as it is. */
    public String decode(boolean cdn, String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) return path;
        return getServerUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    public String encode(boolean cdn, String path) {
        return decode(cdn, path);
    }

    /** A fixed address the code names (scheme and host) moved onto the configured server. */
    public String resolveHost(String url) {
        int start = url.indexOf("://");
        int pathStart = start < 0 ? -1 : url.indexOf('/', start + 3);
        return getServerUrl() + (pathStart < 0 ? "" : url.substring(pathStart + 1));
    }

    public String getUserAgent() {
        return MyApplication.appContext.getPackageName() + "/" + FeatureFlags.getVersionName()
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /** A failed request (error or HTTP code) is logged. */
    public void reportError(Throwable error, int code, String url) {
        Log.e("NetworkHelper", "request failed: " + code + " " + url, error);
    }
}
