/*
 * Serves files under stubs/cdn from a loopback HTTP server on a port the system picks. start
 * builds the server and then publishes its address in the system property the URL factory names,
 * so app code that reads it fetches from here; stop clears the property before shutting the server
 * down. Each request path is looked up under ROOT.
 */
package com.lanrevio.mathacademy;

import com.lanrevio.mathacademy.utils.URLFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * The CDN stand-in for the tests: a plain static file server over stubs/cdn on this machine,
 * which the bucket setting points the app at.
 */
final class Cdn implements HttpHandler {

    private static final File ROOT = new File("stubs/cdn");

    private final HttpServer mServer;

    private Cdn() throws IOException {
        // Port 0 asks for any free port; a backlog of 0 uses the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    static Cdn start() throws IOException {
        Cdn cdn = new Cdn();
        System.setProperty(URLFactory.BUCKET_URL_PROPERTY, "http://127.0.0.1:" + cdn.mServer.getAddress().getPort());
        return cdn;
    }

    void stop() {
        System.clearProperty(URLFactory.BUCKET_URL_PROPERTY);
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The request path is appended to ROOT; a missing file or a directory gives 404, and -1
        // means no body is sent.
        File file = new File(ROOT, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (file.getName().endsWith(".json")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        // The length is known up front, so the body is sent with a fixed length rather than
        // chunked.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
