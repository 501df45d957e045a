// Test support: the part the stand-in HTTP servers share. One HTTP server on 127.0.0.1 that the app
// reaches as the JVM's proxy (http(s).proxyHost/Port); the hosts in the code stay as written. https
// comes as CONNECT to a tunnel that hands the bytes to an HTTPS server with the same handler, ending
// TLS with standin-tls.p12, which the test JVM trusts (javax.net.ssl.trustStore in pom.xml).
package com.ralravo.outerhelper.testsupport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public abstract class LocalProxyServer implements AutoCloseable {
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnel;
    /** paths asked for over plain HTTP, for tests that check what went without TLS */
    public final Set<String> cleartextPaths = ConcurrentHashMap.newKeySet();

    protected LocalProxyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> { cleartextPaths.add(ex.getRequestURI().getPath()); handle(ex); });
        server.start();
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(standInTls()));
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        acceptEach(tunnel, this::connect);
    }

    protected abstract void handle(HttpExchange ex) throws IOException;

    public int port() { return server.getAddress().getPort(); }

    /** routes the JVM's HTTP and HTTPS traffic through this server */
    protected void routeJvmHttp() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    @Override public void close() {
        for (String p : new String[]{"http", "https"}) {
            System.clearProperty(p + ".proxyHost");
            System.clearProperty(p + ".proxyPort");
        }
        server.stop(0);
        tlsServer.stop(0);
        try { tunnel.close(); } catch (IOException ignored) { }
    }

    /** serves each connection the server socket accepts on a thread of its own, until it is closed */
    static void acceptEach(ServerSocket server, Consumer<Socket> serve) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve.accept(s)).start();
                } catch (IOException ignored) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static SSLContext standInTls() throws IOException {
        try (InputStream in = LocalProxyServer.class.getResourceAsStream("/standin-tls.p12")) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "standin".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "standin".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** answers a CONNECT, then pipes the client's bytes to the HTTPS server and back */
    private void connect(Socket client) {
        try (Socket c = client; Socket target = new Socket("127.0.0.1", tlsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) >= 0; ) last = (last << 8) | b;
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> pipe(target, c));
            back.start();
            pipe(c, target);
            back.join();
        } catch (Exception ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) { out.write(buf, 0, n); out.flush(); }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }
}
