/*
 * Builds a new OkHttp client on each call, with 45-second connect, read and write timeouts.
 */
package com.prilaren.referraltraffic.request.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class HttpClientFactory {
    public static OkHttpClient createClient() {
        return new OkHttpClient().newBuilder()
                .connectTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .build();
    }
}
