// Stand-in for the map web APIs the app calls over https: route planning (restapi.amap.com
// /v3/direction/{walking,bicycling,driving}), POI search (/v3/place/polygon), district search
// (/v3/config/district), reverse geocoding (/v3/geocode/regeo) and the district search/outline host (tiles.geovisearth.com
// /geo/v1/district/search, /getDisRange). One proxy on 127.0.0.1 (http(s).proxyHost/Port): a CONNECT
// is answered and the tunnel's TLS is ended here with the certificate of src/test/resources/
// standin-tls.p12, which the test JVM trusts (javax.net.ssl.trustStore in pom.xml). It works on the
// small data it ships: a 3x3 road grid (routes by Dijkstra), a few named places, three districts.
package com.ralravo.outerhelper.testsupport;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class MapApiServer implements AutoCloseable {
    /** road grid nodes: lon, lat */
    static final double[][] NODES = {
            {116.300, 39.900}, {116.310, 39.900}, {116.320, 39.900},
            {116.300, 39.910}, {116.310, 39.910}, {116.320, 39.910},
            {116.300, 39.920}, {116.310, 39.920}, {116.320, 39.920}};
    /** roads: name, node chain */
    static final Object[][] ROADS = {
            {"南街", new int[]{0, 1, 2}}, {"中街", new int[]{3, 4}}, {"北街", new int[]{6, 7, 8}},
            {"西路", new int[]{0, 3, 6}}, {"中路", new int[]{1, 4, 7}}, {"东路", new int[]{2, 5, 8}}};
    /** places: name, type, address, lon, lat */
    static final List<String[]> POIS = new ArrayList<>();
    /** districts: name, code, level, parent code, outline */
    static final String[][] DISTRICTS = {
            {"示范市", "990000", "city", "", "116.300,39.900;116.320,39.900;116.320,39.920;116.300,39.920;116.300,39.900"},
            {"西城区", "990101", "district", "990000", "116.300,39.900;116.310,39.900;116.310,39.920;116.300,39.920;116.300,39.900"},
            {"东城区", "990102", "district", "990000", "116.310,39.900;116.320,39.900;116.320,39.920;116.310,39.920;116.310,39.900"}};

    static {
        POIS.add(new String[]{"人民医院", "医疗", "中路1号", "116.311", "39.911"});
        POIS.add(new String[]{"中心公园", "风景名胜", "中街2号", "116.305", "39.912"});
        POIS.add(new String[]{"火车站", "交通设施", "南街8号", "116.318", "39.901"});
        for (int i = 1; i <= 12; i++) {
            POIS.add(new String[]{"便民超市" + i + "号店", "购物", "北街" + i + "号", String.valueOf(116.300 + 0.0015 * i), String.valueOf(39.903 + 0.001 * i)});
        }
    }

    private final ServerSocket server;
    private final SSLContext tls;
    private final Gson gson = new Gson();

    public MapApiServer() throws Exception {
        tls = LocalProxyServer.standInTls();
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        LocalProxyServer.acceptEach(server, this::serve);
    }

    /** routes the JVM's http and https traffic through this server */
    public MapApiServer asProxy() {
        for (String p : new String[]{"http", "https"}) {
            System.setProperty(p + ".proxyHost", "127.0.0.1");
            System.setProperty(p + ".proxyPort", String.valueOf(server.getLocalPort()));
        }
        return this;
    }

    @Override public void close() throws IOException {
        for (String p : new String[]{"http", "https"}) {
            System.clearProperty(p + ".proxyHost");
            System.clearProperty(p + ".proxyPort");
        }
        server.close();
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String[] line = readHead(in);
            if (line[0].equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, line[1].split(":")[0], 443, true);
                ssl.setUseClientMode(false);
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
                line = readHead(in);
            }
            // the target may hold characters URI refuses (the POI polygon's '|')
            String[] target = line[1].replaceFirst("^https?://[^/]+", "").split("\\?", 2);
            byte[] body = gson.toJson(answer(target[0], query(target.length > 1 ? target[1] : null))).getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json;charset=UTF-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        } catch (Exception ignored) {
        }
    }

    /** reads a request head byte by byte (nothing past it), returns the request line's parts */
    private static String[] readHead(InputStream in) throws IOException {
        String first = null;
        while (true) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
            if (c == -1) throw new IOException("closed");
            String l = b.toString("UTF-8");
            if (first == null) first = l;
            else if (l.isEmpty()) return first.split(" ");
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private Map<String, Object> answer(String path, Map<String, String> q) {
        Map<String, Object> r = new LinkedHashMap<>();
        // Every request gets status "1" whatever its key parameter, unlike the real AMap web
        // service, which answers status "0" for a missing or wrong key; an unknown path below
        // still gets HTTP 200, with status "0" in the body.
        r.put("status", "1");
        r.put("info", "OK");
        if (path.startsWith("/v3/direction/")) {
            List<Object> steps = route(lonLat(q.get("origin")), lonLat(q.get("destination")), path.substring(14));
            r.put("route", map("paths", List.of(map("steps", steps))));
        } else if (path.equals("/v3/place/polygon")) {
            searchPoi(q, r);
        } else if (path.equals("/v3/config/district")) {
            r.put("districts", districts(q.getOrDefault("keywords", ""), null, "adcode", "districts", true));
        } else if (path.endsWith("/district/search")) {
            r.put("districts", districts(q.getOrDefault("disName", ""), null, "code", "children", false));
        } else if (path.endsWith("/district/getDisRange")) {
            r.put("districts", districts(null, q.get("code"), "code", "children", true));
        } else if (path.equals("/v3/geocode/regeo")) {
            regeo(lonLat(q.get("location")), r);
        } else {
            r.put("status", "0");
            r.put("info", "INVALID_REQUEST");
        }
        return r;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static double[] lonLat(String s) {
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
    }

    static double meters(double[] a, double[] b) {
        double r = 6371008.8, la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    private static int nearest(double[] p) {
        int best = 0;
        for (int i = 1; i < NODES.length; i++) if (meters(p, NODES[i]) < meters(p, NODES[best])) best = i;
        return best;
    }

    /** Dijkstra on the grid between the nodes nearest the two points; one step per road stretch */
    private static List<Object> route(double[] from, double[] to, String mode) {
        // Origin and destination are snapped to the nearest of the nine grid nodes, so any point,
        // even one far off the grid, is routed along these six roads only, unlike real route
        // planning on the map's road network.
        int n = NODES.length, src = nearest(from), dst = nearest(to);
        double[][] w = new double[n][n];
        String[][] road = new String[n][n];
        for (double[] row : w) Arrays.fill(row, Double.MAX_VALUE);
        for (Object[] rd : ROADS) {
            int[] c = (int[]) rd[1];
            for (int i = 1; i < c.length; i++) {
                w[c[i - 1]][c[i]] = w[c[i]][c[i - 1]] = meters(NODES[c[i - 1]], NODES[c[i]]);
                road[c[i - 1]][c[i]] = road[c[i]][c[i - 1]] = (String) rd[0];
            }
        }
        double[] dist = new double[n];
        int[] prev = new int[n];
        boolean[] done = new boolean[n];
        Arrays.fill(dist, Double.MAX_VALUE);
        Arrays.fill(prev, -1);
        dist[src] = 0;
        for (int k = 0; k < n; k++) {
            int u = -1;
            for (int i = 0; i < n; i++) if (!done[i] && (u < 0 || dist[i] < dist[u])) u = i;
            done[u] = true;
            for (int v = 0; v < n; v++)
                if (w[u][v] != Double.MAX_VALUE && dist[u] + w[u][v] < dist[v]) {
                    dist[v] = dist[u] + w[u][v];
                    prev[v] = u;
                }
        }
        List<Integer> nodes = new ArrayList<>();
        for (int v = dst; v != -1; v = prev[v]) nodes.add(0, v);
        String verb = mode.equals("walking") ? "步行" : mode.equals("bicycling") ? "骑行" : "行驶";
        // Durations come from these fixed speeds in metres per second, e.g. a 600 m walking step
        // gives 600 / 1.2 = 500 s, rather than from the service's own estimate.
        double speed = mode.equals("walking") ? 1.2 : mode.equals("bicycling") ? 4 : 10;
        // segment j runs pts[j] -> pts[j + 1]; the legs to and from the grid take their neighbour's road
        List<double[]> pts = new ArrayList<>(List.of(from));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            pts.add(NODES[nodes.get(i)]);
            names.add(i == 0 ? null : road[nodes.get(i - 1)][nodes.get(i)]);
        }
        pts.add(to);
        names.add(null);
        int k = names.size() - 1;
        names.set(0, k > 1 ? names.get(1) : "");
        names.set(k, k > 1 ? names.get(k - 1) : "");
        List<Object> steps = new ArrayList<>();
        for (int j = 0; j <= k; ) {
            StringBuilder line = new StringBuilder().append(pts.get(j)[0]).append(',').append(pts.get(j)[1]);
            double d = 0;
            int e = j;
            while (e <= k && names.get(e).equals(names.get(j))) {
                d += meters(pts.get(e), pts.get(e + 1));
                line.append(';').append(pts.get(e + 1)[0]).append(',').append(pts.get(e + 1)[1]);
                e++;
            }
            String rd = names.get(j);
            steps.add(map("instruction", "沿" + (rd.isEmpty() ? "道路" : rd) + verb + Math.round(d) + "米",
                    "road", rd, "distance", String.valueOf(Math.round(d)),
                    "duration", String.valueOf(Math.round(d / speed)), "polyline", line.toString()));
            j = e;
        }
        return steps;
    }

    private static void searchPoi(Map<String, String> q, Map<String, Object> r) {
        // Only the first two coordinate pairs are read, as opposite corners of a rectangle; the
        // real polygon parameter also takes a closed polygon of more points, which this stub cuts
        // down to the box of its first two.
        String[] c = q.get("polygon").split("[|,]");
        double l = Math.min(Double.parseDouble(c[0]), Double.parseDouble(c[2])), rt = Math.max(Double.parseDouble(c[0]), Double.parseDouble(c[2]));
        double b = Math.min(Double.parseDouble(c[1]), Double.parseDouble(c[3])), t = Math.max(Double.parseDouble(c[1]), Double.parseDouble(c[3]));
        List<Object> found = new ArrayList<>();
        for (String[] p : POIS) {
            double x = Double.parseDouble(p[3]), y = Double.parseDouble(p[4]);
            // Only the place name is matched against keywords, as a plain substring, and an empty
            // or absent keywords matches every place in the box.
            if (p[0].contains(q.getOrDefault("keywords", "")) && x >= l && x <= rt && y >= b && y <= t)
                found.add(map("id", "P" + POIS.indexOf(p), "name", p[0], "type", p[1], "address", p[2], "location", p[3] + "," + p[4]));
        }
        int size = Integer.parseInt(q.getOrDefault("offset", "20")), page = Integer.parseInt(q.getOrDefault("page", "1"));
        r.put("count", String.valueOf(found.size()));
        r.put("pois", found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size)));
    }

    /** the address of a point: the smallest district holding it, and the nearest place within 500 m */
    private static void regeo(double[] p, Map<String, Object> r) {
        String[] in = null;
        for (String[] d : DISTRICTS) {
            double[] c = Arrays.stream(d[4].split("[;,]")).mapToDouble(Double::parseDouble).toArray();
            double l = Math.min(c[0], c[4]), rt = Math.max(c[0], c[4]), b = Math.min(c[1], c[5]), t = Math.max(c[1], c[5]);
            if (p[0] >= l && p[0] <= rt && p[1] >= b && p[1] <= t) in = d;
        }
        String[] near = null;
        for (String[] poi : POIS) {
            double[] at = {Double.parseDouble(poi[3]), Double.parseDouble(poi[4])};
            if (meters(p, at) < 500 && (near == null || meters(p, at) < meters(p, new double[]{Double.parseDouble(near[3]), Double.parseDouble(near[4])}))) near = poi;
        }
        // The address is just the district name plus the nearest place's address and name, without
        // the province, city and street parts the real service fills in.
        r.put("regeocode", map("formatted_address", (in == null ? "" : in[0]) + (near == null ? "" : near[2] + near[0] + "附近"),
                "addressComponent", map("adcode", in == null ? "" : in[1])));
    }

    /** by name part or by code; children nested, outline only when asked */
    private static List<Object> districts(String name, String code, String codeKey, String childKey, boolean outline) {
        List<Object> out = new ArrayList<>();
        for (String[] d : DISTRICTS) {
            if (name != null ? !name.isEmpty() && d[0].contains(name) : d[1].equals(code)) out.add(district(d, codeKey, childKey, outline, name != null && !outline));
        }
        return out;
    }

    private static Map<String, Object> district(String[] d, String codeKey, String childKey, boolean outline, boolean withChildren) {
        List<Object> children = new ArrayList<>();
        if (withChildren) for (String[] c : DISTRICTS) if (c[3].equals(d[1])) children.add(district(c, codeKey, childKey, false, true));
        String[] ring = d[4].split("[;,]");
        double cx = 0, cy = 0;
        for (int i = 0; i < ring.length - 2; i += 2) {
            cx += Double.parseDouble(ring[i]);
            cy += Double.parseDouble(ring[i + 1]);
        }
        int k = ring.length / 2 - 1;
        Map<String, Object> m = map("name", d[0], codeKey, d[1], "level", d[2], "center", (cx / k) + "," + (cy / k), childKey, children);
        if (outline) m.put("polyline", d[4]);
        return m;
    }
}
