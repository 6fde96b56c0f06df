/*
 * Sends JSON requests to the configured site and turns each response into a JSONObject. call does
 * the shared work: it adds bearer auth from the stored app key, writes an optional body, reads
 * either the normal or the error stream, and tags the result with its HTTP status under _code.
 * config, stats and action each check that code for 200 and swallow failures.
 */
package com.galnebex.app;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Minimal HTTP client for the app-side endpoints (config / stats / action). */
final class AppApi {
    private AppApi() {}

    static String ua() { return "GalneBexApp/" + BuildConfig.VERSION_NAME; }

    /**
     * Reads every response line and joins them without separators, so a body spread over several
     * lines parses as one JSON text. An empty body becomes {}, and a non-JSON body throws to the
     * caller.
     */
    private static JSONObject call(Context c, String method, String path, String body) throws Exception {
        Prefs p = new Prefs(c);
        HttpURLConnection con = (HttpURLConnection) new URL(p.site() + path).openConnection();
        con.setConnectTimeout(15000);
        con.setReadTimeout(25000);
        con.setRequestMethod(method);
        con.setRequestProperty("Accept", "application/json");
        con.setRequestProperty("User-Agent", ua());
        // The header is left out entirely when no key is stored.
        if (!p.appKey().isEmpty()) con.setRequestProperty("Authorization", "Bearer " + p.appKey());
        int code;
        StringBuilder sb = new StringBuilder();
        try {
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json");
                try (OutputStream o = con.getOutputStream()) { o.write(body.getBytes(StandardCharsets.UTF_8)); }
            }
            code = con.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which may be null.
            InputStream is = code >= 400 ? con.getErrorStream() : con.getInputStream();
            if (is != null) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                    String line; while ((line = br.readLine()) != null) sb.append(line);
                }
            }
        } finally {
            con.disconnect();
        }
        if (code == 401) p.clearAccount();          // missing / revoked key
        JSONObject o = sb.length() > 0 ? new JSONObject(sb.toString()) : new JSONObject();
        o.put("_code", code);
        return o;
    }

    /** Fetch the Firebase config and apply it. */
    static void config(Context c) {
        try {
            JSONObject j = call(c, "GET", "/api/v1/app/config", null);
            if (j.optInt("_code") == 200) Fcm.apply(c, j.optJSONObject("firebase"));
        } catch (Exception ignored) {}
    }

    /** Homescreen counters → widget. */
    static void stats(Context c) {
        Prefs p = new Prefs(c);
        if (p.appKey().isEmpty()) return;
        try {
            JSONObject j = call(c, "GET", "/api/v1/app/stats", null);
            if (j.optInt("_code") == 200) {
                // Missing fields are stored as 0, because optInt and optDouble here fall back to
                // zero.
                p.setStats(j.optInt("today"), j.optInt("new"), j.optDouble("sales", 0));
                OrdersWidget.refresh(c);
            }
        } catch (Exception ignored) {}
    }

    /** Sends a notification action result. Returns true on success. */
    static boolean action(Context c, long store, long order, String result) {
        try {
            JSONObject body = new JSONObject().put("store", store).put("order", order).put("result", result);
            // Only HTTP 200 counts as success; any other status or any exception yields false.
            return call(c, "POST", "/api/v1/app/action", body.toString()).optInt("_code") == 200;
        } catch (Exception e) { return false; }
    }
}
