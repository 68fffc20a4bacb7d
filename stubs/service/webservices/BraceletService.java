/*
 * Stand-in for the bracelet web service, which cannot be had here. It answers the six form-POST
 * endpoints the app calls, as the app reads them, from its own users, favourites, table of app
 * versions and the catalogue in bileklikler.csv, and serves the catalogue's placeholder images.
 * By hand: java -cp target/test-classes webservices.BraceletService [port]
 */
package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

public class BraceletService {

    /** App name to its current version_code. */
    public final Map<String, Integer> versions = new HashMap<>();
    /** User id to {uniqid, isim}. */
    public final Map<String, String[]> users = new HashMap<>();
    /** User id to the ids of the bracelets it likes. */
    public final Map<String, Set<String>> favourites = new HashMap<>();
    /** Bracelet id to {small image, reference image}, paths below the service's address. */
    private final Map<String, String[]> catalogue = new LinkedHashMap<>();
    private final HttpServer server;
    private int lastUserId;

    public BraceletService(int port) throws IOException {
        versions.put("bracelet", 1);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BraceletService.class.getResourceAsStream("bileklikler.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.isBlank()) {
                    String[] f = line.split(",");
                    catalogue.put(f[0], new String[]{f[1], f[2]});
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/webservices/", this::handle);
        server.start();
    }

    /** The address the app's setting bracelet.service points at. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/webservices/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/webservices/".length());
        Map<String, String> p = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String user = p.getOrDefault("kullaniciId", "");
        String bracelet = p.getOrDefault("bileklikId", "");
        String answer;
        switch (path) {
            case "shared/v1/version.php":
                Integer code = versions.get(p.get("app"));
                answer = "{\"versiyon\":[" + (code == null ? "" : "{\"version_code\":" + code + "}") + "]}";
                break;
            case "bracelet/profilOlustur.php":
                String id = String.valueOf(++lastUserId);
                users.put(id, new String[]{p.get("uniqId"), p.get("isim")});
                answer = "{\"kullanici\":[{\"id\":" + q(id) + ",\"uniqid\":" + q(p.get("uniqId"))
                        + ",\"isim\":" + q(p.get("isim")) + "}]}";
                break;
            case "bracelet/bileklikleriGoster.php":
                answer = list("bileklikler", "id", catalogue.keySet());
                break;
            case "bracelet/favorileriGoster.php":
                answer = list("favoriler", "bileklik_id", favourites.getOrDefault(p.get("userId"), Set.of()));
                break;
            case "bracelet/favorilereEkle.php":
            case "bracelet/favorilerdenKaldir.php":
                if (!users.containsKey(user) || !catalogue.containsKey(bracelet)) {
                    answer = "opps";
                } else if (path.endsWith("Ekle.php")) {
                    favourites.computeIfAbsent(user, k -> new LinkedHashSet<>()).add(bracelet);
                    answer = "ok";
                } else {
                    favourites.getOrDefault(user, new LinkedHashSet<>()).remove(bracelet);
                    answer = "ok";
                }
                break;
            default:
                InputStream image = path.startsWith("images/") ? BraceletService.class.getResourceAsStream(path) : null;
                send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image.readAllBytes());
                return;
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private String list(String name, String idKey, Set<String> ids) {
        StringJoiner items = new StringJoiner(",", "{\"" + name + "\":[", "]}");
        for (String id : ids) {
            String[] images = catalogue.get(id);
            items.add("{\"" + idKey + "\":" + id + ",\"kucuk_resim\":" + q(address() + images[0])
                    + ",\"referans_resim\":" + q(address() + images[1]) + "}");
        }
        return items.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String q(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : String.valueOf(s).toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        BraceletService service = new BraceletService(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("bracelet web service stand-in at " + service.address());
    }
}
