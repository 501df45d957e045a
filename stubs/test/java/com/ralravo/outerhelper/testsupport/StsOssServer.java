// Stand-in for the crash-log upload servers: the STS token service (getSTS) and the OSS bucket.
// One server on 127.0.0.1 that the app reaches as its proxy (LocalProxyServer: http, and https through CONNECT).
// getSTS hands out fresh temporary keys for a non-empty token; PutObject checks the request's
// OSS V1 signature (HMAC-SHA1) against keys it handed out, then keeps the object by "bucket/key".
package com.ralravo.outerhelper.testsupport;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StsOssServer extends LocalProxyServer {
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String[]> keys = new ConcurrentHashMap<>(); // akId -> {secret, securityToken}

    public StsOssServer() throws IOException {
        routeJvmHttp();
    }

    @Override protected void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost() : ex.getRequestHeaders().getFirst("Host");
        String path = ex.getRequestURI().getRawPath();
        if (path.endsWith("/getSTS") && "POST".equals(ex.getRequestMethod())) {
            String token = form(new String(body, StandardCharsets.UTF_8)).getOrDefault("token", "");
            if (token.isEmpty()) { reply(ex, 200, "{\"code\":\"1\",\"msg\":\"no token\"}"); return; }
            String id = "STS." + UUID.randomUUID(), secret = UUID.randomUUID().toString(), sec = UUID.randomUUID().toString();
            // Keys stay in this map for the whole run and the expiration in the reply is never
            // checked, so a key keeps passing signatureOk after its hour, whereas real STS
            // credentials stop working once they expire.
            keys.put(id, new String[]{secret, sec});
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            String exp = iso.format(new Date(System.currentTimeMillis() + 3600_000));
            reply(ex, 200, "{\"code\":\"0\",\"sts\":{\"accessKeyId\":\"" + id + "\",\"accessKeySecret\":\"" + secret
                    + "\",\"securityToken\":\"" + sec + "\",\"expiration\":\"" + exp + "\"}}");
        } else if ("PUT".equals(ex.getRequestMethod()) && host != null && host.contains(".oss-")) {
            String bucket = host.substring(0, host.indexOf('.'));
            String key = URLDecoder.decode(path.substring(1), "UTF-8");
            if (!signatureOk(ex, "/" + bucket + "/" + key)) { reply(ex, 403, "<Error><Code>SignatureDoesNotMatch</Code></Error>"); return; }
            // The body is stored without being compared with any Content-MD5 header the request
            // sends. OSS refuses a body whose digest does not match that header; this stub accepts
            // it.
            objects.put(bucket + "/" + key, body);
            try {
                ex.getResponseHeaders().add("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(body)) + "\"");
            } catch (Exception e) { throw new IOException(e); }
            ex.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
            reply(ex, 200, "");
        } else {
            reply(ex, 404, "");
        }
    }

    private boolean signatureOk(HttpExchange ex, String resource) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) return false;
        String[] k = keys.get(auth.substring(4, auth.lastIndexOf(':')));
        if (k == null || !k[1].equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) return false;
        TreeMap<String, String> h = new TreeMap<>(Map.of("content-md5", "", "content-type", ""));
        ex.getRequestHeaders().forEach((n, v) -> {
            String l = n.toLowerCase(Locale.ROOT);
            if (l.equals("content-md5") || l.equals("content-type") || l.equals("date") || l.startsWith("x-oss-")) h.put(l, v.get(0).trim());
        });
        StringBuilder s = new StringBuilder(ex.getRequestMethod()).append('\n');
        h.forEach((n, v) -> s.append(n.startsWith("x-oss-") ? n + ":" + v : v).append('\n'));
        s.append(resource);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(k[0].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String sig = Base64.getEncoder().encodeToString(mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8)));
            return auth.endsWith(":" + sig);
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
