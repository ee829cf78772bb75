/*
 * Downloads a URL to a file asynchronously over the shared OkHttp client. It writes to fileName
 * plus "temp" and moves that over the target only after the whole body is written. The listeners
 * map, keyed by URL, marks downloads in flight so a second request for the same URL is dropped,
 * while statuses records the latest state per target path. Listener callbacks run on OkHttp's
 * callback thread: one ING per chunk read, then a single SUCCESS or FAIL.
 */
package com.prilaren.referraltraffic.core.download;

import android.util.Log;

import androidx.annotation.NonNull;

import com.prilaren.network.NetworkHelper;
import com.prilaren.referraltraffic.request.http.HttpClientProvider;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    private static FileDownloader instance;

    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    public interface DownloadProgressListener {
        /**
         * On failure, max tells the cause: 0 for a bad URL or network error, -1 for a non-success
         * HTTP code, -2 for a read or write error. On success progress equals max, which is the
         * content length and may be -1 if the server sent none.
         */
        void onProgress(String fileId, long progress, long max, DownloadStatus status);
    }

    private OkHttpClient client;
    /**
     * Presence of a URL here means its download is running. Every finishing path removes it so the
     * URL can be fetched again.
     */
    private Map<String, DownloadProgressListener> listeners = Collections.synchronizedMap(new HashMap<>());
    /**
     * Keyed by target file path, not by URL.
     */
    private Map<String, DownloadStatus> statuses = Collections.synchronizedMap(new HashMap<>());
    private HashMap<String, Call> calls = new HashMap<>();

    private FileDownloader() {
        client = HttpClientProvider.getInstance().getClient();
    }

    /**
     * @param fileKey  回调时回传的key
     * @param fileUrl  文件下载地址，同一地址不重复下载
     * @param fileName 要保存的全路径文件名
     * @param listener 回调
     */
    public synchronized void download(final String fileKey, final String fileUrl, final String fileName, final DownloadProgressListener listener) {
        DownloadProgressListener progressListener = listeners.get(fileUrl);
        // A duplicate URL returns silently, and the new listener is never called.
        if (progressListener != null) {
            return;
        }
        //定制请求信息，设置请求url
        Request request = null;
        try {
            request = new Request.Builder().url(fileUrl).addHeader("User-Agent", NetworkHelper.getInstance().getUserAgent()).build();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Request.Builder.url throws IllegalArgumentException for a malformed URL. This fails at
        // once, before anything is recorded in the maps.
        if (request == null) {
            if (listener != null) {
                listener.onProgress(fileKey, 0, 0, DownloadStatus.FAIL);
            }
            return;
        }
        // Registered before enqueueing so that any later call for this URL sees it as in flight.
        listeners.put(fileUrl, listener);
        statuses.put(fileName, DownloadStatus.ING);
        //发送异步请求
        final long start = System.currentTimeMillis();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e("DownloadHelper", "onResponse: 下载文件失败", e);
                NetworkHelper.getInstance().reportError(e, -1, fileUrl);
                statuses.put(fileName, DownloadStatus.FAIL);
                listeners.remove(fileUrl);
                if (listener != null) {
                    listener.onProgress(fileKey, 0, 0, DownloadStatus.FAIL);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                InputStream is = null;
                FileOutputStream fos = null;
                File file = new File(fileName);

                // For example, ".../cfg.json" is written first to ".../cfg.jsontemp". A leftover
                // temp file from an earlier attempt is removed first.
                File tempFile = new File(fileName + "temp");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                //创建文件
                FileUtils.createFile(tempFile.getAbsolutePath());
                // contentLength is -1 when unknown, and it is read before the success check.
                final long total = response.body().contentLength();

                try {
                    if (!response.isSuccessful()) {
                        Log.e("DownloadHelper", "onResponse error:" + response.code());
                        NetworkHelper.getInstance().reportError(null, response.code(), fileUrl);
                        statuses.put(fileName, DownloadStatus.FAIL);
                        listeners.remove(fileUrl);
                        if (listener != null) {
                            listener.onProgress(fileKey, 0, -1, DownloadStatus.FAIL);
                        }
                        response.close();
                        finishDownload(response, false, start);
                        return;
                    }
                    is = response.body().byteStream();
                    fos = new FileOutputStream(tempFile);
                    long sum = 0;
                    // 2 KB chunks. For a 10,000-byte body, five ING callbacks report 2048, 4096,
                    // 6144, 8192 and 10000.
                    byte[] buf = new byte[1024 * 2];
                    int len = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;

                        if (listener != null) {
                            listener.onProgress(fileKey, sum, total, DownloadStatus.ING);
                        }
                    }
                    fos.flush();
                    // 下载完成
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    // The existing file is replaced only after a complete write, so after any
                    // failure it stays at fileName.
                    if (file.exists()) {
                        file.delete();
                        Log.d("DownloadHelper", "onResponse: 删除文件 " + fileName);
                    }
                    tempFile.renameTo(file);


                    statuses.put(fileName, DownloadStatus.SUCCESS);
                    if (listener != null) {
                        listener.onProgress(fileKey, total, total, DownloadStatus.SUCCESS);
                    }
                    finishDownload(response, true, start);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("DownloadHelper", "onResponse: 写文件失败", e);
                    statuses.put(fileName, DownloadStatus.FAIL);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    if (listener != null) {
                        listener.onProgress(fileKey, 0, -2, DownloadStatus.FAIL);
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e1) {
                        Log.e("DownloadHelper", "关闭流失败", e1);
                    }
                    finishDownload(response, false, start);
                }
                // Runs after both the success path and the IOException path.
                listeners.remove(fileUrl);
            }
        });
    }

    // 下载结束时调用，目前不做处理
    private void finishDownload(Response response, boolean success, long startTime) {
    }
}
