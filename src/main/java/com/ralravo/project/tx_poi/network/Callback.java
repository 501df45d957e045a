/*
 * Generic request callback. parseNetworkResponse turns a raw response into T, onResponse receives
 * T, and onError receives failures; every call carries the request id.
 */
package com.ralravo.project.tx_poi.network;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    /** 在请求线程解析响应 */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
