/*
 * Holds one lazily created OkHttpClient shared by the app's requests. getClient builds it under a
 * lock on first use, and cancelAll cancels queued and running calls on its dispatcher, doing
 * nothing if no client exists yet.
 */
package prilaren.com.pack.net;

import okhttp3.OkHttpClient;

public class HttpClientHolder {


    private OkHttpClient client;

    public static HttpClientHolder instance;

    private HttpClientHolder() {

    }

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    instance = new HttpClientHolder();
                }
            }
        }

        return instance;
    }

    public void cancelAll() {
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = OkHttpClientFactory.createHttpClient();
        }
        return client;
    }

}
