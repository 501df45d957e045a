/*
 * Sends one built request asynchronously on the shared client and reports the outcome to a
 * Callback on the main thread. parseNetworkResponse runs on OkHttp's worker thread. Only
 * onResponse and onError are posted through the main-looper Handler, so UI code never runs in the
 * network callback.
 */
package com.ralravo.project.tx_poi.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 异步执行请求，结果在主线程交给回调
 */
public class RequestCall {
    private final OkHttpRequest okHttpRequest;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestCall(OkHttpRequest request) {
        this.okHttpRequest = request;
    }

    public <T> void execute(final Callback<T> callback) {
        final int id = okHttpRequest.getId();
        final Call call = OkHttpUtil.getClient().newCall(okHttpRequest.generateRequest());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                mainHandler.post(() -> callback.onError(c, e, id));
            }

            @Override
            public void onResponse(Call c, Response response) {
                // try-with-resources closes the response once parsing ends, also when parsing
                // throws.
                try (Response r = response) {
                    // A non-2xx status becomes an IOException, so it reaches onError like a
                    // network failure.
                    if (!r.isSuccessful()) {
                        throw new IOException("request failed, response's code is : " + r.code());
                    }
                    // Parsed here, off the main thread, so reading the body does not block the UI.
                    final T result = callback.parseNetworkResponse(r, id);
                    mainHandler.post(() -> callback.onResponse(result, id));
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onError(c, e, id));
                }
            }
        });
    }
}
