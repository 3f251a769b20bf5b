package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A stand-in for the app's own server, which can't be had: the tests and the start command run
 * it on loopback and point the app's server URLs at it. It keeps what it is sent in a Store and
 * answers from it, on the protocol the app speaks (see Request). Requests are routed by the
 * longest registered path prefix (e.g. "user/login"); a path no route takes is a static file
 * (posters, {@code LMS/<key>.json} ...) served from the Store. Other parts add their requests
 * with {@link #route}.
 */
public final class StandInServer {
    /** Answers the requests under one path prefix. */
    public interface Handler {
        void handle(Request request) throws IOException;
    }

    private final Store store = new Store();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer http;

    public StandInServer() {
        new UserRequests(store).register(this);
        new SidaRequests(store).register(this);
        new ExamRequests(store).register(this);
        new LmsRequests(store).register(this);
        new GamesRequests(store).register(this);
        new MessengerRequests(store).register(this);
        route("user/sync", new SyncRequest(store));
        new ToolsRequests(store).register(this);
        new CommerceRequests(store).register(this);
    }

    public Store store() {
        return store;
    }

    /** Sends the requests whose words start with this prefix (words joined by "/") to handler. */
    public void route(String prefix, Handler handler) {
        routes.put(prefix, handler);
    }

    /** Starts on loopback; port 0 picks a free port. */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange, store);
            Handler handler = find(String.join("/", request.words));
            try {
                if (handler != null) {
                    handler.handle(request);
                } else {
                    serveFile(request);
                }
            } catch (RuntimeException e) {
                request.fail("Server error: " + e);
            }
        } finally {
            exchange.close();
        }
    }

    private Handler find(String path) {
        String best = null;
        for (String prefix : routes.keySet()) {
            if ((path.equals(prefix) || path.startsWith(prefix + "/"))
                    && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private void serveFile(Request request) throws IOException {
        byte[] data = store.file(request.path);
        if (data == null) {
            request.fail("Not found: " + request.path);
        } else {
            request.file(data, typeOf(request.path));
        }
    }

    static String typeOf(String name) {
        if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    /** Starts the server on the port given as the first argument, and runs until killed. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port());
    }
}
