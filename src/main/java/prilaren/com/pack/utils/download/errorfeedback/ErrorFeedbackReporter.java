/*
 * Sends error reports over HTTP using one shared OkHttp client, held in a lazily created
 * singleton. reportError() serializes an object to JSON, builds the full address from a fixed base
 * plus the caller's path suffix, and resolves it through NetworkHelper. postData() then posts a
 * multipart form with a single "data" field and fixed headers. The request runs asynchronously and
 * the outcome reaches the given callback on an OkHttp worker thread.
 */
package prilaren.com.pack.utils.download.errorfeedback;

import com.prilaren.network.NetworkHelper;
import android.text.TextUtils;

import com.prilaren.utils.JsonUtil;

import prilaren.com.pack.net.OkHttpClientFactory;

import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ErrorFeedbackReporter {
    private OkHttpClient httpClient;

    public static ErrorFeedbackReporter getInstance() {
        return ErrorFeedbackReporter.SingletonHolder.instance;
    }

    private ErrorFeedbackReporter() {
        this.httpClient = OkHttpClientFactory.createHttpClient();
    }

    private static class SingletonHolder {
        /**
         * The JVM initializes this holder class once, on the first getInstance() call.
         */
        public static ErrorFeedbackReporter instance = new ErrorFeedbackReporter();
    }

    public void postData(String url, String data, Callback callback) {
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", data)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .header("X-App-Edition", "138")
                .header("X-OS", "a")
                .post(requestBody)
                .build();

        // enqueue returns at once; a network failure arrives through callback.onFailure instead of
        // an exception here.
        httpClient.newCall(request).enqueue(callback);

    }

    public void reportError(String url, Object data, Callback callback) {
        String dataStr = JsonUtil.serialize(data);
        // If serialization gives null or an empty string, nothing is sent and the callback is
        // never called.
        if(!TextUtils.isEmpty(dataStr)) {
            String url1 = NetworkHelper.getInstance().resolveHost("https://apptrace.example/bugtrace/" + url);
            this.postData(url1, dataStr, callback);
        }
    }
}
