/*
 * Runs the JDK's built-in HttpServer on a loopback port chosen by the OS and points HttpClient at
 * it to see what the client really sends. In the first test a login path sets a cookie, and an
 * echo path returns the parsed form, the cookie, the User-Agent and the Content-Type as JSON. That
 * shows the cookie from the GET is sent again on a later POST. The second test posts a JSON value
 * that contains & and +, and it passes only if the client encodes form values so that they decode
 * back unchanged.
 */
package com.ralravo.project.txhttputil

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.InetSocketAddress
import java.net.URLDecoder

class HttpClientTest {
    /**
     * Sends a 200 with the exact byte length as Content-Length, then closes the exchange.
     */
    private fun send(ex: HttpExchange, text: String) {
        val b = text.toByteArray()
        ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.write(b); ex.close()
    }

    @Test
    fun formPostCarriesTheCookieKeptFromGetString() {
        // Port 0 lets the OS pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/login") { ex ->
            ex.responseHeaders.add("Set-Cookie", "sid=abc123; Path=/; HttpOnly")
            send(ex, "ok")
        }
        server.createContext("/echo") { ex ->
            val form = String(ex.requestBody.readAllBytes()).split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
            val h = ex.requestHeaders
            send(ex, JSONObject(mapOf("name" to form["name"], "n" to form["n"], "cookie" to h.getFirst("cookie"),
                "ua" to h.getFirst("user-agent"), "type" to h.getFirst("Content-Type"))).toString())
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            // This GET must come first: its Set-Cookie is what the later POST has to carry,
            // without the Path and HttpOnly attributes.
            assertEquals("ok", HttpClient.getString("$base/login"))
            val reply = JSONObject(HttpClient.postForm("$base/echo", hashMapOf<String, Any>("name" to "li", "n" to 2)))
            assertEquals("li", reply.getString("name"))
            // The Int 2 arrives as the text 2.
            assertEquals("2", reply.getString("n"))
            assertEquals("sid=abc123", reply.getString("cookie"))
            assertEquals("outdoor_job_android", reply.getString("ua"))
            assertEquals("application/x-www-form-urlencoded; charset=utf-8", reply.getString("type"))
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun anOrderAddressWithAnAmpersandAndAPlusArrivesWhole() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/order") { ex ->
            val form = String(ex.requestBody.readAllBytes()).split("&")
                .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            send(ex, form["wuLiuJson"] ?: "")
        }
        server.start()
        try {
            val address = "{\"name\":\"张三\",\"address\":\"A&B大厦 1+2号楼\"}"
            assertEquals(address, HttpClient.postFormWithHeaders("http://127.0.0.1:${server.address.port}/order",
                hashMapOf("token" to "t"), hashMapOf<String, Any>("wuLiuJson" to address)))
        } finally {
            server.stop(0)
        }
    }
}
