/*
 * Wraps one shared OkHttp client behind a lazily created singleton and offers static helpers for
 * GET, form or raw-body POST, and ranged or whole asynchronous downloads. Every request built here
 * carries the same cookie header and a fixed user-agent. The cookie starts empty and only
 * getString replaces it, storing the name=value part of the first Set-Cookie header it receives,
 * so every later request from any helper sends that value. Synchronous helpers either hand back
 * the Response for the caller to read and close, or read the body into a String. Asynchronous
 * helpers pass the request to OkHttp's dispatcher and report through the supplied Callback.
 */
package com.ralravo.project.txhttputil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.MediaType;

/**
 * Http客户端
 */
public class HttpClient {
    /**
     * Declared volatile so that the double-checked locking in getInstance lets other threads see a
     * fully constructed instance.
     */
    private static volatile HttpClient instance;
    /**
     * Built once in the constructor and used for every call, so all requests share one connection
     * pool and one dispatcher.
     */
    private OkHttpClient client;
    /**
     * Sent as the cookie header on every request, including when it is still empty; only
     * getStringWithCookie overwrites it.
     */
    private String cookie = "";
    /**
     * All three timeouts are counted in seconds when the constructor applies them.
     */
    private static final long READ_TIMEOUT = 10;
    private static final long CONNECT_TIMEOUT = 10;
    private static final long WRITE_TIMEOUT = 10;

    /**
     * 私有构造函数
     */
    private HttpClient() {
        // retryOnConnectionFailure(true) lets OkHttp quietly attempt a request again after some
        // connection failures, so a call can reach the server more than once before an exception
        // surfaces.
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    /**
     * 单例模式获取实例
     */
    public static HttpClient getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each building a client.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * 获取响应对象
     *
     * @param url 请求地址
     * @return 响应对象
     */
    public static Response getResponse(String url) throws IOException {
        // The returned Response holds an open body, so the caller must read it fully or close it.
        return getInstance().executeGet(url);
    }

    /**
     * 获取带自定义请求头的响应对象
     *
     * @param url     请求地址
     * @param headers 请求头
     * @return 响应对象
     */
    public static Response getResponseWithHeaders(String url, Map<String, String> headers) throws IOException {
        return getInstance().executeGetWithHeaders(url, headers);
    }

    /**
     * 获取带Cookie处理的响应字符串
     *
     * @param url 请求地址
     * @return 响应字符串
     */
    public static String getString(String url) throws IOException, SocketTimeoutException {
        return getInstance().getStringWithCookie(url);
    }

    /**
     * 发送表单数据
     *
     * @param url    请求地址
     * @param params 表单参数
     * @return 响应字符串
     */
    public static String postForm(String url, HashMap<String, Object> params)
            throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        StringBuilder paramsJson = new StringBuilder();
        int i = 0;
        // Pairs are joined with '&' in HashMap iteration order, which is unspecified. The counter
        // i only records that the first pair has been written. Keys are not encoded. For example,
        // {a=1, b="x y"} can become "a=1&b=x+y", because URLEncoder turns a space into '+'.
        for (String key : params.keySet()) {
            if (i > 0) {
                paramsJson.append("&");
            } else {
                i++;
            }
            // Values go in through toString() and are URL-encoded as UTF-8; a null value throws NullPointerException.
            paramsJson.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key).toString(), "UTF-8")));
        }
        // The charset named in the media type decides how the string is turned into bytes.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                paramsJson.toString());
        return getInstance().postBodyAsString(url, requestBody);
    }

    /**
     * 发送RequestBody并返回字符串
     *
     * @param url         请求地址
     * @param requestBody 请求体
     * @return 响应字符串
     */
    public static String postBody(String url, RequestBody requestBody)
            throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        return getInstance().postBodyAsString(url, requestBody);
    }

    /**
     * 发送表单数据
     *
     * @param url    请求地址
     * @param header 请求头
     * @param params 表单参数
     * @return 响应字符串
     */
    public static String postFormWithHeaders(String url, HashMap<String, String> header, HashMap<String, Object> params)
            throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        // Encodes the pairs the same way postForm does. The caller's header entries are added
        // after the default cookie and user-agent.
        StringBuilder paramsJson = new StringBuilder();
        int i = 0;
        for (String key : params.keySet()) {
            if (i > 0) {
                paramsJson.append("&");
            } else {
                i++;
            }
            paramsJson.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key).toString(), "UTF-8")));
        }
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                paramsJson.toString());
        return getInstance().postWithHeadersAsString(url, header, requestBody);
    }

    /**
     * 发送带自定义请求头的POST请求
     *
     * @param url         请求地址
     * @param headers     请求头
     * @param requestBody 请求体
     * @return 响应对象
     */
    public static Response postWithHeaders(String url, Map<String, String> headers, RequestBody requestBody)
            throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        // The caller owns the returned Response and must close it.
        return getInstance().postWithHeadersResponse(url, headers, requestBody);
    }

    // 核心实现方法
    private Response executeGet(String url) throws IOException, SocketTimeoutException {
        // Requests built this way pass through getInstance, so they use the cookie stored by the
        // most recent getString.
        Request request = new Request.Builder()
                .addHeader("cookie", cookie)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .build();
        return client.newCall(request).execute();
    }

    private Response executeGetWithHeaders(String url, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder()
                .addHeader("cookie", cookie)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url);

        // addHeader appends instead of replacing, so a caller entry named cookie or user-agent is
        // sent alongside the defaults rather than in their place.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        return client.newCall(builder.build()).execute();
    }

    private String getStringWithCookie(String url) throws IOException, SocketTimeoutException {
        Response response = executeGet(url);
        // values returns every Set-Cookie header in order. Only the first is kept, and any others
        // are dropped.
        List<String> cookies = response.headers().values("Set-Cookie");
        if (cookies.size() != 0) {
            String responseCookieString = cookies.get(0);
            String message = "onResponse-size: " + cookies;
            // 只保留第一个分号之前的 name=value 部分
            int end = responseCookieString.indexOf(";");
            // For example, "sid=abc; Path=/" gives "sid=abc". A value without a semicolon is
            // stored whole.
            this.cookie = end >= 0 ? responseCookieString.substring(0, end) : responseCookieString;
        }
        // string() reads the whole body and closes it. The status code is never checked, so an
        // error page also comes back as ordinary text.
        return response.body().string();
    }

    private String postBodyAsString(String url, RequestBody requestBody)
            throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        Request request = new Request.Builder()
                .addHeader("cookie", cookie)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .post(requestBody)
                .build();
        // Only the body text is returned; the status and headers are lost. string() closes the
        // response after reading it.
        return client.newCall(request).execute().body().string();
    }

    private Response postWithHeadersResponse(String url, Map<String, String> headers, RequestBody requestBody)
            throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        Request.Builder builder = new Request.Builder()
                .addHeader("cookie", cookie)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .post(requestBody);

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        return client.newCall(builder.build()).execute();
    }

    /**
     * Unlike most helpers, this one is a public instance method, so callers reach it through
     * getInstance().
     */
    public String postWithHeadersAsString(String url, HashMap<String, String> header, RequestBody requestBody)
            throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        Request.Builder builder = new Request.Builder()
                .addHeader("cookie", cookie)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .post(requestBody);

        for (Map.Entry<String, String> entry : header.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        return client.newCall(builder.build()).execute().body().string();
    }

    /**
     * enqueue returns at once. The Callback's onResponse or onFailure then runs on an OkHttp
     * dispatcher thread, not on the calling thread.
     */
    private void enqueueCallback(Request request, Callback callback) throws IOException {
        client.newCall(request).enqueue(callback);
    }

    private Response executeRequest(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    /**
     * start and end are inclusive byte offsets, so 0 and 1023 ask for the first 1024 bytes.
     */
    public static void downloadRange(String url, long start, long end, Callback callback) throws IOException {
        getInstance().downloadRangeAsync(url, start, end, callback);
    }

    public void getAndDiscard(String url) throws IOException {
        Request request = new Request.Builder()
                .addHeader("cookie", cookie)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .build();
        // The body is closed without being read. The status is not examined, and the stored cookie
        // is not updated.
        executeRequest(request).close();
    }

    public void downloadRangeAsync(String url, long start, long end, Callback callback) throws IOException {
        Request request = new Request.Builder()
                .header("RANGE", "bytes=" + start + "-" + end)
                .addHeader("cookie", cookie)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .build();
        enqueueCallback(request, callback);
    }

    /**
     * Works like downloadRangeAsync but sends no Range header, so the whole resource goes to the
     * callback.
     */
    public void downloadAsync(String url, Callback callback) throws IOException {
        Request request = new Request.Builder()
                .addHeader("cookie", cookie)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .build();
        enqueueCallback(request, callback);
    }
}
