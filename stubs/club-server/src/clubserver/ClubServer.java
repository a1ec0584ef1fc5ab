// Stand-in for the club's server (the https://club.example URLs in parser/JSONParser.java): a small HTTP
// server that serves its own data folder (stubs/club-server/data/), re-reading it on every request.
// Point the app at it with the JVM system property club.server=getBaseUrl().
//
// Endpoints, computed from the request and the data files:
//   GET /APP20/appEP.php?ts=T               items.json: [[every id], newTs, {"id","tipo","contenuto"} changed after T...];
//                                           nothing changed after T (T > 2) -> [[every id], 2]. Each item is
//                                           {"id","tipo","ts","contenuto"}; an edit raises its ts. A deletion is an
//                                           item {"id","ts","deleted":true}: its id is no longer listed and its ts
//                                           counts as a change, so the app (which ignores an answer of ts 2) drops it.
//   GET /APP20/appEPbeacon.php              beacons.json (missing -> [], empty -> empty body)
//   GET /APP20/appEPandroid.php             notifica.json (missing or empty -> empty body)
//   GET /APP20/appEPlive.php                live.json (missing -> [], empty -> empty body)
//   GET /APP20/appEPlotteria.php?vendorID=X [N]: X's number; a new X gets the next free one, kept in lotteria-numeri.json
//   GET /img/NAME.png                       data/img/NAME.png (the placeholder picture)
// "{server}" in any answer becomes this server's own origin, e.g. http://127.0.0.1:34567.
package clubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ClubServer {

    private static final long DEFAULT_TS = 2;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson PRETTY = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    private final File dataDir;
    private final int port;
    private HttpServer server;

    public ClubServer(File dataDir) {
        this(dataDir, 0);
    }

    private ClubServer(File dataDir, int port) {
        this.dataDir = dataDir;
        this.port = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (!ex.getRequestMethod().equals("GET")) {
                send(ex, 405, "text/plain", new byte[0]);
            } else if (path.equals("/APP20/appEP.php")) {
                String ts = query.get("ts");
                if (ts == null || !ts.matches("-?\\d+")) {
                    send(ex, 400, "text/plain", "ts missing or not a number".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(ex, items(Long.parseLong(ts)));
                }
            } else if (path.equals("/APP20/appEPbeacon.php")) {
                sendJson(ex, readJson("beacons.json", new JsonArray()));
            } else if (path.equals("/APP20/appEPandroid.php")) {
                sendJson(ex, readJson("notifica.json", null));
            } else if (path.equals("/APP20/appEPlive.php")) {
                sendJson(ex, readJson("live.json", new JsonArray()));
            } else if (path.equals("/APP20/appEPlotteria.php")) {
                String vendor = query.get("vendorID");
                if (vendor == null || vendor.isEmpty()) {
                    send(ex, 400, "text/plain", "vendorID missing".getBytes(StandardCharsets.UTF_8));
                } else {
                    JsonArray answer = new JsonArray();
                    answer.add(lotteryNumber(vendor));
                    sendJson(ex, answer);
                }
            } else if (path.matches("/img/[A-Za-z0-9_-]+\\.png") && new File(dataDir, path.substring(1)).isFile()) {
                send(ex, 200, "image/png", Files.readAllBytes(new File(dataDir, path.substring(1)).toPath()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** [[every id held], newTs, {"id","tipo","contenuto"} of each item whose ts is above since]; deleted items are left out. */
    private JsonArray items(long since) throws IOException {
        JsonArray ids = new JsonArray();
        JsonArray changed = new JsonArray();
        long newTs = DEFAULT_TS;
        for (JsonElement e : readJson("items.json", new JsonArray()).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            long ts = item.get("ts").getAsLong();
            boolean deleted = item.has("deleted") && item.get("deleted").getAsBoolean();
            if (ts > since) {
                newTs = Math.max(newTs, ts);
            }
            if (deleted) {
                continue;
            }
            ids.add(item.get("id"));
            if (ts > since) {
                JsonObject out = new JsonObject();
                out.add("id", item.get("id"));
                out.add("tipo", item.get("tipo"));
                out.add("contenuto", item.get("contenuto"));
                changed.add(out);
            }
        }
        JsonArray answer = new JsonArray();
        answer.add(ids);
        answer.add(newTs);
        answer.addAll(changed);
        return answer;
    }

    /** The vendor's number from lotteria-numeri.json ({"vendorID": N, ...}); a new vendor gets the next free one. */
    private synchronized long lotteryNumber(String vendor) throws IOException {
        JsonObject numbers = readJson("lotteria-numeri.json", new JsonObject()).getAsJsonObject();
        if (!numbers.has(vendor)) {
            long next = 1;
            for (Map.Entry<String, JsonElement> entry : numbers.entrySet()) {
                next = Math.max(next, entry.getValue().getAsLong() + 1);
            }
            numbers.addProperty(vendor, next);
            Files.write(new File(dataDir, "lotteria-numeri.json").toPath(),
                    (PRETTY.toJson(numbers) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return numbers.get(vendor).getAsLong();
    }

    /** The file's JSON (null, an empty body, when it is empty), or fallback when it is missing or JSON null. */
    private JsonElement readJson(String name, JsonElement fallback) throws IOException {
        File file = new File(dataDir, name);
        if (!file.isFile()) {
            return fallback;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JsonElement json = text.isBlank() ? null : JsonParser.parseString(text);
        return json != null && json.isJsonNull() ? fallback : json;
    }

    /** Sends the JSON compactly, with {server} replaced by this server's origin; null sends an empty body. */
    private void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        String body = json == null ? "" : GSON.toJson(json)
                .replace("{server}", getBaseUrl());
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.put(key, value);
            }
        }
        return query;
    }

    /** Args: data folder, optional port (default: a free one). Serves until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ClubServer DATA_DIR [PORT]");
            System.exit(2);
        }
        ClubServer server = new ClubServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.start();
        System.out.println(server.getBaseUrl());
    }
}
