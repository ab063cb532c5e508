/*
 * Stand-in for the app's back end, written for the tests and the start command: the JDK's HttpServer
 * on this machine, speaking the app's own protocol (AES-encrypted JSON bodies, plain JSON errors).
 * Its answers are computed from the request and from State, which starts from seed.json.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StubServer {

    /** One endpoint: takes the decrypted request and the server's state, gives the reply. */
    public interface Route {
        Reply handle(JsonObject request, State state) throws Exception;
    }

    /** The endpoints by path; a test may put its own in for one run, reset() puts the server's back. */
    public static final Map<String, Route> ROUTES = new HashMap<>();

    private static HttpServer server;
    private static State state;

    private StubServer() {
    }

    /** Starts the server once per JVM, on the host and port of the pom's settings. */
    public static synchronized State start() throws IOException {
        if (server == null) {
            String host = System.getProperty("server.host", "127.0.0.1");
            int port = Integer.getInteger("server.port", 18080);
            server = HttpServer.create(new InetSocketAddress(host, port), 0);
            server.createContext("/api/", StubServer::serve);
            server.createContext("/action/", StubServer::serve);
            server.start();
        }
        return reset();
    }

    /** Forgets every change since the seed: new users, balances, OTPs and histories. */
    public static synchronized State reset() {
        ROUTES.clear();
        SettingsApi.register();
        AccountApi.register();
        HomeApi.register();

        OfferApi.register();

        RedeemApi.register();

        PlayApi.register();

        UserApi.register();
        state = new State();
        return state;
    }

    public static synchronized State state() {
        return state;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.indexOf('/', 1) + 1);
        Reply reply;
        try {
            Route route = ROUTES.get(name);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (route == null) {
                reply = Reply.error(404, "No such path: " + name);
            } else {
                synchronized (StubServer.class) {
                    reply = route.handle(parse(body), state);
                }
            }
        } catch (Exception e) {
            reply = Reply.error(500, e.toString());
        }
        byte[] out = reply.body().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(reply.code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** A body is encrypted JSON, except for the few calls that send plain JSON. */
    private static JsonObject parse(String body) throws Exception {
        if (body.isEmpty()) {
            return new JsonObject();
        }
        String json = body.startsWith("{") ? body : AesCodec.decrypt(body);
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
