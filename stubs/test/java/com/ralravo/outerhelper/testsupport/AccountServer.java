// Stand-in for the account backend (service.example: authcenter / usercenter / market) and the
// start-up config host (appupdate.example). One HTTP server on 127.0.0.1 that the app reaches as its
// HTTP proxy (http.proxyHost/http.proxyPort). It keeps accounts, SMS codes and tokens with expiry;
// five wrong passwords in a row lock an account (120051);
// a test may freeze an account for cancellation (12055), as the write-off request does. The market part lists the membership combos,
// takes orders (Alipay / WeChat, membership or hardware) and answers their status and the user's
// service for the product code asked (an account without one has none left: a trial that ended at
// the question). Billing answers unpaid: an order stays "wait" and no account has a service until a
// test calls markPaid. The config XML shows no start ad unless a test sets one.
package com.ralravo.outerhelper.testsupport;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer extends LocalProxyServer {
    /** token lifetime the login answer gives, in minutes */
    public static final long TOKEN_MINUTES = 24 * 60;
    public final Map<String, String[]> accounts = new ConcurrentHashMap<>(); // mobile -> {password, orgName}
    public final Map<String, String> codes = new ConcurrentHashMap<>();      // mobile -> SMS code
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();       // token -> expiry millis
    public final Map<String, String> frozen = new ConcurrentHashMap<>();    // mobile -> end of the cancellation freeze
    /** membership combos: {productId, priceId, period, price, originalPrice} */
    public final String[][] combos = {{"outdoor-vip", "p1y", "1Y", "198", "298"}, {"outdoor-vip", "p2y", "2Y", "358", "596"},
            {"outdoor-vip", "p3y", "3Y", "498", "894"}};
    /** the shop's hardware: {productId, priceId, product code (the service that comes with it), period} */
    public final String[][] hardware = {{"rtk-r1", "rtk-std", "hardware", "1Y"}};
    /** orders by id: account, kind (ali/wx), productId, priceId, buyNum, wuLiuJson, prepayId, status */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** "account/product code" -> {service type ("0" trial, "1" pro), expiry "yyyy-MM-dd HH:mm:ss"} */
    public final Map<String, String[]> services = new ConcurrentHashMap<>();
    public final Map<String, String> tokenAccounts = new ConcurrentHashMap<>();  // token -> account
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /** the start-up config XML's elements, e.g. startAds=0 */
    public volatile String configXml = "<config><startAds>0</startAds></config>";
    private final SecureRandom random = new SecureRandom();

    public AccountServer() throws IOException { }

    /** routes the JVM's HTTP traffic through this server */
    public AccountServer asProxy() {
        routeJvmHttp();
        return this;
    }

    @Override protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.endsWith(".xml")) { reply(ex, configXml); return; }
        if (path.endsWith(".png")) { image(ex); return; } // the start ad's picture the config names
        switch (name) {
            case "login": reply(ex, login(q.getOrDefault("account", ""), q.getOrDefault("password", ""))); break;
            case "loginOut": tokens.remove(q.getOrDefault("token", "")); reply(ex, "{\"code\":0}"); break;
            case "checkMobileUseable":
                reply(ex, "{\"code\":0,\"data\":{\"usable\":" + !accounts.containsKey(q.getOrDefault("mobile", "")) + "}}");
                break;
            case "getPhoneValidCode": {
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(q.getOrDefault("mobile", ""), code);
                reply(ex, "{\"code\":0,\"msg\":\"验证码已发送\"}");
                break;
            }
            case "registerForIndividual": reply(ex, register(q)); break;
            case "writeOff": { // account cancellation: the account is frozen for 15 days, the token ends
                String account = account(q.get("token"));
                if (account == null) { reply(ex, "{\"code\":401,\"msg\":\"请重新登录\"}"); break; }
                frozen.put(account, java.time.LocalDate.now().plusDays(15).toString());
                tokens.remove(q.get("token"));
                reply(ex, "{\"code\":0}");
                break;
            }
            case "getUserService": case "getUserComboInfo": case "getAliAndroidPay": case "getWxAndroidPay": case "getPayStatus": {
                String account = account(ex.getRequestHeaders().getFirst("token"));
                reply(ex, account == null ? "{\"code\":401,\"msg\":\"请重新登录\"}" : market(name, account, q));
                break;
            }
            default: ex.sendResponseHeaders(404, -1); ex.close();
        }
    }

    private String login(String account, String password) {
        String[] a = accounts.get(account);
        if (a == null) return "{\"code\":12001,\"msg\":\"账号不存在\"}";
        if (frozen.containsKey(account)) return "{\"code\":12055,\"data\":{\"cancellationTime\":\"" + frozen.get(account) + "\"}}";
        if (failures.getOrDefault(account, 0) >= 5) return "{\"code\":120051,\"msg\":\"错误次数过多\"}";
        if (!a[0].equals(password)) {
            failures.merge(account, 1, Integer::sum);
            return "{\"code\":12002,\"msg\":\"用户名或密码错误\"}";
        }
        failures.remove(account);
        String token = UUID.randomUUID().toString();
        tokens.put(token, System.currentTimeMillis() + TOKEN_MINUTES * 60_000);
        tokenAccounts.put(token, account);
        return "{\"code\":0,\"data\":{\"token\":\"" + token + "\",\"expireTime\":" + TOKEN_MINUTES
                + ",\"userName\":\"" + a[1] + "\",\"phone\":\"" + account + "\"}}";
    }

    private String account(String token) {
        Long expiry = token == null ? null : tokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis() ? tokenAccounts.get(token) : null;
    }

    private String market(String name, String account, Map<String, String> q) {
        switch (name) {
            case "getUserComboInfo": {
                StringBuilder b = new StringBuilder();
                for (String[] c : combos) b.append(b.length() == 0 ? "" : ",").append(String.format("{\"productType\":\"outdoor\","
                        + "\"productId\":\"%s\",\"priceId\":\"%s\",\"period\":\"%s\",\"price\":\"%s\",\"originalPrice\":\"%s\"}", (Object[]) c));
                return "{\"code\":0,\"data\":[" + b + "]}";
            }
            case "getUserService": { // the service of the product code asked; none is a trial ending now
                String[] sv = services.getOrDefault(account + "/" + q.getOrDefault("code", ""), new String[]{"0", time(java.time.LocalDateTime.now())});
                return "{\"code\":0,\"data\":{\"type\":\"" + sv[0] + "\",\"expireTime\":\"" + sv[1] + "\"}}";
            }
            case "getPayStatus":
                for (Map<String, String> o : orders.values())
                    if (o.get("prepayId").equals(q.get("tempRealOrderId")) && o.get("account").equals(account))
                        return "{\"code\":0,\"data\":{\"status\":\"" + o.get("status") + "\"}}";
                return "{\"code\":1,\"msg\":\"订单不存在\"}";
            default: { // getAliAndroidPay / getWxAndroidPay
                String products = q.getOrDefault("products", "");
                String productId = field(products, "productId"), priceId = field(products, "priceId");
                if (productId.isEmpty() || priceId.isEmpty()) return "{\"code\":1,\"msg\":\"商品不存在\"}";
                String id = UUID.randomUUID().toString(), prepay = UUID.randomUUID().toString();
                Map<String, String> o = new ConcurrentHashMap<>(Map.of("account", account, "kind", name.contains("Ali") ? "ali" : "wx",
                        "productId", productId, "priceId", priceId, "buyNum", field(products, "buyNum"),
                        "wuLiuJson", q.getOrDefault("wuLiuJson", ""), "prepayId", prepay, "status", "wait"));
                orders.put(id, o);
                String pay = name.contains("Ali") ? "\"payUrl\":\"app_id=0&biz_content=" + id + "\""
                        : "\"payData\":{\"appId\":\"wx0\",\"partnerId\":\"1\",\"prepayId\":\"" + prepay
                        + "\",\"packageValue\":\"Sign=WXPay\",\"nonceStr\":\"n\",\"timeStamp\":\"0\",\"sign\":\"s\"}";
                return "{\"code\":0,\"data\":{\"prepayId\":\"" + prepay + "\",\"orderId\":\"" + id + "\"," + pay + "}}";
            }
        }
    }

    /** a test's own call: the order is paid; the bought product gives the account its service for the
     *  product's period, under its code (a membership combo "outdoor", hardware its own code) */
    public void markPaid(String orderId) {
        Map<String, String> o = orders.get(orderId);
        o.put("status", "over");
        for (String[] c : combos) grant(o, c[0], c[1], "outdoor", c[2]);
        for (String[] h : hardware) grant(o, h[0], h[1], h[2], h[3]);
    }

    private void grant(Map<String, String> o, String productId, String priceId, String code, String period) {
        if (!productId.equals(o.get("productId")) || !priceId.equals(o.get("priceId"))) return;
        services.put(o.get("account") + "/" + code, new String[]{"1",
                time(java.time.LocalDateTime.now().plusYears(Integer.parseInt(period.substring(0, 1))))});
    }

    private static String time(java.time.LocalDateTime t) {
        return t.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String field(String json, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + key + "\":\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private String register(Map<String, String> q) {
        String mobile = q.getOrDefault("mobile", "");
        if (accounts.containsKey(mobile)) return "{\"code\":1,\"msg\":\"手机号已注册\"}";
        String code = codes.get(mobile);
        if (code == null || !code.equals(q.get("phoneValidCode"))) return "{\"code\":1,\"msg\":\"验证码错误\"}";
        codes.remove(mobile);
        accounts.put(mobile, new String[]{q.getOrDefault("password", ""), q.getOrDefault("orgName", "")});
        return "{\"code\":0,\"msg\":\"注册成功\"}";
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (body == null) return m;
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** a plain grey picture */
    private static void image(HttpExchange ex) throws IOException {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(72, 128, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 72; x++) for (int y = 0; y < 128; y++) img.setRGB(x, y, 0x808080);
        javax.imageio.ImageIO.write(img, "png", png);
        ex.sendResponseHeaders(200, png.size());
        ex.getResponseBody().write(png.toByteArray());
        ex.close();
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
