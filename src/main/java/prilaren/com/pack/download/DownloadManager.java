/*
 * Downloads a URL to a local file through one shared OkHttp client, either asynchronously with
 * progress callbacks or synchronously on the caller's thread. download registers the listener
 * under the URL and marks the path ING in statusMap. It then enqueues the call, streams the body
 * into the path plus a "temp" suffix and renames that onto the path. Last it sets the path to
 * SUCCESS or FAIL and tells the listener. A second download of a URL whose listener is still
 * registered is ignored until the callback removes it. Each async response is also summarised in a
 * feedback report.
 */
package prilaren.com.pack.download;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.prilaren.network.NetworkHelper;
import com.prilaren.utils.FileUtils;

import prilaren.com.pack.net.HttpClientHolder;
import prilaren.com.pack.utils.download.errorfeedback.ErrorFeedbackReporter;
import prilaren.com.pack.utils.download.errorfeedback.ReportBugRequest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载文件使用的工具类
 * 实现下载，进度监听等方法
 */
public class DownloadManager {
    /**
     * calls is keyed by tag, listeners by url, and statusMap by path. listeners and statusMap are
     * synchronized maps, as they are touched from callers and from OkHttp callback threads.
     */
    private HashMap<String, Call> calls;
    private Map<String, DownloadListener> listeners;
    private Map<String, DownloadStatus> statusMap;
    private OkHttpClient client;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile DownloadManager instance;

    /**
     * The second null check runs under the class lock, so two threads racing past the first check
     * still build only one instance.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
        this.listeners = Collections.synchronizedMap(new HashMap<String, DownloadListener>());
        this.statusMap = Collections.synchronizedMap(new HashMap<String, DownloadStatus>());
        this.calls = new HashMap<>();
        this.client = HttpClientHolder.getInstance().getClient();
    }

    /**
     * Fills a feedback report with fixed app fields, device maker, model and SDK level, and the
     * ext text from buildReportExt. A failure to send it goes to NetworkHelper with code -1, and a
     * non-success reply goes there with its HTTP code.
     */
    private void reportDownloadResult(Response response, boolean isSuccess, long startTime) {
        ReportBugRequest reportBug = new ReportBugRequest();
        reportBug.appName = "Photool Android";
        reportBug.appVersion = "2.7";
        reportBug.deviceBrand = Build.MANUFACTURER;
        reportBug.deviceVersion = Build.MODEL;
        reportBug.os = Build.VERSION.SDK_INT + "";
        reportBug.stackTrace = "";

        reportBug.ext = buildReportExt(response, startTime);
        ErrorFeedbackReporter reporter = ErrorFeedbackReporter.getInstance();
        reporter.reportError("report", reportBug, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NetworkHelper.getInstance().reportError(e, -1, "https://apptrace.example/bugtrace/report");
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    NetworkHelper.getInstance().reportError(null, response.code(), "https://apptrace.example/bugtrace/report");
                }
            }
        });
    }

    /**
     * The report's ext text: url, HTTP code, time taken in ms and body length in bytes.
     */
    private static String buildReportExt(Response response, long startTime) {
        // Example: a 200 reply with a 1024-byte body, 350 ms after the start, gives "url=…,
        // code=200, ms=350, bytes=1024". The byte count is -1 when there is no body, and OkHttp
        // also returns -1 when the length is unknown.
        return "url=" + response.request().url() + ", code=" + response.code()
                + ", ms=" + (System.currentTimeMillis() - startTime)
                + ", bytes=" + (response.body() != null ? response.body().contentLength() : -1);
    }

    /**
     * @param url  下载连接
     * @param path 下载到本地的 路径+文件名
     */
    public void download(final String tag, final String url, final String path, final DownloadListener listener) {
        // Duplicates are found by URL while statusMap is keyed by path, so a repeated URL returns
        // at once and its listener is never called.
        if (listeners.get(url) != null) {
            //already downloading
            return;
        }

        final Request request = new Request.Builder().url(url)
                .addHeader("User-Agent", NetworkHelper.getInstance().getUserAgent())
                .build();
        // Registered before the call is enqueued, so a later call with the same URL sees it while
        // this one is in flight.
        listeners.put(url, listener);
        statusMap.put(path, DownloadStatus.ING);
        final long startTime = System.currentTimeMillis();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Transport failure: the path becomes FAIL and the URL is unregistered so it can
                // be retried. The listener gets a total of 0.
                Log.e("DownloadHelper", "onResponse: 下载文件失败", e);
                NetworkHelper.getInstance().reportError(e, -1, url);

                statusMap.put(path, DownloadStatus.FAIL);
                listeners.remove(url);
                if (listener != null) {
                    listener.onProgress(tag, 0, 0, DownloadStatus.FAIL);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                // Any old file at the target is deleted first, so the path stays absent until the
                // finished temp file is renamed onto it.
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                    Log.d("DownloadHelper", "onResponse: 删除文件 " + path);
                }

                // The temp name appends "temp" to the full path, for example /x/a.png becomes
                // /x/a.pngtemp.
                File tempFile = new File(path + "temp");
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                String filePathTemp = tempFile.getAbsolutePath();
                FileUtils.ensurePath(filePathTemp);

                InputStream input = null;
                FileOutputStream output = null;
                try {
                    // The total is -1 when the server sends no length, and that value is passed
                    // through in every ING callback.
                    long totalBytes = response.body().contentLength();
                    if (!response.isSuccessful()) {
                        Log.e("DownloadHelper", "onResponse error:" + response.code());

                        NetworkHelper.getInstance().reportError(null, response.code(), url);
                        statusMap.put(path, DownloadStatus.FAIL);
                        listeners.remove(url);
                        if (listener != null) {
                            // The total marks the kind of failure: 0 for transport failure, -1 for
                            // an HTTP error and -2 for a read or write error.
                            listener.onProgress(tag, 0, -1, DownloadStatus.FAIL);
                        }
                        reportDownloadResult(response, false, startTime);
                        response.close();
                        return;
                    }

                    input = response.body().byteStream();
                    output = new FileOutputStream(tempFile);

                    long downloadedBytes = 0;
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    // Each read returns at most 2048 bytes, and the listener is called after each
                    // one on OkHttp's callback thread. For example, a 5000-byte body read in full
                    // chunks reports 2048, 4096 and then 5000.
                    while ((len = input.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                        downloadedBytes += len;
                        if (listener != null) {
                            listener.onProgress(tag, downloadedBytes, totalBytes, DownloadStatus.ING);
                        }
                    }
                    output.flush();
                    input.close();
                    output.close();
                    // The final path appears only after the whole body is written and both streams
                    // are closed.
                    tempFile.renameTo(file);
                    statusMap.put(path, DownloadStatus.SUCCESS);
                    if (listener != null) {
                        listener.onProgress(tag,totalBytes,totalBytes,DownloadStatus.SUCCESS);
                    }
                    reportDownloadResult(response, true, startTime);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("DownloadHelper", "onResponse: 写文件失败", e);

                    statusMap.put(path, DownloadStatus.FAIL);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    //failure
                    if (listener != null) {
                        listener.onProgress(tag, 0, -2, DownloadStatus.FAIL);
                    }
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e1) {
                        Log.e("DownloadHelper", "关闭流失败", e1);
                    }
                    reportDownloadResult(response, false, startTime);
                }
                // Reached after success or a write error. The HTTP-error branch already
                // unregistered the URL before returning.
                listeners.remove(url);
            }
        });
    }

    /**
     * @param downloadTag 用于标识下载任务
     */
    public boolean downloadSync(String downloadTag, String url, File file) {

        // If a call is stored under this tag, it is cancelled and dropped before the new request
        // starts.
        Call call = calls.get(downloadTag);
        if (call != null) {
            //cancel download
            call.cancel();
            calls.remove(downloadTag);
        }

        final Request request = new Request.Builder().url(url)
                .addHeader("User-Agent", NetworkHelper.getInstance().getUserAgent())
                .build();

        InputStream input = null;
        FileOutputStream output = null;
        try {

            // execute blocks the calling thread until the headers arrive, so this method must run
            // off Android's main thread.
            Response response = client.newCall(request).execute();

            // A non-success response is reported and returns false.
            if (!response.isSuccessful()) {
                calls.remove(downloadTag);
                NetworkHelper.getInstance().reportError(null, response.code(), url);
                response.close();
                return false;
            }

            // The same temp suffix is used here, but the target is not deleted first. The rename
            // replaces the target only after the body has been fully written.
            File tempFile = new File(file.getPath() + "temp");
            if (tempFile.exists()) {
                tempFile.delete();
            }

            input = response.body().byteStream();
            output = new FileOutputStream(tempFile);

            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }

            output.flush();
            input.close();
            output.close();
            tempFile.renameTo(file);

            calls.remove(downloadTag);
            return true;

        } catch (IOException e) {
            e.printStackTrace();

            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e1) {
                Log.e("DownloadHelper", "关闭流失败", e1);
            }
            calls.remove(downloadTag);
            return false;
        }
    }

    /**
     * id is the tag passed to download, and the callbacks arrive on OkHttp's thread, not the
     * caller's.
     */
    public interface DownloadListener {
        public void onProgress(String id, long downloadedBytes, long totalBytes, DownloadStatus status);
    }
}
