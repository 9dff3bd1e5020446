// Part of the stand-in for the app's backend: one request, its parameters (query and urlencoded form, UTF-8,
// merged; the first non-empty value of a name wins) and the user it names.
package com.galvabex.work.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class Req {

    public final String path;
    public final Map<String, String> params = new HashMap<>();
    private final StubServer s;

    Req(StubServer s, HttpExchange ex) throws IOException {
        this.s = s;
        path = ex.getRequestURI().getPath();
        parse(ex.getRequestURI().getRawQuery());
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private void parse(String q) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = decode(i < 0 ? kv : kv.substring(0, i));
            if (!k.isEmpty() && get(k).isEmpty()) params.put(k, i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String v) {
        try {
            return URLDecoder.decode(v, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    /** A parameter, "" when absent. */
    public String get(String name) { return params.getOrDefault(name, ""); }

    public int getInt(String name, int def) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The user named by uid + user_token, or null (for public endpoints with viewer-dependent fields). */
    public JsonObject viewer() {
        JsonObject u = s.user(get("uid"));
        return u != null && !get("user_token").isEmpty() && get("user_token").equals(StubServer.str(u, "user_token")) ? u : null;
    }

    /** The user named by uid + user_token; otherwise the reply is {"ret":0,"reason":"not login"}. */
    public JsonObject user() {
        JsonObject u = viewer();
        if (u == null) throw new StubServer.Fail("not login");
        return u;
    }

    /** The page of items from parameter start (default 0), size = the calling screen's page size. */
    public JsonArray page(JsonArray items, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, getInt("start", 0)); i < items.size() && out.size() < size; i++) out.add(items.get(i));
        return out;
    }

    /** The uploaded JPEG: form field img, Base64. */
    public byte[] image() { return Base64.getMimeDecoder().decode(get("img")); }
}
