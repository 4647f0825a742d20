/*
 * Runs an HTTP server on a free loopback port, backed by a cached thread pool. A single root
 * context records every request as a Hit, then dispatches by exact path to a registered handler;
 * when none matches it answers 404 with no body. FileRoute serves a fixed byte array in 8192-byte
 * chunks, and its volatile fields can be changed by a test while downloads are running. redirect
 * and route register other handlers. hits(path) lets tests count requests, and stop() ends the
 * server.
 */
package me.panpf.download;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A file server on 127.0.0.1 for the tests: answers Range with 206 and Content-Range, records each
 * request, and each file can be slowed or made to misbehave.
 */
class LoopbackServer {

    static class Hit {
        final String path;
        final String range;
        /**
         * The Host header as sent, so a test can see a host override.
         */
        final String host;

        Hit(HttpExchange exchange) {
            this.path = exchange.getRequestURI().getPath();
            this.range = exchange.getRequestHeaders().getFirst("Range");
            this.host = exchange.getRequestHeaders().getFirst("Host");
        }
    }

    static class FileRoute implements HttpHandler {
        final byte[] bytes;
        volatile String etag = "\"v1\"";
        volatile String contentType = "application/octet-stream";
        volatile String contentDisposition;
        volatile String contentRange;
        /**
         * 0 serves the file; any other value is sent as the status with no body.
         */
        volatile int status;
        /**
         * When set, a Range header is ignored and the whole file is sent back as 200.
         */
        volatile boolean ignoreRange;
        volatile int chunkDelayMillis;

        FileRoute(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (status != 0) {
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            boolean partial = range != null && !ignoreRange;
            // Only the range start is used: for "bytes=1000-" start is 1000 and the body runs from
            // byte 1000 to the end.
            int start = partial ? Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1")) : 0;
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.getResponseHeaders().set("ETag", etag);
            if (contentDisposition != null) {
                exchange.getResponseHeaders().set("Content-Disposition", contentDisposition);
            }
            if (partial) {
                // A set contentRange replaces the true header. Otherwise, start 1000 of 300000
                // bytes gives "bytes 1000-299999/300000".
                exchange.getResponseHeaders().set("Content-Range", contentRange != null ? contentRange
                        : "bytes " + start + "-" + (bytes.length - 1) + "/" + bytes.length);
            }
            // The declared length is what remains after start; the status is 206 only when the
            // range was honoured.
            exchange.sendResponseHeaders(partial ? 206 : 200, bytes.length - start);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int offset = start; offset < bytes.length; offset += 8192) {
                    out.write(bytes, offset, Math.min(8192, bytes.length - offset));
                    out.flush();
                    if (chunkDelayMillis > 0) {
                        Thread.sleep(chunkDelayMillis);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the client stopped reading: paused, canceled or refused
            }
        }
    }

    final List<Hit> hits = Collections.synchronizedList(new ArrayList<Hit>());
    private final ConcurrentHashMap<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;

    LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(executor);
        // Every request is recorded before dispatch, including those answered 404.
        server.createContext("/", exchange -> {
            hits.add(new Hit(exchange));
            HttpHandler route = routes.get(exchange.getRequestURI().getPath());
            if (route != null) {
                route.handle(exchange);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            // Closes the exchange after any handler, including ones that only send headers.
            exchange.close();
        });
        server.start();
    }

    static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        // Seeded with the length, so the same length gives the same bytes on every run.
        new Random(length).nextBytes(bytes);
        return bytes;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    FileRoute file(String path, byte[] bytes) {
        FileRoute route = new FileRoute(bytes);
        routes.put(path, route);
        return route;
    }

    void route(String path, HttpHandler handler) {
        routes.put(path, handler);
    }

    void redirect(String path, String location) {
        route(path, exchange -> {
            exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(302, -1);
        });
    }

    List<Hit> hits(String path) {
        List<Hit> result = new ArrayList<>();
        // Iterating a synchronized list needs its lock, because request threads may add hits at
        // the same time.
        synchronized (hits) {
            for (Hit hit : hits) {
                if (hit.path.equals(path)) {
                    result.add(hit);
                }
            }
        }
        return result;
    }

    void stop() {
        server.stop(0);
        // shutdownNow interrupts handler threads still sleeping between chunks.
        executor.shutdownNow();
    }
}
