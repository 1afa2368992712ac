/*
 * Binds an HttpServer to a free loopback port chosen at startup, so callers reach it only through
 * base(). The data file is read again and its icon addresses rebuilt on every list request.
 * Download posts are split into URL-decoded form fields, with a field that has no "=" getting an
 * empty value, and stored in a thread-safe public list.
 */
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's promo server, on loopback. getalladsnew.php answers
 * {"success":1,"data":[...]} with the apps of a data file (success 0 when it lists none), each
 * app_icon turned into an address of this server, which serves the placeholder icon; each
 * updatedownloadcount.php post is recorded with its fields.
 */
public class PromoServer {
    public static final Path APPS = Paths.get("stubs/host/promo/apps.json");
    private static final Path FILES = Paths.get("stubs/host/promo");
    public final List<Map<String, String>> downloadCounts = new CopyOnWriteArrayList<Map<String, String>>();
    private final HttpServer server;
    private final Path apps;

    public PromoServer(Path apps) throws IOException {
        this.apps = apps;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/prank_adservice/getalladsnew.php", exchange -> send(exchange, allAds()));
        server.createContext("/prank_adservice/updatedownloadcount.php", exchange -> {
            downloadCounts.add(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            send(exchange, "{\"success\":1}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/icons/", exchange -> send(exchange,
                Files.readAllBytes(FILES.resolve(exchange.getRequestURI().getPath().substring("/icons/".length())))));
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private byte[] allAds() throws IOException {
        try {
            JSONArray data = new JSONArray(new String(Files.readAllBytes(apps), StandardCharsets.UTF_8));
            for (int i = 0; i < data.length(); i++) {
                JSONObject app = data.getJSONObject(i);
                app.put("app_icon", base() + "/icons/" + app.getString("app_icon"));
            }
            JSONObject answer = new JSONObject();
            answer.put("success", data.length() > 0 ? 1 : 0);
            answer.put("data", data);
            return answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        return fields;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
