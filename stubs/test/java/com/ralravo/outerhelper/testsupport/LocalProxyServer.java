// Test support: the part the stand-in HTTP servers share. One HTTP server on 127.0.0.1 that the app
// reaches as the JVM's HTTP proxy (http.proxyHost/http.proxyPort); the hosts in the code stay as written.
package com.ralravo.outerhelper.testsupport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;

public abstract class LocalProxyServer implements AutoCloseable {
    private final HttpServer server;

    protected LocalProxyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    protected abstract void handle(HttpExchange ex) throws IOException;

    public int port() { return server.getAddress().getPort(); }

    /** routes the JVM's HTTP traffic through this server */
    protected void routeJvmHttp() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    @Override public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
