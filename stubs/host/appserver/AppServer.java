// Stand-in for the app's server (config, APK and image downloads, coupon pages), which can't be
// had here. It works from the data files in stubs/host/data and listens on 127.0.0.1:80 and, with
// the key in stubs/host/app.example.p12, on 443; the JVM reaches it as app.example through the
// hosts file stubs/hosts and trusts that key through the same file as its trust store.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {
    public static final String URL = "http://app.example";
    public static final String SECURE_URL = "https://app.example";
    public static final int PAGE_SIZE = 20;
    static final File DATA = new File("stubs/host/data");
    private static AppServer instance;

    public final Properties channels = load("channels.properties");
    public final Properties version = load("version.properties");
    public final JSONArray coupons;
    /** The path and query of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final HttpsServer secure;

    private AppServer() throws Exception {
        coupons = new JSONArray(new String(Files.readAllBytes(new File(DATA, "coupons.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        // the config carries the device's ids, so it is served over TLS alone
        handle(secure, "/config", this::config);
        for (HttpServer each : List.of(server, secure)) {
            handle(each, "/apk/", exchange -> file(exchange, "apk"));
            handle(each, "/img/", exchange -> file(exchange, "img"));
            handle(each, "/coupons/", this::coupons);
            each.start();
        }
    }

    private static SSLContext tls() throws Exception {
        char[] password = "appserver".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/host/app.example.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private interface Answer {
        /** The body to send, or null for 404. */
        byte[] answer(HttpExchange exchange) throws Exception;
    }

    private void handle(HttpServer server, String path, Answer answer) {
        server.createContext(path, exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body;
            try {
                body = answer.answer(exchange);
            } catch (Exception e) {
                body = null;
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized AppServer start() throws Exception {
        if (instance == null) {
            instance = new AppServer();
        }
        return instance;
    }

    /** Stops the running server, as when the app's server can't be reached. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance.secure.stop(0);
            instance = null;
        }
    }

    private static Properties load(String name) {
        Properties properties = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(DATA, name)), StandardCharsets.UTF_8)) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }

    /** The pid of the posted cid's channel, the server's time, and the newest APK it holds. */
    private byte[] config(HttpExchange exchange) throws Exception {
        JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String cid = request.optString("cid");
        File apk = new File(DATA, "apk/" + version.getProperty("apk"));
        JSONObject answer = new JSONObject()
                .put("pid", channels.getProperty(cid, channels.getProperty("default")))
                .put("ts", System.currentTimeMillis())
                .put("version", new JSONObject()
                        .put("v", Integer.parseInt(version.getProperty("v")))
                        .put("i", version.getProperty("i"))
                        .put("m", Boolean.parseBoolean(version.getProperty("m")))
                        .put("u", SECURE_URL + "/apk/" + apk.getName())
                        .put("s", apk.length()));
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The last path segment is a page number (20 items a page) or, with w= in the query, the idx
     * after which the page starts.
     */
    private byte[] coupons(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        int n = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
        String query = exchange.getRequestURI().getRawQuery();
        int from = 0;
        if (query != null && query.contains("w=")) {
            while (from < coupons.length() && coupons.getJSONObject(from).getInt("idx") <= n) {
                from++;
            }
        } else {
            from = Math.min(n * PAGE_SIZE, coupons.length());
        }
        int to = Math.min(from + PAGE_SIZE, coupons.length());
        JSONArray page = new JSONArray();
        for (int i = from; i < to; i++) {
            page.put(coupons.get(i));
        }
        JSONObject answer = new JSONObject().put("d", page).put("isOver", to == coupons.length());
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] file(HttpExchange exchange, String folder) throws IOException {
        File file = new File(DATA, folder + "/" + new File(exchange.getRequestURI().getPath()).getName());
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }
}
