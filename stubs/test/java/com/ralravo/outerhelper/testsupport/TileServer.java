// Stand-in for the map tile host (tiles.example) the offline download fetches from: one HTTP server
// on 127.0.0.1, reached as the JVM's HTTP proxy, that makes each tile it serves: a plain 256x256 PNG
// whose colour comes from z/x/y. It counts the tiles it has served; a test may make it busy (503) at some levels.
package com.ralravo.outerhelper.testsupport;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class TileServer extends LocalProxyServer {
    private static final Pattern TILE = Pattern.compile(".*/(\\d+)/(\\d+)/(\\d+)\\.png");
    public final AtomicInteger served = new AtomicInteger();
    /** levels whose tiles are answered 503 (the host busy), and how many were */
    public final Set<Integer> busyLevels = ConcurrentHashMap.newKeySet();
    public final AtomicInteger refused = new AtomicInteger();

    public TileServer() throws IOException { }

    /** routes the JVM's HTTP traffic through this server */
    public TileServer asProxy() {
        routeJvmHttp();
        return this;
    }

    /** the PNG of tile z/x/y: 256x256 RGB of one colour */
    public static byte[] tile(int z, int x, int y) throws IOException {
        byte[] rgb = {(byte) (z * 40), (byte) (x * 70), (byte) (y * 90)};
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(pixels)) {
            for (int r = 0; r < 256; r++) {
                d.write(0); // no filter
                for (int c = 0; c < 256; c++) d.write(rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(out);
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[] {0, 0, 1, 0, 0, 0, 1, 0, 8, 2, 0, 0, 0}); // 256 x 256, 8-bit RGB
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream png, String type, byte[] data) throws IOException {
        png.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        png.write(t);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        png.writeInt((int) crc.getValue());
    }

    @Override protected void handle(HttpExchange ex) throws IOException {
        Matcher m = TILE.matcher(ex.getRequestURI().getPath());
        if (!m.matches()) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
        if (busyLevels.contains(Integer.parseInt(m.group(1)))) {
            ex.sendResponseHeaders(503, -1);
            ex.close();
            refused.incrementAndGet();
            return;
        }
        byte[] b = tile(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
        served.incrementAndGet();
    }
}
