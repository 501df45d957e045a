/*
 * A lazily created singleton wraps one OkHttpClient, and the static methods forward to it. Every
 * request sends the stored cookie and a fixed user-agent. Only fetch updates that cookie, so
 * requests made after it, through any method, carry the cookie it set. postBody, postForm and
 * postFormWithHeaders return the body as a string, while getBody, getResponse and postBodyResponse
 * return the open Response for the caller to close. download and enqueueGet run asynchronously and
 * report through a Callback.
 */
package com.ralravo.project.tx_watercamerax.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.URLEncoder;
import java.net.UnknownServiceException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
    /**
     * 设置连接超时时间，单位秒
     */
    private static final long CONNECT_TIMEOUT = 10;

    /**
     * 设置读取超时时间，单位秒
     */
    private static final long READ_TIMEOUT = 10;

    /**
     * 设置写入超时时间，单位秒
     */
    private static final long WRITE_TIMEOUT = 10;

    /**
     * Starts empty, so requests made before the first fetch send an empty cookie header.
     * fetchBodyStoringCookie replaces this value rather than merging into it.
     */
    private String cookie = "";


    private OkHttpClient client;
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile HttpClient instance;

    private HttpClient() {
        // All three timeouts are 10 seconds. retryOnConnectionFailure lets OkHttp retry a request
        // whose connection fails.
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    /**
     * 常用的get请求，可以模拟简单的请求从而获取cookie
     *
     * @param url get地址
     */
    private String fetchBodyStoringCookie(String url) throws IOException, SocketTimeoutException {
        // Keeps only the first Set-Cookie header, cut at its first ';', so "sid=abc; Path=/" is
        // stored as "sid=abc". Reading the body with string() also closes the response.
        Response response = executeGet(url);
        List<String> cookies = response.headers().values("Set-Cookie");
        if (cookies.size() != 0) {
            String dataCookie = cookies.get(0);
            int semicolon = dataCookie.indexOf(";");
            cookie = semicolon >= 0 ? dataCookie.substring(0, semicolon) : dataCookie;
        }
        return response.body().string();
    }

    private Response executeGet(String url) throws IOException, SocketTimeoutException {
        Request request = new Request.Builder()
                .addHeader("cookie", cookie)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .build();
        return client.newCall(request).execute();
    }

    /**
     * Caller headers are added after the cookie and user-agent. addHeader appends, so a "cookie"
     * entry from the caller sends a second header instead of replacing the stored one.
     */
    private Response executeGetWithHeaders(String url, Map<String, String> inputHeaders) throws IOException {
        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("cookie", cookie)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url);

        for (Map.Entry<String, String> entry : inputHeaders.entrySet()) {
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }

        Request request = requestBuilder.build();
        return client.newCall(request).execute();
    }

    public static String postBody(
            String url,
            RequestBody body
    ) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        return getInstance().executePost(url, body);
    }

    public static Response postBodyResponse(
            String url,
            Map<String, String> inputHeaders,
            RequestBody body
    ) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        return getInstance().executePostResponse(url, inputHeaders, body);
    }

    private void enqueue(
            Request request,
            Callback callback
    ) throws IOException {
        client.newCall(request).enqueue(callback);
    }

    private Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    /**
     * The Range request is inclusive at both ends, so 0 and 1023 ask for the first 1024 bytes. The
     * response arrives on the callback.
     */
    public static void download(
            String url,
            long startIndex,
            long endIndex,
            Callback callback
    ) throws IOException {
        getInstance().downloadRange(url, startIndex, endIndex, callback);
    }

    public static String fetch(String url) throws IOException, SocketTimeoutException {
        return getInstance().fetchBodyStoringCookie(url);
    }

    /**
     * The outer check avoids taking the lock once the instance exists. The inner check stops two
     * threads that both saw null from building two clients.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public static Response getBody(String url) throws IOException {
        return getInstance().executeGet(url);
    }

    public static Response getResponse(
            String url,
            Map<String, String> inputHeaders
    ) throws IOException {
        return getInstance().executeGetWithHeaders(url, inputHeaders);
    }

    /**
     * Joins key=value pairs with '&' in HashMap iteration order, which is unspecified, so {a=1,
     * b=x} may give "a=1&b=x" or "b=x&a=1". Values are URL-encoded from toString(), and a null
     * value throws NullPointerException.
     */
    public static String postForm(String url, HashMap<String, Object> inputForm) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        int index = 0;
        StringBuilder sb = new StringBuilder();
        for (String key : inputForm.keySet()) {
            if (index > 0) {
                sb.append("&");
            }
            String param = String.format("%s=%s", key, URLEncoder.encode(inputForm.get(key).toString(), "UTF-8"));
            sb.append(param);
            index += 1;
        }

        // Only the values are URL-encoded; keys go in as given, so they must already be URL-safe.
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), sb.toString());

        return getInstance().executePost(url, body);
    }

    /**
     * Builds the form body the same way as postForm, then sends it through postForBody with the
     * extra headers.
     */
    public static String postFormWithHeaders(String url, HashMap<String, String> inputHeaders, HashMap<String, Object> inputForm) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        int index = 0;
        StringBuilder sb = new StringBuilder();
        for (String key : inputForm.keySet()) {
            if (index > 0) {
                sb.append("&");
            }
            String param = String.format("%s=%s", key, URLEncoder.encode(inputForm.get(key).toString(), "UTF-8"));
            sb.append(param);
            index += 1;
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), sb.toString());

        return getInstance().postForBody(url, inputHeaders, body);
    }

    /**
     * The status code is not checked, so the body is returned for any status. string() reads the
     * whole body into memory and closes the response.
     */
    private String executePost(
            String url,
            RequestBody body
    ) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        Request request = new Request.Builder()
                .addHeader("cookie", cookie)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * The returned Response still holds its body and connection, so the caller must close it.
     */
    private Response executePostResponse(
            String url,
            Map<String, String> inputHeaders,
            RequestBody body
    ) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("cookie", cookie)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .post(body);
        for (Map.Entry<String, String> entry : inputHeaders.entrySet()) {
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }

        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        return response;
    }

    /**
     * The response returned by execute is closed without being read.
     */
    public void fetchVoid(String url) throws IOException {
        Request request = new Request.Builder()
                .addHeader("cookie", cookie)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .build();
        execute(request).close();
    }

    public void downloadRange(String url, long startIndex, long endIndex, Callback callback) throws IOException {
        // header() sets RANGE, replacing any earlier value. Header names are case-insensitive, so
        // the server reads it as Range.
        Request request = new Request.Builder()
                .header("RANGE", "bytes=" + startIndex + "-" + endIndex)
                .addHeader("cookie", cookie)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .build();
        enqueue(request, callback);
    }


    /**
     * An asynchronous GET with the same headers as executeGet; the result or failure goes to the
     * callback.
     */
    public void enqueueGet(String url, Callback callback) throws IOException {
        Request request = new Request.Builder()
                .addHeader("cookie", cookie)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .build();
        enqueue(request, callback);
    }

    /**
     * Builds the same request as executePostResponse but returns the body as a string, reading and
     * closing the response.
     */
    public String postForBody(
            String url,
            HashMap<String, String> inputHeaders,
            RequestBody body
    ) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("cookie", cookie)
                .addHeader("user-agent", "outdoor_job_android")
                .url(url)
                .post(body);
        for (Map.Entry<String, String> entry : inputHeaders.entrySet()) {
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }

        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }
}
