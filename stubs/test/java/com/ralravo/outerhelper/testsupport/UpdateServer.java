// Stand-in for the update hosts: the version XML and the APK (appupdate.example) and the base-layers
// zip (update.layers.example). One HTTP server on 127.0.0.1 that the app reaches as its HTTP proxy.
// The APK is bytes it makes, announced with their real MD5; the zip holds a small layer file under a
// GBK-encoded Chinese name, as the layer host packs it.
package com.ralravo.outerhelper.testsupport;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer extends LocalProxyServer {
    public static final String APK_NAME = "app-release.apk";
    public static final String LAYER_NAME = "底图/行政区.kml";
    public volatile String version = "1.0.0";
    public volatile String message = "";
    public final byte[] apk = new byte[200_000];
    public volatile int apkRequests;

    public UpdateServer() throws IOException {
        new java.util.Random(7).nextBytes(apk);
    }

    public UpdateServer asProxy() {
        routeJvmHttp();
        return this;
    }

    @Override protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/version.xml")) {
            reply(ex, ("<update><version>" + version + "</version><name>" + APK_NAME + "</name><md5>" + md5(apk)
                    + "</md5><info>修复问题</info><url>http://appupdate.example/wyjl/apk/" + APK_NAME + "</url>"
                    + (message.isEmpty() ? "" : "<msg>" + message + "</msg>") + "</update>").getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".apk")) {
            apkRequests++;
            reply(ex, apk);
        } else if (path.endsWith("BaseLayers.zip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out, Charset.forName("GBK"))) {
                zip.putNextEntry(new ZipEntry(LAYER_NAME));
                zip.write("<kml><Document><name>行政区</name></Document></kml>".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            reply(ex, out.toByteArray());
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    public static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, byte[] b) throws IOException {
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
