/*
 * Builds a new OkHttpClient with 45-second connect, read and write timeouts; HttpClientHolder
 * calls it once and reuses the result.
 */
package prilaren.com.pack.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory {

    public static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        return builder.connectTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .build();
    }
}
