// Stand-in for the shop's server, which can't be had here: serves the app's three endpoints
// (config, stats, action) on loopback from a JSON data file, keeping its orders in memory.
// Run: java -cp <android-all jar, for org.json> stubs/server/shop/ApiServer.java stubs/server/shop.json [port]
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
    /** {"firebase": {app_id, api_key, project_id, sender}, "keys": {"app key": [store ids]},
     *  "orders": [{store, id, date, status, total}]}; read on every request. */
    public final JSONObject data;
    private final HttpServer http;

    public ApiServer(String json, int port) throws IOException, JSONException {
        data = new JSONObject(json);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/v1/app/", this::handle);
        http.start();
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    private synchronized void handle(HttpExchange x) throws IOException {
        JSONObject out = new JSONObject();
        int code;
        try {
            String path = x.getRequestURI().getPath();
            JSONArray stores = stores(x.getRequestHeaders().getFirst("Authorization"));
            if (path.equals("/api/v1/app/config")) {
                code = 200;
                if (data.has("firebase")) out.put("firebase", data.getJSONObject("firebase"));
            } else if (stores == null) {
                code = 401;
            } else if (path.equals("/api/v1/app/stats")) {
                code = 200;
                stats(stores, out);
            } else if (path.equals("/api/v1/app/action") && "POST".equals(x.getRequestMethod())) {
                JSONObject body = new JSONObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject o = order(stores, body.getLong("store"), body.getLong("order"));
                code = o == null ? 404 : 200;
                if (o != null) o.put("status", body.getString("result"));
            } else {
                code = 404;
            }
        } catch (JSONException e) {
            code = 400;
        }
        byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    /** The stores a "Bearer <key>" header may see, or null for a missing or unknown key. */
    private JSONArray stores(String auth) {
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        JSONObject keys = data.optJSONObject("keys");
        return keys == null ? null : keys.optJSONArray(auth.substring(7));
    }

    private static boolean has(JSONArray stores, long store) {
        for (int i = 0; i < stores.length(); i++) if (stores.optLong(i) == store) return true;
        return false;
    }

    private JSONObject order(JSONArray stores, long store, long id) throws JSONException {
        JSONArray orders = data.optJSONArray("orders");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getLong("store") == store && o.getLong("id") == id && has(stores, store)) return o;
        }
        return null;
    }

    /** today = orders dated today, new = orders with status "new", sales = today's totals. */
    private void stats(JSONArray stores, JSONObject out) throws JSONException {
        String today = LocalDate.now().toString();
        int count = 0, neu = 0;
        double sales = 0;
        JSONArray orders = data.optJSONArray("orders");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (!has(stores, o.getLong("store"))) continue;
            if ("new".equals(o.optString("status"))) neu++;
            if (today.equals(o.optString("date"))) { count++; sales += o.optDouble("total", 0); }
        }
        out.put("today", count).put("new", neu).put("sales", sales);
    }

    public static void main(String[] a) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get(a[0])), StandardCharsets.UTF_8);
        ApiServer s = new ApiServer(json, a.length > 1 ? Integer.parseInt(a[1]) : 8080);
        System.out.println("shop API stand-in at " + s.url());
    }
}
