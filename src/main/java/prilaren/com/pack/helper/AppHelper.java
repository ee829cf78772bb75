/*
 * Holds app-wide storage and startup state as a singleton. It resolves the data and legacy root
 * directories, runs one background pass that loads local configs and then posts a SplashDataInited
 * event, and classifies the install as fresh, legacy or unknown. That classification uses a
 * persisted moved flag, the SDK levels and whether the legacy root exists. It also finds the
 * filter, exposure, sky filter and watercolor assets of a Project whose files are missing,
 * downloads them one at a time, and reports one overall result through ResultCallback. mode stays
 * at MODE_UNKNOWN until initMode runs.
 */
package prilaren.com.pack.helper;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;
import java.util.Stack;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.Exposure;
import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.SkyFilter;
import prilaren.com.pack.bean.Watercolor;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.billing2.BillingStickerManager;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.util.PrefsManager;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;

public class AppHelper {
    public static int MODE_UNKNOWN = 0;
    public static int MODE_FRESH = 1;
    public static int MODE_LEGACY = 2;

    public static String ROOT_DIR_NAME = "PicsKit";

    private AppHelper() {
    }

    private int mode;

    /**
     * Eager singleton; mode lives on it, so all callers share the result of the last initMode or
     * markMoved call.
     */
    public static AppHelper instance = new AppHelper();

    String prefsName = "AppHelper";
    String keyHasMoved = "sp.apphelper.user_state_has_move";

    /**
     * Prefers the app-specific external directory; getExternalFilesDir returns null when shared
     * storage is unavailable, and then the same name under internal storage is used. Only the
     * fallback path ends with a separator, so callers that join names onto it must handle both
     * forms.
     */
    public String getDataDir(){
        File dir = MyApplication.context.getExternalFilesDir( ROOT_DIR_NAME );
        if (dir != null) {
            return dir.getPath();
        }
        return MyApplication.context.getFilesDir().getPath() + File.separator + ROOT_DIR_NAME + File.separator;
    }

    /**
     * Channels 1 and 2 each get their own folder name and any other channel gets the default; the
     * folder sits at the root of shared external storage, and initMode treats its existence as a
     * legacy install.
     */
    public String getPicsRootDir() {
        String dirName = "PhoTool";
        if (FeatureFlags.getChannel() == 1) {
            dirName = "PicsKitCN";
        } else if (FeatureFlags.getChannel() == 2) {
            dirName = "PicsKitHuawei";
        }
        return Environment.getExternalStorageDirectory().getPath() + File.separator + dirName;
    }

    public static void runStartupTasks() {
        // Runs on a ThreadUtil worker; SplashDataInited is posted only after every load below
        // returns, and if any load throws, the event is never posted.
        ThreadUtil.execute(() -> {
            // One-time cleanup: below stored version 3 the old interactive folder is deleted, and
            // the version is raised to 3 even when deletion fails, so the cleanup is not retried.
            if (StatusManager.getInstance().getInteractiveDownVersion() < 3) {
                String path = PathManager.getInstance().getImagesDir() + "interactive/";
                Log.e("AppHelper", "run:清理旧的不需要的内容 " + path);
                try {
                    FileUtils.deleteFile(new File(path));
                } catch (Throwable throwable) {
                    Log.e("AppHelper", "run: 清理失败" + throwable);
                }
                StatusManager.getInstance().setInteractiveDownVersion(3);
            }

            FavoriteFilterHelper.INSTANCE.loadLocalConfig();
            ConfigManager.getInstance().preloadAll();
            UnsplashHelper.instance.loadLocalData();
            UnsplashHelper.instance.loadRecentQueries();
            FillHelper.INSTANCE.loadConfigs();

            PictureDemoHelper.instance.loadLocalConfig();
            TextFontHelper.instance.loadLocalConfig();
            StickerHelper.instance.loadLocalConfig();
            BillingStickerManager.getInstance().loadLocalConfig(MyApplication.context);
            ShapeFileHelper.INSTANCE.loadLocalData();

            EventBus.getDefault().post(new BaseEvent(BaseEvent.SplashDataInited));
        });
    }

    public int getMode() {
        return mode;
    }

    public boolean hasMoved() {
        return PrefsManager.getInstance()
                .getPrefs(prefsName)
                .getBoolean(keyHasMoved, false);
    }

    /**
     * A persisted moved flag wins and gives MODE_UNKNOWN. Otherwise, targeting and running above
     * SDK 29 also gives MODE_UNKNOWN. Every other combination depends only on whether
     * getPicsRootDir exists: LEGACY if it does and FRESH if not. Example: not moved, target 30,
     * device at 29, folder present → MODE_LEGACY.
     */
    public void initMode() {
        boolean hasMoved = hasMoved();

        int targetVersion = MyApplication.context.getApplicationInfo().targetSdkVersion;
        boolean isTarget =  targetVersion > 29;
        boolean isRunning = Build.VERSION.SDK_INT > 29;
        String targetDirPath = getPicsRootDir();

        File f = new File(targetDirPath);

        if (hasMoved) {
            mode = MODE_UNKNOWN;
        } else {
            if (isTarget) {
                if (!isRunning) {
                    if (f.exists()) {
                        mode = MODE_LEGACY;
                    } else {
                        mode = MODE_FRESH;
                    }
                } else {
                    mode = MODE_UNKNOWN;
                }
            } else {
                if (f.exists()) {
                    mode = MODE_LEGACY;
                } else {
                    mode = MODE_FRESH;
                }
            }
        }
        // 更新存储版本
        PrefsManager.getInstance().getDefaultPrefs().putInt("appVersion", 138);
    }

    /**
     * A LEGACY mode drops to UNKNOWN at once, and the persisted flag makes every later initMode
     * return MODE_UNKNOWN.
     */
    public void markMoved() {
        if (mode == MODE_LEGACY) {
            mode = MODE_UNKNOWN;
        }

        PrefsManager.getInstance()
                .getPrefs(prefsName)
                .putBoolean(keyHasMoved, true);
    }

    /**
     * False only for MODE_LEGACY, so it is also true before initMode runs.
     */
    public boolean isFreshInstall() {
        return mode == MODE_UNKNOWN || mode == MODE_FRESH;
    }

    /**
     * A null project or layer list reports false at once. Otherwise each asset with a positive id
     * and a missing local file is pushed; filters are judged by their image file and the other
     * three types by their unzipped directory. With nothing missing, downloadPending reports true
     * immediately. Because a stack is used, the last layer's watercolor is fetched first.
     */
    public void checkResourceDownload(Project s, ResultCallback callback) {
        if (s == null) {
            callback.onResult(false);
            return;
        }
        List<Layer> layers = s.layers;
        if (layers == null) {
            callback.onResult(false);
            return;
        }

        Stack<Object> stack = new Stack<>();
        for (int i = 0; i < layers.size(); i++) {
            Layer layer = layers.get(i);
            Filter filter = layer.filter;
            if (filter != null && filter.id > 0) {
                if (!new File(filter.getImagePath()).exists()) {
                    stack.push(filter);
                }
            }

            Exposure exposure = layer.exposure;
            if (exposure != null && exposure.id > 0) {
                if (!new File(exposure.getFileDir()).exists()) {
                    stack.push(exposure);
                }
            }

            SkyFilter skyFilter = layer.skyFilter;
            if (skyFilter != null && skyFilter.id > 0) {
                if (!new File(skyFilter.getFileDir()).exists()) {
                    stack.push(skyFilter);
                }
            }

            Watercolor watercolor = layer.watercolor;
            if (watercolor != null && watercolor.id > 0) {
                if (!new File(watercolor.getFileDir()).exists()) {
                    stack.push(watercolor);
                }
            }
        }

        LogUtil.log("AppHelper", "onCheckResourceDownload: " + stack.size());

        downloadPending(stack, callback);
    }

    /**
     * Fetches one popped item per call and starts the next call from that item's download
     * listener, so items download strictly one after another. The first FAIL reports false and
     * abandons the rest; only reaching an empty stack reports true. Null entries are skipped, and
     * statuses other than SUCCESS and FAIL are ignored.
     */
    final void downloadPending(Stack<Object> stack, ResultCallback callback) {
        if (stack == null || stack.isEmpty()) {
            callback.onResult(true);
            return;
        }

        Object o = stack.pop();
        if (o == null) {
            downloadPending(stack, callback);
        } else {
            if (o instanceof Filter) {
                Filter filter = (Filter) o;
                DownloadManager.getInstance().download(filter.tag, filter.getImageUrl(), filter.getImagePath(), new DownloadManager.DownloadListener() {
                    @Override
                    public void onProgress(String url, long cur, long total, DownloadStatus status) {
                        if (status == DownloadStatus.SUCCESS) {
                            // The next step is posted through ThreadUtil.postToMain, so a final
                            // onResult(true) after downloads comes from that posted task, while an
                            // already-empty stack reports on the caller's thread.
                            ThreadUtil.postToMain(() -> downloadNext(stack, callback));
                        } else if (status == DownloadStatus.FAIL) {
                            callback.onResult(false);
                        }
                    }

                    private void downloadNext(Stack<Object> stack, ResultCallback callback) {
                        downloadPending(stack, callback);
                    }
                });
            } else if (o instanceof Exposure) {
                Exposure exposure = (Exposure) o;
                DownloadManager.getInstance().download(exposure.name, exposure.getFileUrl(), exposure.getFileZipPath(), new DownloadManager.DownloadListener() {
                    @Override
                    public void onProgress(String url, long cur, long total, DownloadStatus status) {
                        if (status == DownloadStatus.SUCCESS) {
                            // Unzipping happens inside the listener before the next item is
                            // scheduled, so it finishes before downloadPending continues; the
                            // watercolor branch works the same way.
                            exposure.unZipFile();
                            ThreadUtil.postToMain(() -> downloadNext(stack, callback));
                        } else if (status == DownloadStatus.FAIL) {
                            callback.onResult(false);
                        }
                    }

                    private void downloadNext(Stack<Object> stack, ResultCallback callback) {
                        downloadPending(stack, callback);
                    }
                });
            } else if (o instanceof SkyFilter) {
                // A sky filter needs seg_sky.bin on disk first: the task runs at once if that file
                // exists, otherwise only after it downloads, and a failed download reports false
                // without fetching the filter. The task carries the stack and callback so that
                // SkyFilterUnzipCallback can resume the chain.
                SkyFilterDownloadTask skyFilterDownloadTask = new SkyFilterDownloadTask(this, o, stack, callback);

                String path = SkyFilter.getSegSkyBinPath();
                if (new File(path).exists()) {
                    skyFilterDownloadTask.run();
                } else {
                    String name = "seg_sky.bin";
                    DownloadManager.getInstance().download(name, SkyFilter.getSegSkyBinUrl(), path, (url, cur, total, status) -> {
                        if (status == DownloadStatus.SUCCESS) {
                            ThreadUtil.postToMain(skyFilterDownloadTask::run);
                        } else if (status == DownloadStatus.FAIL) {
                            callback.onResult(false);
                        }
                    });
                }
            } else if (o instanceof Watercolor) {
                Watercolor watercolor = (Watercolor) o;
                DownloadManager.getInstance().download(watercolor.name, watercolor.getFileUrl(), watercolor.getFileZipPath(), new DownloadManager.DownloadListener() {
                    @Override
                    public void onProgress(String url, long cur, long total, DownloadStatus status) {
                        if (status == DownloadStatus.SUCCESS) {
                            watercolor.unZipFile();
                            ThreadUtil.postToMain(() -> downloadNext(stack, callback));
                        } else if (status == DownloadStatus.FAIL) {
                            callback.onResult(false);
                        }
                    }

                    private void downloadNext(Stack<Object> stack, ResultCallback callback) {
                        downloadPending(stack, callback);
                    }
                });
            }
        }
    }

    /**
     * Receives one overall outcome of checkResourceDownload: true once nothing is left to fetch,
     * false on the first failure or on missing input.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }
}
