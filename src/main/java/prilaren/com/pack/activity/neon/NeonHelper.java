/*
 * Loads neon effect groups from a bundled JSON config and downloads the images an item needs. A
 * lazily created singleton holds the parsed groups: getGroups loads them on first use, and
 * loadConfig can reload them in place. The static download methods do not use the singleton.
 * downloadPics runs on a background thread and fetches one image at a time through downloadPic,
 * turning per-image progress into progress over the whole item and reporting a single result.
 */
package prilaren.com.pack.activity.neon;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;

import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.download.ProgressListener;

public class NeonHelper {

    /**
     * Volatile is required for the double-checked locking in getInstance, so other threads see a
     * fully constructed instance.
     */
    private static volatile NeonHelper instance;
    /**
     * Null until the first load; once loadConfig runs it stays non-null even if parsing failed, so
     * getGroups does not retry.
     */
    private List<NeonGroup> groups;

    private NeonHelper() {
    }

    /**
     * 依次下载所有图片, 任意一张失败即停止。
     */
    public static void downloadPics(NeonItem item, ProgressListener listener) {
        // On this path listener is called on the calling thread.
        if (item == null || item.pics == null || item.pics.size() == 0) {
            if (listener != null) listener.onCompleted(true);
            return;
        }

        // The loop runs on a worker thread and starts each image download as a separate task while
        // it blocks on a latch, so images are fetched strictly one after another.
        ThreadUtil.execute(() -> {
            // A one-element array lets the listener set the flag, because lambdas and anonymous
            // classes can only capture effectively final locals.
            Boolean[] failed = new Boolean[1];
            failed[0] = false;
            // Each image owns an equal slice of overall progress: with 4 images, index 2 at 0.5
            // reports 0.5 * 0.25 + 2 * 0.25 = 0.625.
            float subSize = 1.0f / item.pics.size();
            for (int i = 0; i < item.pics.size(); i++) {
                CountDownLatch latch = new CountDownLatch(1);
                final int index = i;
                ThreadUtil.execute(() -> {
                    downloadPic(item.pics.get(index), new ProgressListener() {
                        @Override
                        public void onProgress(float percentage) {
                            if (listener != null) {
                                listener.onProgress(percentage * subSize + index * subSize);
                            }
                        }

                        @Override
                        public void onCompleted(boolean isSuccess) {
                            if (isSuccess) {
                                latch.countDown();
                            } else {
                                // The flag is set before countDown, so the waiting loop sees the
                                // failure once await returns.
                                failed[0] = true;
                                latch.countDown();
                            }
                        }
                    });
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (failed[0]) {
                    break;
                }
            }
            // The final result is delivered on the worker thread, not on the caller's thread.
            if (failed[0]) {
                if (listener != null) listener.onCompleted(false);
                return;
            }
            if (listener != null) listener.onCompleted(true);
        });
    }

    public static NeonHelper getInstance() {
        // The second check inside the lock stops two threads that both saw null from each creating
        // an instance.
        if (instance == null) {
            synchronized (NeonHelper.class) {
                if (instance == null) {
                    instance = new NeonHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 下载一张图片在本地缓存路径。
     */
    public static void downloadPic(NeonItem.NeonPicItem neonPicItem, ProgressListener listener) {
        // Only items whose download state is 0 are fetched; any other state, or a null item,
        // completes at once as success. The listener is called without a null check, so it must be
        // non-null.
        if (neonPicItem != null && neonPicItem.getDownloadState() == 0) {
            DownloadManager.getInstance().download(neonPicItem.name, neonPicItem.getSourceUrl(), neonPicItem.getSourceLocalPath(), new DownloadManager.DownloadListener() {
                @Override
                public void onProgress(String path, long current, long total, DownloadStatus status) {
                    switch (status){
                        case ING:
                            // Progress is a fraction of the total bytes, for example 512 of 2048
                            // gives 0.25; statuses other than these three are ignored.
                            listener.onProgress((float)current/total);
                            break;
                        case SUCCESS:
                            listener.onCompleted(true);
                            break;
                        case FAIL:
                            listener.onCompleted(false);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            listener.onCompleted(true);
        }
    }

    public List<NeonGroup> getGroups() {
        // The null check here is unsynchronized, but loadConfig is synchronized, so concurrent
        // first calls reload one after another.
        if (groups == null) loadConfig();
        return groups;
    }

    public synchronized void loadConfig() {
        try {
            if (groups == null) {
                groups = new ArrayList<>();
            }
            // Reloading clears the same list instance, so callers already holding it from
            // getGroups see the new contents.
            groups.clear();
            InputStream inputStream = AssetUtil.ConfigFiles.open("config/neon.json");
            String jsonStr = FileUtils.readString(inputStream);
            inputStream.close();
            // Each array element becomes one NeonGroup in file order; any exception ends the loop,
            // is only logged, and keeps the groups added so far.
            JSONArray array = JSON.parseArray(jsonStr);
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                NeonGroup group = object.toJavaObject(NeonGroup.class);
                groups.add(group);
            }
        } catch (Exception e) {
            LogUtil.log("NeonHelper", "loadConfig: " + e);
        }
    }
}
