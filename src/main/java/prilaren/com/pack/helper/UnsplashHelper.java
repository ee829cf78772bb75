/*
 * Serves photo search against the Unsplash API: builds search URLs, runs them with the shared
 * OkHttp client and parses the "results" array into UnsplashItem objects. Suggested queries come
 * from the bundled config/cfg_unsplash_query.json asset, loaded lazily into two parallel lists. Up
 * to five recent queries are kept newest first in the app-private file unsplash_recent.json.
 * Search results reach SearchCallback on the main thread through ThreadUtil.postToMain.
 */
package prilaren.com.pack.helper;

import com.prilaren.network.NetworkHelper;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilaren.utils.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.feature.unsplash.UnsplashItem;
import prilaren.com.pack.feature.unsplash.UnsplashQueryItem;
import prilaren.com.pack.net.HttpClientHolder;
import prilaren.com.pack.util.ThreadUtil;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UnsplashHelper {

    public static UnsplashHelper instance = new UnsplashHelper();

    private UnsplashHelper() {

    }

    /**
     * queryItems and queryStrings are filled together, so index i in one matches index i in the
     * other.
     */
    private List<UnsplashQueryItem> queryItems = new ArrayList<>();
    private List<String> queryStrings = new ArrayList<>();
    public List<String> recentQueries = new ArrayList<>();

    /**
     * Sent as per_page in every search URL.
     */
    private int pageSize = 24;

    public ItemCallback itemCallback;

    /**
     * Every path, including an exception while building the request, ends in one callback on the
     * main thread, with an empty list on failure, so items is never null.
     */
    public void searchAsync(String queryUrl, SearchCallback callback) {
        try {
            HttpClientHolder clientHolder = HttpClientHolder.getInstance();
            OkHttpClient client = clientHolder.getClient();
            Request req = new Request.Builder().url(queryUrl).build();
            client.newCall(req).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // Network failures report success false with an empty list.
                    ThreadUtil.postToMain(() -> callback.onSearchResult(false, new ArrayList<>()));
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    ResponseBody body = response.body();
                    if (body == null) {
                        ThreadUtil.postToMain(() -> callback.onSearchResult(false, new ArrayList<>()));
                        return;
                    }

                    try {
                        // body.string() reads the stream here on the OkHttp callback thread; only
                        // the parsing and the callback run on the main thread.
                        String str = body.string();
                        ThreadUtil.postToMain(() -> {
                            List<UnsplashItem> res = parseSearchResult(str);
                            callback.onSearchResult(true, res);
                        });
                    } catch (Exception e) {
                        ThreadUtil.postToMain(() -> callback.onSearchResult(false, new ArrayList<>()));
                    }
                }
            });
        } catch (Throwable t) {
            Log.e("UnsplashHelper", "asyncRequest: ", t);
            ThreadUtil.postToMain(() -> callback.onSearchResult(false, new ArrayList<>()));
        }

    }

    /**
     * Returns an empty list instead of throwing when the JSON is malformed or has no "results"
     * array; the parse time is logged.
     */
    public List<UnsplashItem> parseSearchResult(String str) {
        try {
            long start = System.currentTimeMillis();
            JSONObject jsonObject = JSON.parseObject(str);
            JSONArray resultArr = jsonObject.getJSONArray("results");
            List<UnsplashItem> result = new ArrayList<>(resultArr.size());
            for (int i = 0; i < resultArr.size(); i++) {
                JSONObject itemObj = resultArr.getJSONObject(i);
                UnsplashItem item = new UnsplashItem(itemObj);
                result.add(item);
            }
            long time = System.currentTimeMillis() - start;
            Log.e("UnsplashHelper", "getDataFromSearchResult: " + "time = " + time + "ms");
            return result;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * An empty list triggers loadLocalData, which refills both query lists at once.
     */
    public List<UnsplashQueryItem> getQueryItems() {
        if (queryItems == null || queryItems.size() == 0) {
            queryItems = new ArrayList<>();
            loadLocalData();
        }

        return queryItems;
    }

    public List<String> getQueryStrings() {
        if (queryStrings == null || queryStrings.size() == 0) {
            queryStrings = new ArrayList<>();
            loadLocalData();
        }

        return queryStrings;
    }

    /**
     * With query "red car" and page 2, the URL ends "&per_page=24&page=2&query=red%20car", since
     * Uri.encode escapes the space; the whole URL then passes through NetworkHelper.resolveHost.
     */
    public String buildSearchUrl(String queryString, int page) {
        return NetworkHelper.getInstance().resolveHost("https://api.unsplash.com/search/photos/?client_id=YOUR_UNSPLASH_ACCESS_KEY"
                + "&per_page=" + pageSize + "&page=" + page + "&query=" + android.net.Uri.encode(queryString));

    }


    /**
     * Synchronized, so two lazy loads cannot interleave their clear and fill steps; on an
     * exception, the lists keep whatever was added before it.
     */
    public synchronized void loadLocalData() {
        Context context = MyApplication.appContext;
        try {
            if (queryStrings == null) {
                queryStrings = new ArrayList<>();
            }

            queryStrings.clear();
            if (queryItems == null) {
                queryItems = new ArrayList<>();
            }
            queryItems.clear();
            InputStream is = context.getAssets().open("config/cfg_unsplash_query.json");
            String configString = FileUtils.readString(is);
            is.close();

            JSONArray configArr = JSON.parseArray(configString);
            for (int i = 0; i < configArr.size(); i++) {

                JSONObject config = configArr.getJSONObject(i);
                UnsplashQueryItem item = config.toJavaObject(UnsplashQueryItem.class);
                queryItems.add(item);
                // Adding the query string here keeps the two lists aligned.
                queryStrings.add(item.query);
            }
            Log.e("UnsplashHelper", "initLocalData: " + queryStrings.size() + "/" + queryItems.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void loadRecentQueries() {
        Context context = MyApplication.appContext;
        try {
            String configString;
            // try-with-resources closes the stream; a missing file throws and is swallowed,
            // leaving recentQueries as it was.
            try (InputStream is = context.openFileInput("unsplash_recent.json")) {
                configString = FileUtils.readString(is);
            }
            JSONArray configArr = JSON.parseArray(configString);

            // Entries are appended after whatever recentQueries already holds.
            for (int i = 0; i < configArr.size(); i++) {
                recentQueries.add(configArr.getString(i));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Overwrites the file with the whole list as a JSON array; errors are only logged.
     */
    public void saveRecentQueries() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < recentQueries.size(); i++) {
            jsonArray.add(recentQueries.get(i));
        }

        Context context = MyApplication.appContext;
        try {
            FileOutputStream os = context.openFileOutput("unsplash_recent.json", Context.MODE_PRIVATE);
            os.write(jsonArray.toJSONString().getBytes());
            os.close();
        } catch (Exception e) {
            Log.e("UnsplashHelper", "saveRecentData: " + e.getMessage());
        }

    }

    /**
     * Keeps the newest first, capped at five: with five stored, adding one makes six, and index 5,
     * the oldest, is removed. Duplicates are kept, and each call rewrites the file.
     */
    public void addRecentQuery(String query) {
        recentQueries.add(0, query);
        if (recentQueries.size() > 5) {
            recentQueries.remove(5);
        }
        saveRecentQueries();
    }

    public interface ItemCallback {
        void onItemSelected(UnsplashItem item, String query);
    }

    /**
     * searchAsync invokes this on the main thread.
     */
    public interface SearchCallback {
        void onSearchResult(boolean success, List<UnsplashItem> items);
    }
}
