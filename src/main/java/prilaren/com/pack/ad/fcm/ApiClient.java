/*
 * Sends an object as JSON by HTTP POST through the shared OkHttp client and delivers the server's
 * reply as a parsed ClientResponse. postJson serializes the object, builds the request with or
 * without an auth token, and enqueues it. Network failures, unreadable bodies and parse failures
 * go through notifyError. A body that is read goes through handleResponse. Errors therefore reach
 * callers as a ClientResponse with the error result code rather than as a thrown exception, and a
 * null callback means the result is dropped.
 */
package prilaren.com.pack.ad.fcm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.network.NetworkHelper;
import com.prilaren.utils.JsonUtil;

import java.io.IOException;

import prilaren.com.pack.ad.fcm.resposeBean.ClientResponse;
import prilaren.com.pack.http.resposeBean.ResponseBase;
import prilaren.com.pack.net.HttpClientHolder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {
    /**
     * Turns any exception into a ClientResponse carrying the shared error result code and the
     * exception's message, so callers check the result code instead of catching. Does nothing when
     * there is no callback.
     */
    private static void notifyError(Exception e, @Nullable ResponseCallback callback) {
        if (callback == null) {
            return;
        }
        ClientResponse clientResponse = new ClientResponse(ResponseBase.ERROR.getResultCode(), e.getMessage(), null);
        callback.onResult(clientResponse);
    }

    /**
     * Parses the raw body into a ClientResponse. For callers, the result code inside the body
     * decides success, not the HTTP status.
     */
    private static void handleResponse(final String bodyString, @Nullable ResponseCallback callback) {
        if (callback == null) {
            return;
        }
        try {
            ClientResponse clientResponse = JsonUtil.readValue(bodyString, ClientResponse.class);
            callback.onResult(clientResponse);
        } catch (IOException e) {
            notifyError(e, callback);
        }
    }

    public static void postJson(final String url, Object requestObject, @Nullable ResponseCallback callback) {
        postJson(null, url, requestObject, callback);
    }

    /**
     * Returns at once; the callback later runs on an OkHttp dispatcher thread, not the caller's
     * thread, so callers must switch threads for UI work.
     */
    public static void postJson(@Nullable final String token, final String url, Object requestObject, @Nullable ResponseCallback callback) {
        try {
            OkHttpClient client = HttpClientHolder.getInstance().getClient();
            String json = JsonUtil.writeValueAsString(requestObject);
            MediaType jsonType = MediaType.parse("application/json;charset=utf-8");
            RequestBody body = RequestBody.create(jsonType, json);
            Request request;
            // Requests without a token carry no extra headers; the User-Agent header is added only
            // together with the token.
            if (token == null) {
                request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
            } else {
                request = new Request.Builder()
                        .url(url)
                        .addHeader("X-Auth-Token", token)
                        .addHeader("User-Agent", NetworkHelper.getInstance().getUserAgent())
                        .post(body)
                        .build();
            }
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // -1 stands in the status slot because a transport failure has no HTTP status
                    // code.
                    NetworkHelper.getInstance().reportError(e, -1, url);
                    notifyError(e, callback);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // A non-2xx status is only reported, not treated as failure: the body is still
                    // read and parsed, so an error payload from the server still reaches the
                    // callback.
                    if (!response.isSuccessful())
                        NetworkHelper.getInstance().reportError(null, response.code(), url);
                    final String bodyString;
                    try {
                        bodyString = response.body().string();
                    } catch (IOException e) {
                        notifyError(e, callback);
                        return;
                    }
                    handleResponse(bodyString, callback);
                }
            });
        } catch (Exception e) {
            notifyError(e, callback);
        }
    }

    /**
     * Single-method interface so callers can pass a lambda; the response handed over is never
     * null.
     */
    public interface ResponseCallback {
        void onResult(@NonNull ClientResponse response);
    }
}
