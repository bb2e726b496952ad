// Stand-in for the subscribe endpoint (app.example, which can't be reached here) that
// RegisterMessagingToken posts push tokens to: an HTTP server on 127.0.0.1 that records each
// subscription and answers with the short code it assigns to that push token.
// Start: mvn -q exec:java -Dexec.mainClass=example.app.SubscribeServer -Dexec.classpathScope=compile -Dexec.args=PORT
package example.app;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SubscribeServer {
    /** The last subscription of each push token. */
    public final Map<String, JSONObject> subscriptions = new ConcurrentHashMap<>();
    /** The short code assigned to each push token. */
    public final Map<String, String> shortCodes = new ConcurrentHashMap<>();
    /** Requests answered, taken or refused. */
    public final AtomicInteger answered = new AtomicInteger();
    private final HttpServer server;

    /** Listens on 127.0.0.1 and port, 0 for any. */
    public SubscribeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().equals("/api/subscribe")) {
            answer(exchange, 404, "No such endpoint", null);
            return;
        }
        JSONObject subscription;
        try {
            subscription = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            subscription = null;
        }
        String token = subscription == null ? "" : subscription.optString("pushToken");
        if (type == null || !type.startsWith("application/json") || token.isBlank()) {
            answer(exchange, 400, "A JSON body with a pushToken is required", null);
            return;
        }
        String shortCode;
        synchronized (shortCodes) {
            shortCode = shortCodes.computeIfAbsent(token, t -> String.valueOf(100001 + shortCodes.size()));
        }
        subscriptions.put(token, subscription);
        answer(exchange, 200, "Subscribed", shortCode);
    }

    private void answer(HttpExchange exchange, int status, String message, String shortCode) throws IOException {
        byte[] body;
        try {
            body = new JSONObject().put("message", message).putOpt("shortCode", shortCode).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        answered.incrementAndGet();
    }

    public static void main(String[] args) throws IOException {
        SubscribeServer server = new SubscribeServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Subscribe endpoint: http://127.0.0.1:" + server.getPort() + "/api/subscribe");
    }
}
