package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Stand-in for the app's API server: the app's paths answered from State (see Routes), files under
 * /files/ and pages under /h5/. Run main (port 8686, or -Dserver.port), or from tests:
 * start(8686), reset(), read(state -> ...) and edit(state -> ...).
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 8686;

    private static volatile State state;
    private static Routes routes;
    private static int port;
    private static boolean log;

    private StubServer() {}

    public static void main(String[] args) {
        log = true;
        start(Integer.getInteger("server.port", DEFAULT_PORT));
        System.out.println("Server stand-in listening on http://localhost:" + port + "/");
    }

    public static void start() {
        start(DEFAULT_PORT);
    }

    /**
     * Starts serving on the port, with the state of the seed; does nothing when this class already
     * serves. A server that another class loader of this JVM started on the port (another
     * Robolectric sandbox) is taken over, with fresh state.
     */
    public static synchronized void start(int port) {
        if (routes != null) return;
        StubServer.port = port;
        routes = new Routes();
        reset();
        String key = "stubs.server.http." + port;
        HttpServer http = (HttpServer) System.getProperties().get(key);
        try {
            if (http == null) {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                http.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                http.start();
                System.getProperties().put(key, http);
            } else {
                http.removeContext("/");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", StubServer::handle);
    }

    /** Puts the state back to the seed: no users, sessions, purchases or kept files. */
    public static synchronized void reset() {
        Path dir = Paths.get(System.getProperty("java.io.tmpdir"), "ereader-stub-files-" + port);
        if (java.nio.file.Files.exists(dir)) {
            try (Stream<Path> all = java.nio.file.Files.walk(dir)) {
                all.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(java.io.File::delete);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        state = new State("http://localhost:" + port, dir);
    }

    /** Reads the state under its lock (no request runs meanwhile). */
    public static <T> T read(Function<State, T> reader) {
        State s = state;
        synchronized (s) {
            return reader.apply(s);
        }
    }

    /** Changes the state under its lock, e.g. edit(s -> s.newestUser().coins = 500). */
    public static void edit(Consumer<State> editor) {
        State s = state;
        synchronized (s) {
            editor.accept(s);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            State s = state;
            if (StaticFiles.serve(ex, s, routes, path)) return;
            Routes.Handler handler = routes.paths.get(Routes.strip(path));
            if (handler == null) {
                if (log) System.out.println(ex.getRequestMethod() + " " + path + " -> 404");
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject out = new JsonObject();
            synchronized (s) {
                try {
                    Object payload = handler.handle(new Call(s, Routes.strip(path), ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body));
                    if (payload instanceof Routes.Text) {
                        send(ex, 200, "text/plain; charset=utf-8", ((Routes.Text) payload).text.getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    out.addProperty("StatusCode", 10000);
                    out.addProperty("Description", "OK");
                    out.add("ResponseObject", State.GSON.toJsonTree(payload));
                } catch (ApiError e) {
                    out.addProperty("StatusCode", e.code);
                    out.addProperty("Description", e.getMessage());
                }
            }
            if (log) System.out.println(ex.getRequestMethod() + " " + path + " -> " + out.get("StatusCode"));
            send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
