/*
 * Starts a loopback-only HTTP server as soon as it is constructed, with two fixed handlers, and
 * stop() shuts it down without waiting.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the two HTTP servers the app names, both on port 80 of this machine:
 * activation-server.example refuses every serial (POST /api/licensing/register answers 404), and
 * downloads.example serves /Language/<file> from the folder downloads.
 */
public class HttpServers {
    public File downloads;
    private final HttpServer server;

    public HttpServers(int port, File downloads) throws IOException {
        this.downloads = downloads;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/licensing/register", exchange -> {
            exchange.getRequestBody().readAllBytes();
            send(exchange, 404, "{\"is_activated\":false,\"message\":\"serial not valid\"}".getBytes());
        });
        server.createContext("/Language/", exchange -> {
            File file = new File(this.downloads, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "not found".getBytes());
            }
        });
        server.start();
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public void stop() {
        server.stop(0);
    }
}
