/*
 * Replacement, not the real thing: a small local server standing in for the speed test's outside
 * endpoints, which can't be had here. It serves /download (a body of a set size), reads /upload
 * bodies to the end, and answers /ip with the caller's own address. use() points the app's
 * settings (system properties) at it, and the ping target at this machine.
 */
package speedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SpeedServer {
    private final HttpServer server;

    /** Starts on a free loopback port; each download sends downloadBytes bytes. */
    public SpeedServer(final int downloadBytes) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/download", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, downloadBytes);
                OutputStream body = exchange.getResponseBody();
                byte[] buffer = new byte[10 * 1024];
                for (int left = downloadBytes; left > 0; left -= buffer.length) {
                    body.write(buffer, 0, Math.min(left, buffer.length));
                }
                exchange.close();
            }
        });
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream body = exchange.getRequestBody();
                byte[] buffer = new byte[10 * 1024];
                while (body.read(buffer) != -1) {
                }
                reply(exchange, "ok");
            }
        });
        server.createContext("/ip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, exchange.getRemoteAddress().getAddress().getHostAddress());
            }
        });
        server.start();
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Points the app's download, upload and public-IP settings here, and its ping at 127.0.0.1. */
    public SpeedServer use() {
        System.setProperty("speed.download.url", url("/download"));
        System.setProperty("speed.upload.url", url("/upload"));
        System.setProperty("speed.ip.url", url("/ip"));
        System.setProperty("speed.ping.host", "127.0.0.1");
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}
