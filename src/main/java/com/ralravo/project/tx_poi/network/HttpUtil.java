/*
 * Sends HTTP requests through one shared OkHttpClient with 30-second connect, read and write
 * timeouts and retry on connection failure. Static helpers reach the singleton through
 * getInstance. Every request built here carries the same user-agent and a cookie header taken from
 * sessionlast, which only _getAsString updates from a response's first Set-Cookie value.
 * Synchronous calls block the calling thread and must not run on Android's main thread.
 * downloadFileByRange and getContentLength enqueue instead and report through an OkHttp Callback
 * on OkHttp's own threads.
 */
package com.ralravo.project.tx_poi.network;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.MediaType;

public class HttpUtil {

    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile HttpUtil mInstance;
    private OkHttpClient mOkHttpClient;

    /**
     * Session cookie in name=value form. It is empty until _getAsString sees a Set-Cookie, and is
     * then shared by all requests and threads.
     */
    private String sessionlast = "";

    private static final long READ_TIMEOUT = 30;
    private static final long WRITE_TIMEOUT = 30;
    private static final long CONNECT_TIMEOUT = 30;

    /**
     * The lock is taken only while no instance exists; later calls read the field without locking.
     */
    public static HttpUtil getInstance() {
        if (mInstance == null) {
            synchronized (HttpUtil.class) {
                if (mInstance == null) {
                    mInstance = new HttpUtil();
                }
            }
        }
        return mInstance;
    }

    private HttpUtil() {
        OkHttpClient.Builder builder = (new OkHttpClient.Builder())
                .connectTimeout(HttpUtil.READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(HttpUtil.WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(HttpUtil.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        this.mOkHttpClient = builder.build();
    }

    /**
     * The returned Response is not closed here; the caller owns it.
     */
    private Response _getSync(String url) throws IOException {
        Request request = (new Request.Builder())
                .addHeader("cookie", sessionlast)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    public static String getAsString(String url) throws IOException, SocketTimeoutException {
        return getInstance()._getAsString(url);
    }

    private String _getAsString(String url) throws IOException, SocketTimeoutException {
        String sizeLog;
        Response response = this._getSync(url);
        // Only the first Set-Cookie header is kept; any others in the same response are dropped.
        List list = response.headers().values("Set-Cookie");
        if (list.size() != 0) {
            String cookie = (String) list.get(0);
            sizeLog = "onResponse-size: " + list;
            // keep only the name=value part of the cookie
            int end = cookie.indexOf(";");
            // For example, "SID=abc; Path=/; HttpOnly" becomes "SID=abc", and a cookie with no
            // semicolon is kept whole. Later requests send this value as their cookie header.
            sessionlast = end >= 0 ? cookie.substring(0, end) : cookie;
        }

        // string() reads the whole body into memory and closes it.
        return response.body().string();
    }

    public static String _postSync(String url, RequestBody body) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        return getInstance().postSync(url, body);
    }

    /**
     * Builds a form body by joining key=value pairs with &, in the map's iteration order: {a=1,
     * b=x} gives "a=1&b=x" or "b=x&a=1", and an empty map gives an empty body. Keys and values are
     * written as given, with no percent-encoding. A null value throws NullPointerException at
     * toString.
     */
    public static String post(String url, HashMap<String, Object> map) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        String params = "";
        int colI = 0;
        StringBuilder stringBuilder = new StringBuilder();
        Iterator iterator = map.keySet().iterator();

        while(iterator.hasNext()) {
            String key = (String)iterator.next();
            if (colI > 0) {
                stringBuilder.append("&");
            }

            stringBuilder.append(String.format("%s=%s", key, map.get(key).toString()));
            ++colI;
        }

        params = stringBuilder.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), params);
        return getInstance().postSync(url, body);
    }

    private String postSync(String url, RequestBody body) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        Request request = (new Request.Builder())
                .addHeader("cookie", sessionlast)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .post(body)
                .build();
        // The Response itself is not kept, since string() consumes and closes its body. The body
        // text is returned whatever the status code.
        return mOkHttpClient.newCall(request).execute().body().string();
    }

    /**
     * Resolves to the private Map overload below and returns the open Response, which the caller
     * must close.
     */
    public static Response _postSync(String url, Map<String, String> headers, RequestBody body) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        return getInstance().postSync(url, headers,body);
    }

    /**
     * Returns an open Response; the caller must close it or read its body fully.
     */
    public static Response getSync(String url) throws IOException {
        return getInstance()._getSync(url);
    }

    public static Response getSync(String url, Map<String, String> headers) throws IOException {
        return getInstance()._getSync(url, headers);
    }

    /**
     * Extra headers are added after the defaults with addHeader, which appends rather than
     * replaces, so passing "cookie" sends two cookie headers. A null headers map throws when
     * iterated.
     */
    private Response _getSync(String url, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder()
                .addHeader("cookie", sessionlast)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url);

        for(Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        Request request = builder.build();

        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Same form encoding as the two-argument post. Because headers is a HashMap, the call below
     * picks the public postSync that returns the body text, not the private Map overload that
     * returns a Response.
     */
    public static String post(String url, HashMap<String, String> headers, HashMap<String, Object> map) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        String params = "";
        int colI = 0;
        StringBuilder stringBuilder = new StringBuilder();
        Iterator iterator = map.keySet().iterator();

        while(iterator.hasNext()) {
            String key = (String)iterator.next();
            if (colI > 0) {
                stringBuilder.append("&");
            }

            stringBuilder.append(String.format("%s=%s", key, map.get(key).toString()));
            ++colI;
        }

        params = stringBuilder.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), params);

        return getInstance().postSync(url, headers, body);
    }

    public String postSync(String url, HashMap<String, String> headers, RequestBody body) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        Request.Builder builder = new Request.Builder()
                .addHeader("cookie", sessionlast)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .post(body);

        for(Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        Request request = builder.build();

        return mOkHttpClient.newCall(request).execute().body().string();
    }


    /**
     * Chosen only when the headers argument's static type is Map rather than HashMap; it returns
     * the Response unclosed.
     */
    private Response postSync(String url, Map<String, String> headers, RequestBody body) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        Request.Builder builder = new Request.Builder()
                .addHeader("cookie", sessionlast)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .post(body);

        for(Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        Request request = builder.build();

        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Delegates to downloadFileByRange on the shared instance.
     */
    public static void downloadFileDuoThread(String url, long start, long end, Callback callback) throws IOException {
        getInstance().downloadFileByRange(url, start, end, callback);
    }

    /**
     * An HTTP range includes both ends, so start 0 and end 1023 request the first 1024
     * bytes. The call returns at once and results arrive through callback.
     */
    public void downloadFileByRange(String url, long start, long end, Callback callback) throws IOException {
        // header sets RANGE and replaces any earlier value, while the other two headers use
        // addHeader as elsewhere. HTTP header names are case-insensitive, so the server reads this
        // as a Range header.
        Request request = (new Request.Builder())
                .header("RANGE", "bytes=" + start + "-" + end)
                .addHeader("cookie", sessionlast)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .build();
        this.doAsync(request, callback);
    }

    /**
     * Sends a plain GET, not HEAD, with the shared headers. The length has to be read from the
     * response handed to callback, and that callback owns the response.
     */
    public void getContentLength(String url, Callback callback) throws IOException {
        Request request = (new Request.Builder())
                .addHeader("cookie", sessionlast)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .build();
        this.doAsync(request, callback);
    }

    private Response doSync(Request request) throws IOException {
        return this.mOkHttpClient.newCall(request).execute();
    }

    private void doAsync(Request request, Callback callback) throws IOException {
        // enqueue returns at once; OkHttp runs the call on its dispatcher threads and then calls
        // onResponse or onFailure.
        this.mOkHttpClient.newCall(request).enqueue(callback);
    }

    public void doGetSync(String url) throws IOException {
        Request request = (new Request.Builder())
                .addHeader("cookie", sessionlast)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .build();
        // The response is closed without reading the body, and any Set-Cookie in it is not stored
        // in sessionlast.
        doSync(request).close();
    }
}
