// Stand-in for the DEM host (viewfinderpanoramas.org/dem3/<sheet>.zip) the HGT download fetches from:
// one HTTP server on 127.0.0.1, reached as the JVM's HTTP proxy. For the sheet it is given it serves a
// zip it makes: <sheet>/<tile>.hgt, an SRTM3 tile (1201 x 1201 big-endian 16-bit samples, rows north to
// south) filled from a small grid of known heights, each grid cell an equal block of the tile.
package com.ralravo.outerhelper.testsupport;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DemServer extends LocalProxyServer {
    public static final int SAMPLES = 1201;
    private final String sheet, tile;
    private final short[][] grid;
    private final byte[] zip;

    /** sheet e.g. "J50", tile e.g. "N39E116", grid rows north to south, columns west to east */
    public DemServer(String sheet, String tile, short[][] grid) throws IOException {
        this.sheet = sheet;
        this.tile = tile;
        this.grid = grid;
        this.zip = makeZip();
    }

    public DemServer asProxy() {
        routeJvmHttp();
        return this;
    }

    private byte[] makeZip() throws IOException {
        byte[] hgt = new byte[SAMPLES * SAMPLES * 2];
        for (int r = 0; r < SAMPLES; r++)
            for (int c = 0; c < SAMPLES; c++) {
                short h = grid[r * grid.length / SAMPLES][c * grid[0].length / SAMPLES];
                int i = (r * SAMPLES + c) * 2;
                hgt[i] = (byte) (h >> 8);
                hgt[i + 1] = (byte) h;
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(sheet + "/"));
            z.closeEntry();
            z.putNextEntry(new ZipEntry(sheet + "/" + tile + ".hgt"));
            z.write(hgt);
            z.closeEntry();
        }
        return out.toByteArray();
    }

    @Override protected void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().endsWith("/dem3/" + sheet + ".zip")) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
        ex.sendResponseHeaders(200, zip.length);
        ex.getResponseBody().write(zip);
        ex.close();
    }
}
