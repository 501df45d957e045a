package com.ralravo.project.txhttputil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import s.b0;
import s.d0;
import s.e0;
import s.f;
import s.f0;
import s.x_2;

/**
 * Http客户端
 */
public class HttpClient {
    private static HttpClient instance;
    private b0 client;
    /**
     * Starts empty and changes only in getStringWithCookie, so every request built here carries
     * the last cookie captured there.
     */
    private String cookie = "";
    private static final long READ_TIMEOUT = 10;
    private static final long CONNECT_TIMEOUT = 10;
    private static final long WRITE_TIMEOUT = 10;

    /**
     * 私有构造函数
     */
    private HttpClient() {
        // Each timeout is paired with TimeUnit.SECONDS, so the value 10 means ten seconds.
        client = new b0.a()
                .k(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .R0(READ_TIMEOUT, TimeUnit.SECONDS)
                .j0(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .l0(true)
                .f();
    }

    /**
     * 单例模式获取实例
     */
    public static HttpClient getInstance() {
        // Lazily creates one shared client, so the cookie field below is shared by every caller.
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
    public static f0 getResponse(String url) throws IOException {
        return getInstance().executeGet(url);
    }

    /**
     * 获取带自定义请求头的响应对象
     *
     * @param url     请求地址
     * @param headers 请求头
     * @return 响应对象
     */
    public static f0 getResponseWithHeaders(String url, Map<String, String> headers) throws IOException {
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
        // Joins pairs as key=value with "&" between them, e.g. {a=1, b=x} gives "a=1&b=x"; an
        // empty map gives an empty body.
        StringBuilder paramsJson = new StringBuilder();
        int i = 0;
        // Pair order follows HashMap iteration, not insertion order.
        for (String key : params.keySet()) {
            if (i > 0) {
                paramsJson.append("&");
            } else {
                // The counter only marks that the first pair is written, so no "&" precedes it.
                i++;
            }
            // Values go in through toString() unescaped; a null value throws NullPointerException.
            paramsJson.append(String.format("%s=%s", key, params.get(key).toString()));
        }
        e0 requestBody = e0.create(
                x_2.j("application/x-www-form-urlencoded; charset=utf-8"),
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
    public static String postBody(String url, e0 requestBody)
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
        // Body is built exactly as in postForm, with the same ordering and null rules.
        StringBuilder paramsJson = new StringBuilder();
        int i = 0;
        for (String key : params.keySet()) {
            if (i > 0) {
                paramsJson.append("&");
            } else {
                i++;
            }
            paramsJson.append(String.format("%s=%s", key, params.get(key).toString()));
        }
        e0 requestBody = e0.create(
                x_2.j("application/x-www-form-urlencoded; charset=utf-8"),
                paramsJson.toString());
        // Extra header entries are applied after the cookie and user-agent entries.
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
    public static f0 postWithHeaders(String url, Map<String, String> headers, e0 requestBody)
            throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        return getInstance().postWithHeadersResponse(url, headers, requestBody);
    }

    // 核心实现方法
    private f0 executeGet(String url) throws IOException, SocketTimeoutException {
        // Every request built in this class carries the current cookie and the fixed user-agent
        // value.
        d0 request = new d0.a()
                .a("cookie", cookie)
                .a("user-agent", "outdoor_job_android")
                .B(url)
                .b();
        return client.a(request).execute();
    }

    private f0 executeGetWithHeaders(String url, Map<String, String> headers) throws IOException {
        d0.a builder = new d0.a()
                .a("cookie", cookie)
                .a("user-agent", "outdoor_job_android")
                .B(url);

        // A null headers map throws NullPointerException; entries are applied after the default
        // cookie and user-agent entries.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.a(entry.getKey(), entry.getValue());
        }

        return client.a(builder.b()).execute();
    }

    private String getStringWithCookie(String url) throws IOException, SocketTimeoutException {
        f0 response = executeGet(url);
        List<String> cookies = response.Y().o("Set-Cookie");
        // No Set-Cookie header leaves the stored cookie unchanged; when several arrive, only the
        // first is kept.
        if (cookies.size() != 0) {
            String responseCookieString = cookies.get(0);
            String message = "onResponse-size: " + cookies;
            // 只保留第一个分号之前的 name=value 部分
            int end = responseCookieString.indexOf(";");
            // Example: "sid=abc; Path=/; HttpOnly" becomes "sid=abc"; a value without a semicolon
            // is kept whole.
            this.cookie = end >= 0 ? responseCookieString.substring(0, end) : responseCookieString;
        }
        // Only the string leaves this method; the response object is not returned.
        return response.E().Q();
    }

    private String postBodyAsString(String url, e0 requestBody)
            throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        d0 request = new d0.a()
                .a("cookie", cookie)
                .a("user-agent", "outdoor_job_android")
                .B(url)
                .r(requestBody)
                .b();
        return client.a(request).execute().E().Q();
    }

    private f0 postWithHeadersResponse(String url, Map<String, String> headers, e0 requestBody)
            throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        d0.a builder = new d0.a()
                .a("cookie", cookie)
                .a("user-agent", "outdoor_job_android")
                .B(url)
                .r(requestBody);

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.a(entry.getKey(), entry.getValue());
        }

        return client.a(builder.b()).execute();
    }

    /**
     * Public, unlike the other core methods, so it can be called on the instance directly.
     */
    public String postWithHeadersAsString(String url, HashMap<String, String> header, e0 requestBody)
            throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        d0.a builder = new d0.a()
                .a("cookie", cookie)
                .a("user-agent", "outdoor_job_android")
                .B(url)
                .r(requestBody);

        for (Map.Entry<String, String> entry : header.entrySet()) {
            builder.a(entry.getKey(), entry.getValue());
        }

        return client.a(builder.b()).execute().E().Q();
    }

    /**
     * Results reach the caller only through the callback, not a return value.
     */
    private void enqueueCallback(d0 request, f callback) throws IOException {
        client.a(request).b(callback);
    }

    private f0 executeRequest(d0 request) throws IOException {
        return client.a(request).execute();
    }

    public static void downloadRange(String url, long start, long end, f callback) throws IOException {
        getInstance().downloadRangeAsync(url, start, end, callback);
    }

    /**
     * The response is ignored; only exceptions and side effects of the call reach the caller.
     */
    public void getAndDiscard(String url) throws IOException {
        d0 request = new d0.a()
                .a("cookie", cookie)
                .a("user-agent", "outdoor_job_android")
                .B(url)
                .b();
        executeRequest(request);
    }

    /**
     * HTTP Range bounds are inclusive, so start 0 and end 99 request 100 bytes; header names are
     * case-insensitive.
     */
    public void downloadRangeAsync(String url, long start, long end, f callback) throws IOException {
        d0 request = new d0.a()
                .n("RANGE", "bytes=" + start + "-" + end)
                .a("cookie", cookie)
                .a("user-agent", "outdoor_job_android")
                .B(url)
                .b();
        enqueueCallback(request, callback);
    }

    /**
     * Same as downloadRangeAsync without a range, so the whole resource is requested.
     */
    public void downloadAsync(String url, f callback) throws IOException {
        d0 request = new d0.a()
                .a("cookie", cookie)
                .a("user-agent", "outdoor_job_android")
                .B(url)
                .b();
        enqueueCallback(request, callback);
    }
}
