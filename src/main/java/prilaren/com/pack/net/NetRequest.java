/*
 * Sends asynchronous GET requests through the shared client and turns each reply into the caller's
 * requested type. Every request carries NetworkHelper's User-Agent plus any extra headers, and
 * transport failures and non-2xx statuses are reported to NetworkHelper. Results and errors reach
 * the ResponseCallback on OkHttp's dispatcher thread, or on the caller's thread if building the
 * request throws. Errors arrive as a ResponseBean holding the ERROR code and the exception
 * message.
 */
package prilaren.com.pack.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.network.NetworkHelper;
import com.prilaren.utils.JsonUtil;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import prilaren.com.pack.http.resposeBean.ResponseBase;
import prilaren.com.pack.http.resposeBean.ResponseBean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetRequest {

    public interface ResponseCallback<T> {
        void onSuccess(T body);
        void onError(ResponseBean responseBean);
    }

    /**
     * A null callback drops the error; the message can be null for exceptions built without one.
     */
    private static <T> void handleError(Exception e, @Nullable ResponseCallback<T> callback) {
        if (callback == null) return;
        callback.onError(new ResponseBean(ResponseBase.ERROR.getResultCode(), e.getMessage()));
    }

    /**
     * Cancels every queued and running call on the shared client, not only the ones started here.
     */
    public static void cancelRequests() {
        HttpClientHolder.getInstance().cancelAll();
    }


    public static <T> void get(String url, TypeReference<T> valueTypeRef, @NonNull ResponseCallback<T> callback) {
        getWithHeaders(url, null, valueTypeRef, callback);
    }

    public static <T> void getWithHeaders(String url, @Nullable Map<String, String> headers, TypeReference<T> valueTypeRef, @NonNull ResponseCallback<T> callback) {
        try {
            OkHttpClient client = HttpClientHolder.getInstance().getClient();
            Request.Builder request = new Request.Builder().url(url);
            // Null header values are skipped. User-Agent is added after these headers, so a
            // caller-supplied one ends up as a second value.
            if (headers != null) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    if (value != null) {
                        request.addHeader(key, value);
                    }
                }
            }
            client.newCall(request.get().addHeader("User-Agent", NetworkHelper.getInstance().getUserAgent()).build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            NetworkHelper.getInstance().reportError(e, -1, url);
                            handleError(e, callback);
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) {
                            // A non-2xx status is only reported; the body is still parsed and, if
                            // it parses, goes to onSuccess.
                            if (!response.isSuccessful()) {
                                NetworkHelper.getInstance().reportError(null, response.code(), url);
                            }
                            ResponseBody body = response.body();
                            if (body != null) {
                                try {
                                    // body.string() reads the whole body into memory; a parse
                                    // failure goes to onError instead.
                                    T result = parseResponse(body.string(), valueTypeRef);
                                    callback.onSuccess(result);
                                } catch (Exception e) {
                                    handleError(e, callback);
                                }
                            } else {
                                handleError(new NullPointerException("Response body is Null"), callback);
                            }
                        }
                    });
        } catch (Exception e) {
            // Failures while building the request, such as a malformed URL, reach onError on the
            // caller's thread.
            handleError(e, callback);
        }
    }

    /**
     * The String type makes parseResponse return the raw text.
     */
    public static void getString(String url, @NonNull ResponseCallback<String> callback) {
        get(url, new TypeReference<String>() {
        }, callback);
    }


    /**
     * String, JSONObject and JSONArray are built straight from the raw text with no JSON
     * parsing. Every other type is parsed by JsonUtil against the full generic type.
     */
    public static <T> T parseResponse(String responseString, TypeReference<T> valueTypeRef) throws IOException, JSONException {
        // The checks compare the reflected Type by identity, so a subclass falls through to
        // JsonUtil.
        if (valueTypeRef.getType() == String.class) {
            return (T) responseString;
        } else if (valueTypeRef.getType() == JSONObject.class) {
            return (T) new JSONObject(responseString);
        } else if (valueTypeRef.getType() == JSONArray.class) {
            return (T) new JSONArray(responseString);
        }
        return JsonUtil.readValue(responseString, valueTypeRef);
    }


}
