/** Stand-in for the game's portal server: device/app reports, abandon check and file downloads on 127.0.0.1. */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PortalServer {
    public static final String REPORT_DEVICE_INFO = "/app/microTipsLogs/reportDeviceinfo";
    public static final String REPORT_INSTALLED_APPS = "/app/microTipsLogs/reportInstallapp";
    public static final String CHECK_ABANDON = "/app/microClient/checkAbandon";
    public static final String FILES = "/files/";

    private final File filesDir;
    private volatile int abandonedVersionCode;
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private String base;

    public PortalServer(File filesDir, int abandonedVersionCode) {
        this.filesDir = filesDir;
        this.abandonedVersionCode = abandonedVersionCode;
        received.put(REPORT_DEVICE_INFO, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        received.put(REPORT_INSTALLED_APPS, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String url(String path) {
        return base + path;
    }

    public void setAbandonedVersionCode(int versionCode) {
        abandonedVersionCode = versionCode;
    }

    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? Collections.<Map<String, String>>emptyList() : list;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (received.containsKey(path) && "POST".equals(method)) {
            Map<String, String> fields = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            received.get(path).add(fields);
            System.out.println("portal: " + path + " got fields " + new ArrayList<>(fields.keySet()));
            sendJson(exchange, "{\"code\":0,\"msg\":\"ok\"}");
        } else if (path.equals(CHECK_ABANDON) && ("GET".equals(method) || "POST".equals(method))) {
            sendJson(exchange, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"version_code\":" + abandonedVersionCode + "}}");
        } else if (path.startsWith(FILES) && "GET".equals(method)) {
            sendFile(exchange, path.substring(FILES.length()));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(filesDir, name);
        if (name.isEmpty() || name.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        // No ETags are given out, so a request made on the condition of one fails, as elsewhere.
        String ifMatch = exchange.getRequestHeaders().getFirst("If-Match");
        if (ifMatch != null && !ifMatch.trim().equals("*")) {
            exchange.sendResponseHeaders(412, -1);
            return;
        }
        long length = file.length();
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            start = Long.parseLong(range.substring(6, range.length() - 1));
            if (start >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
            exchange.sendResponseHeaders(206, length - start);
        } else {
            exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }
}
