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

import s.b0;
import s.d0;
import s.e0;
import s.f;
import s.f0;
import s.x_2;

/**
 * A process-wide client holding a single session cookie, sessionlast. It is passed as "cookie" on
 * every request built here and is updated only by getAsString.
 */
public class HttpUtil {

    private static volatile HttpUtil mInstance;
    private b0 mOkHttpClient;

    private String sessionlast = "";

    /**
     * All three timeouts are in seconds and are applied with TimeUnit.SECONDS in the constructor.
     */
    private static final long READ_TIMEOUT = 30;
    private static final long WRITE_TIMEOUT = 30;
    private static final long CONNECT_TIMEOUT = 30;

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
        b0.a builder = (new b0.a())
                .k(HttpUtil.READ_TIMEOUT, TimeUnit.SECONDS)
                .R0(HttpUtil.WRITE_TIMEOUT, TimeUnit.SECONDS)
                .j0(HttpUtil.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .l0(true);
        this.mOkHttpClient = builder.f();
    }

    private f0 _getSync(String url) throws IOException {
        d0 request = (new d0.a())
                .a("cookie", sessionlast)
                .a("user-agent", "outdoor_job_android")
                .B(url)
                .b();
        return mOkHttpClient.a(request).execute();
    }

    public static String getAsString(String url) throws IOException, SocketTimeoutException {
        return getInstance()._getAsString(url);
    }

    private String _getAsString(String url) throws IOException, SocketTimeoutException {
        String sizeLog;
        f0 response = this._getSync(url);
        // Only the first Set-Cookie value is kept and any others are ignored. A response without
        // one leaves sessionlast unchanged.
        List list = response.Y().o("Set-Cookie");
        if (list.size() != 0) {
            String cookie = (String) list.get(0);
            sizeLog = "onResponse-size: " + list;
            // keep only the name=value part of the cookie
            int end = cookie.indexOf(";");
            // For example, "sid=42; Path=/; HttpOnly" becomes "sid=42".
            sessionlast = end >= 0 ? cookie.substring(0, end) : cookie;
        }

        return response.E().Q();
    }

    public static String _postSync(String url, e0 body) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        return getInstance().postSync(url, body);
    }

    /**
     * Pairs are joined exactly as given, with no percent-encoding, so callers must pass
     * already-encoded text. For example, {a=1, b=x} gives "a=1&b=x", in HashMap order, which is
     * unspecified. A null value throws NullPointerException.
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
        e0 body = e0.create(x_2.j("application/x-www-form-urlencoded; charset=utf-8"), params);
        return getInstance().postSync(url, body);
    }

    private String postSync(String url, e0 body) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        d0 request = (new d0.a())
                .a("cookie", sessionlast)
                .a("user-agent", "outdoor_job_android")
                .B(url)
                .r(body)
                .b();
        return mOkHttpClient.a(request).execute().E().Q();
    }

    /**
     * Because headers has the static type Map, this picks the private postSync, which returns the
     * whole response. The HashMap overload returns only the body text.
     */
    public static f0 _postSync(String url, Map<String, String> headers, e0 body) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        return getInstance().postSync(url, headers,body);
    }

    public static f0 getSync(String url) throws IOException {
        return getInstance()._getSync(url);
    }

    public static f0 getSync(String url, Map<String, String> headers) throws IOException {
        return getInstance()._getSync(url, headers);
    }

    private f0 _getSync(String url, Map<String, String> headers) throws IOException {
        d0.a builder = new d0.a()
                .a("cookie", sessionlast)
                .a("user-agent", "outdoor_job_android")
                .B(url);

        // Caller headers are added after the fixed cookie and user-agent entries.
        for(Map.Entry<String, String> entry : headers.entrySet()) {
            builder.a(entry.getKey(), entry.getValue());
        }

        d0 request = builder.b();

        return mOkHttpClient.a(request).execute();
    }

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
        e0 body = e0.create(x_2.j("application/x-www-form-urlencoded; charset=utf-8"), params);

        // headers is a HashMap here, so this resolves to the public postSync, which returns a
        // String.
        return getInstance().postSync(url, headers, body);
    }

    public String postSync(String url, HashMap<String, String> headers, e0 body) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        d0.a builder = new d0.a()
                .a("cookie", sessionlast)
                .a("user-agent", "outdoor_job_android")
                .B(url)
                .r(body);

        for(Map.Entry<String, String> entry : headers.entrySet()) {
            builder.a(entry.getKey(), entry.getValue());
        }

        d0 request = builder.b();

        return mOkHttpClient.a(request).execute().E().Q();
    }


    private f0 postSync(String url, Map<String, String> headers, e0 body) throws IOException, UnknownHostException, UnknownServiceException, ConnectException {
        d0.a builder = new d0.a()
                .a("cookie", sessionlast)
                .a("user-agent", "outdoor_job_android")
                .B(url)
                .r(body);

        for(Map.Entry<String, String> entry : headers.entrySet()) {
            builder.a(entry.getKey(), entry.getValue());
        }

        d0 request = builder.b();

        return mOkHttpClient.a(request).execute();
    }

    public static void downloadFileDuoThread(String url, long SIZE, long Threadpoint, f callback) throws IOException {
        getInstance().downloadFileByRange(url, SIZE, Threadpoint, callback);
    }

    /**
     * An HTTP range includes both ends, so SIZE 0 and Threadpoint 1023 request the first 1024
     * bytes. The call returns at once and results arrive through callback.
     */
    public void downloadFileByRange(String url, long SIZE, long Threadpoint, f callback) throws IOException {
        d0 request = (new d0.a())
                .n("RANGE", "bytes=" + SIZE + "-" + Threadpoint)
                .a("cookie", sessionlast)
                .a("user-agent", "outdoor_job_android")
                .B(url)
                .b();
        this.doAsync(request, callback);
    }

    /**
     * The length is not read here; the response is handed to callback.
     */
    public void getContentLength(String url, f callback) throws IOException {
        d0 request = (new d0.a())
                .a("cookie", sessionlast)
                .a("user-agent", "outdoor_job_android")
                .B(url)
                .b();
        this.doAsync(request, callback);
    }

    private f0 doSync(d0 request) throws IOException {
        return this.mOkHttpClient.a(request).execute();
    }

    private void doAsync(d0 request, f callback) throws IOException {
        this.mOkHttpClient.a(request).b(callback);
    }

    public void doGetSync(String url) throws IOException {
        d0 request = (new d0.a())
                .a("cookie", sessionlast)
                .a("user-agent", "outdoor_job_android")
                .B(url)
                .b();
        doSync(request).close();
    }
}
