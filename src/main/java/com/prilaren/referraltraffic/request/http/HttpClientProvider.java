/*
 * Lazily creates one OkHttp client through HttpClientFactory and returns the same instance on
 * every later call. FileDownloader takes its client from here, so it shares this client's
 * connection pool and timeouts.
 */
package com.prilaren.referraltraffic.request.http;

import okhttp3.OkHttpClient;

public class HttpClientProvider {

    public static HttpClientProvider getInstance() {
        if (instance == null) {
            synchronized (HttpClientProvider.class) {
                if (instance == null) {
                    instance = new HttpClientProvider();
                }
            }
        }
        return instance;
    }

    public static HttpClientProvider instance;

    private HttpClientProvider() {
    }

    private OkHttpClient client;

    /**
     * Synchronized so that concurrent first calls create only one client.
     */
    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = HttpClientFactory.createClient();
        }
        return client;
    }
}
