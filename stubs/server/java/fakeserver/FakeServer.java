// Fake servers for the app's web services: one in-process JDK HTTP server on 127.0.0.1, on the
// ports the app's URLs use; stubs/hosts points the app's host names here. Every reply is computed
// from the request and the data files in stubs/server/data.
package fakeserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class FakeServer {

    /** What one route gets: the method, the path and the query pairs (of the inner URL behind the proxy, with a POST's form pairs). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;

        Request(String method, String path, Map<String, String> query) {
            this.method = method;
            this.path = path;
            this.query = query;
        }

        public String param(String name) {
            String value = query.get(name);
            return value == null ? "" : value;
        }
    }

    /** A reply body; gzipped where the app reads it through GZIPInputStream. */
    public static final class Reply {
        final int status;
        final byte[] body;
        final boolean gzip;
        final String type;

        private Reply(int status, byte[] body, boolean gzip, String type) {
            this.status = status;
            this.body = body;
            this.gzip = gzip;
            this.type = type;
        }

        public static Reply plain(String text) {
            return new Reply(200, text.getBytes(StandardCharsets.UTF_8), false, "text/plain; charset=utf-8");
        }

        public static Reply gzip(String text) {
            return new Reply(200, text.getBytes(StandardCharsets.UTF_8), true, "text/plain; charset=utf-8");
        }

        /** An object (maps, lists, data classes, Gson trees) as JSON, gzipped. */
        public static Reply json(Object value) {
            return gzip(GSON.toJson(value));
        }

        public static Reply bytes(byte[] body, String type) {
            return new Reply(200, body, false, type);
        }

        public static Reply notFound() {
            return new Reply(404, "not found".getBytes(StandardCharsets.UTF_8), false, "text/plain");
        }
    }

    public interface Route {
        Reply answer(Request request) throws Exception;
    }

    static final int[] PORTS = {80, 8080, 8088};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static boolean started;

    static {
        route("/AndroidAppAlert/VersionData/data.txt", r -> Reply.plain(Data.text("version.json")));
        TrainRouteRoutes.register();
        SearchRoutes.register();
        StatusRoutes.register();
        PnrRoutes.register();
        NewsRoutes.register();
        CabRoutes.register();
        ExceptionRoutes.register();
        DestRoutes.register();
        CoachLocalMetroRoutes.register();
    }

    /** Adds a route for a path (the inner path, behind the proxy). */
    static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    private FakeServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (started) return;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        for (int port : PORTS) {
            HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 50);
            server.createContext("/", FakeServer::handle);
            server.start();
        }
        Tls.serve(loopback, FakeServer::handle);
        started = true;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] in = exchange.getRequestBody().readAllBytes();
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            String query = uri.getRawQuery();
            if (path.equalsIgnoreCase("/proxy/default.aspx")) {
                URI inner = URI.create(parse(query).get("url"));
                path = inner.getPath();
                query = inner.getRawQuery();
            }
            Map<String, String> pairs = parse(query);
            if (exchange.getRequestMethod().equals("POST")) pairs.putAll(parse(new String(in, StandardCharsets.UTF_8)));
            Route route = ROUTES.get(path);
            reply = route == null ? Reply.notFound() : route.answer(new Request(exchange.getRequestMethod(), path, pairs));
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), false, "text/plain");
        }
        byte[] body = reply.body;
        if (reply.gzip) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(body);
            }
            body = out.toByteArray();
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query pairs; the app joins them with "&&", so empty pairs are skipped. */
    static Map<String, String> parse(String query) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (query == null) return pairs;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            pairs.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return pairs;
    }
}
