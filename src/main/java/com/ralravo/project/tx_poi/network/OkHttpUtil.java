/*
 * Keeps one OkHttpClient, built on first use with 10-second connect and read timeouts and shared
 * by every request, and hands out a new GetBuilder per request.
 */
package com.ralravo.project.tx_poi.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 请求入口：OkHttpUtil.get().headers(h).url(u).build().execute(callback)
 */
public class OkHttpUtil {
    private static OkHttpClient client;

    /**
     * Synchronized so concurrent first calls build only one client.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
        }
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }
}
