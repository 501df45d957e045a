// Stand-in for an NTRIP caster (the GNSS correction server the receiver logs in to), on 127.0.0.1.
package com.ralravo.outerhelper.testsupport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an NTRIP (v1) caster on 127.0.0.1. It answers the source-table request, checks the
 * Basic credentials of a mount-point request (401 on a bad one) and then streams RTCM 3 frames it
 * makes: message 1005 with the station's ECEF position, five a second. GGA lines the client sends
 * up are kept in {@link #ggas}.
 */
public class NtripCaster implements AutoCloseable {
    public final String mountPoint;
    public final double[] stationEcef;
    public final List<String> ggas = new CopyOnWriteArrayList<>();
    private final String auth;
    private final ServerSocket server;

    public NtripCaster(String mountPoint, String user, String password, double[] stationEcef) throws IOException {
        this.mountPoint = mountPoint;
        this.stationEcef = stationEcef;
        this.auth = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread client = new Thread(() -> serve(socket), "ntrip-caster-client");
                    client.setDaemon(true);
                    client.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "ntrip-caster");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            OutputStream out = s.getOutputStream();
            String request = in.readLine();
            String authorization = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("authorization: basic ")) authorization = line.substring(21).trim();
            }
            String[] parts = request == null ? new String[0] : request.split(" ");
            if (parts.length < 2 || !parts[0].equals("GET")) {
                out.write("HTTP/1.0 400 Bad Request\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            } else if (parts[1].equals("/")) {
                String table = "STR;" + mountPoint + ";" + mountPoint + ";RTCM 3.2;1005(1);2;GPS;stand-in;CHN;0.00;0.00;1;0;none;none;B;N;0;\r\n";
                out.write(("SOURCETABLE 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + (table.length() + 15)
                        + "\r\n\r\n" + table + "ENDSOURCETABLE\r\n").getBytes(StandardCharsets.US_ASCII));
            } else if (!auth.equals(authorization)) {
                out.write("HTTP/1.0 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"/\"\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            } else if (!parts[1].equals("/" + mountPoint)) {
                out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            } else {
                // Only message 1005 is streamed, so a client gets the station's position but never
                // observation messages to correct a fix with, unlike a real caster, which relays
                // whatever its base station sends; the GGA lines sent up are stored but change
                // nothing in the stream.
                out.write("ICY 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread reader = new Thread(() -> {
                    try {
                        for (String gga = in.readLine(); gga != null; gga = in.readLine()) {
                            if (!gga.isEmpty()) ggas.add(gga);
                        }
                    } catch (IOException ignored) {
                    }
                }, "ntrip-caster-gga");
                reader.setDaemon(true);
                reader.start();
                while (!server.isClosed()) {
                    out.write(frame1005(stationEcef));
                    out.flush();
                    Thread.sleep(200);
                }
            }
            out.flush();
        } catch (IOException | InterruptedException ignored) {
        }
    }

    /** An RTCM 3 frame (0xD3, length, payload, CRC-24Q) of message 1005. */
    public static byte[] frame1005(double[] ecef) {
        byte[] payload = new byte[19];
        put(payload, 0, 12, 1005);
        put(payload, 12, 12, 1);
        put(payload, 30, 4, 0b1100);
        put(payload, 34, 38, Math.round(ecef[0] * 1e4));
        put(payload, 74, 38, Math.round(ecef[1] * 1e4));
        put(payload, 114, 38, Math.round(ecef[2] * 1e4));
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xD3;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        int crc = 0;
        for (int i = 0; i < payload.length + 3; i++) {
            crc ^= (frame[i] & 0xff) << 16;
            for (int b = 0; b < 8; b++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) crc ^= 0x1864CFB;
            }
        }
        put(frame, (payload.length + 3) * 8, 24, crc & 0xFFFFFF);
        return frame;
    }

    private static void put(byte[] p, int pos, int len, long value) {
        for (int i = 0; i < len; i++) {
            if (((value >> (len - 1 - i)) & 1) != 0) p[(pos + i) >> 3] |= (byte) (0x80 >> ((pos + i) & 7));
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
