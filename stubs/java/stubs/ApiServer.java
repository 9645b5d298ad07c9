package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the maker's API server (hosts api.service.example and apps.example), the only server the
 * library talks to. It serves settings, promos, app data and the more-apps page from stubs/data, records
 * installs and contact messages, and counts votes per collection. It listens on 127.0.0.1:443; the JVM
 * reaches it through stubs/hosts and trusts it through stubs/server.p12 (see the pom's argLine).
 */
public final class ApiServer {
    private static final Path DATA = Paths.get("stubs", "data");
    private static HttpsServer server;

    /** package_name of each new_install. */
    public static final List<String> installs = Collections.synchronizedList(new ArrayList<>());
    /** The form fields of each contact_from_user. */
    public static final List<Map<String, String>> contacts = Collections.synchronizedList(new ArrayList<>());
    /** Collection id to {up, down, time of the last change}. */
    private static final Map<Long, long[]> votes = new HashMap<>();
    private static long clock;

    private ApiServer() {
    }

    /** Starts the server once for this JVM and sets its records back to the data files. */
    public static synchronized void start() throws Exception {
        reset();
        if (server != null) return;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = "stubpass".toCharArray();
        try (InputStream in = new FileInputStream("stubs/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ApiServer::handle);
        server.start();
    }

    public static synchronized void reset() throws Exception {
        installs.clear();
        contacts.clear();
        votes.clear();
        clock = 0;
        JSONArray collections = appData().getJSONArray("Collection");
        for (int i = 0; i < collections.length(); i++) {
            JSONObject c = collections.getJSONObject(i);
            votes.put(c.getLong("id"), new long[]{c.getLong("total_up_vote"), c.getLong("total_down_vote"), 0});
        }
    }

    /** The server's up-vote count of a collection. */
    public static synchronized long upVotes(long collectionId) {
        long[] v = votes.get(collectionId);
        return v == null ? 0 : v[0];
    }

    private static JSONObject appData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(DATA.resolve("app_data.json")), StandardCharsets.UTF_8));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/moreapps/")) {
                reply(exchange, 200, "text/html", Files.readAllBytes(DATA.resolve("promote.html")));
            } else if (path.startsWith("/images/")) {
                Path image = DATA.resolve(Paths.get(path).getFileName().toString());
                if (Files.exists(image)) reply(exchange, 200, "image/png", Files.readAllBytes(image));
                else reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                json(exchange, api(path.substring(path.lastIndexOf('/') + 1), query, form(exchange)));
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static synchronized JSONObject api(String call, Map<String, String> query, Map<String, String> form) throws Exception {
        switch (call) {
            case "get_settings":
                return file("settings.json");
            case "get_promo":
                return file("promos.json");
            case "new_install":
                installs.add(form.get("package_name"));
                return ok();
            case "get_app_data": {
                JSONObject data = appData();
                String since = query.getOrDefault("app_data_date_time", "");
                return data.getString("app_data_date_time").compareTo(since) > 0 ? data : new JSONObject().put("success", false);
            }
            case "update_like_count": {
                long[] v = votes.computeIfAbsent(Long.parseLong(form.get("collection_id")), id -> new long[3]);
                String up = form.get("is_up_vote");
                v["true".equalsIgnoreCase(up) || "1".equals(up) ? 0 : 1]++;
                v[2] = ++clock;
                return ok();
            }
            case "get_like_count": {
                String since = query.getOrDefault("vote_sync_date_time", "");
                long after = since.isEmpty() ? 0 : Long.parseLong(since);
                JSONArray changed = new JSONArray();
                for (Map.Entry<Long, long[]> e : votes.entrySet()) {
                    if (e.getValue()[2] > after) {
                        changed.put(new JSONObject().put("id", String.valueOf(e.getKey()))
                                .put("total_up_vote", String.valueOf(e.getValue()[0]))
                                .put("total_down_vote", String.valueOf(e.getValue()[1])));
                    }
                }
                return ok().put("Collection", changed).put("vote_sync_date_time", String.valueOf(clock));
            }
            case "contact_from_user":
                contacts.add(form);
                return ok();
            default:
                return new JSONObject().put("success", false).put("error", "unknown call " + call);
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("success", true);
    }

    private static JSONObject file(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange exchange, JSONObject body) throws IOException {
        reply(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*)", Pattern.DOTALL);

    /** The fields of a multipart/form-data body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return map;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        for (String part : body.toString(StandardCharsets.UTF_8).split(Pattern.quote(boundary))) {
            Matcher m = PART.matcher(part);
            if (m.find()) {
                String value = m.group(2);
                map.put(m.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
        return map;
    }
}
