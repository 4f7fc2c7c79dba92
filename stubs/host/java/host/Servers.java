// Stand-in for the game's servers (LiveCloud stats / cloud control, ...): one in-process HTTP server on 127.0.0.1.
// The app's URLs name hosts such as sdk.streaming.example; start() makes this server the JVM's HTTP proxy
// (http.proxyHost / http.proxyPort), so those absolute-URI requests arrive here and are routed by host.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class Servers {

    /** what a stand-in answers: status and body */
    public static final class Answer {
        final int status;
        final byte[] body;

        public Answer(int status, String body) {
            this(status, body.getBytes(StandardCharsets.UTF_8));
        }

        public Answer(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    /** one server part: answers a request made to its host */
    public interface Part {
        Answer answer(String method, String path, String query, Map<String, List<String>> headers, byte[] body)
                throws Exception;
    }

    /** every request received, as "METHOD http://host/path?query" followed by the body */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private static final Map<String, Part> parts = new ConcurrentHashMap<>();
    private static HttpServer server;

    private Servers() {
    }

    /** starts the server once, routes the app's hosts to it, and returns its port */
    public static synchronized int start() throws IOException {
        if (server == null) {
            route("sdk.streaming.example", new StatsServer());
            route("127.0.0.1", new UploadServer());
            route("update.langrensha.example", new UpdateServer());
            route("img.media-cdn.example", new PluginServer());
            route("schedule.live.example", new ScheduleServer());
            route("schedule.example", new ScheduleServer());
            route("g.live.example", new ScheduleServer());
            route("g2.live.example", new ScheduleServer());
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", Servers::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "server-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** the address of this server, for what the app reaches without a host name (e.g. upload domains) */
    public static String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void route(String host, Part part) {
        parts.put(host, part);
    }

    /** the setting named, else its default */
    public static String setting(String name, String def) {
        return System.getProperty(name, def);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        if (host == null || host.startsWith("127.0.0.1")) {
            host = "127.0.0.1";
        }
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = readAll(exchange.getRequestBody());
        received.add(exchange.getRequestMethod() + " http://" + host + path + (query == null ? "" : "?" + query)
                + "\n" + new String(body, StandardCharsets.UTF_8));
        Part part = parts.get(host);
        Answer answer;
        try {
            answer = part == null ? new Answer(404, "no such host: " + host)
                    : part.answer(exchange.getRequestMethod(), path, query, exchange.getRequestHeaders(), body);
        } catch (Exception e) {
            answer = new Answer(500, String.valueOf(e));
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
