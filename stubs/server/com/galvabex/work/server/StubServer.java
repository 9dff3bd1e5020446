// Part of the stand-in for the app's backend: the HTTP frame, the state loaded from seed.json, users, SMS codes,
// stored files and the IM long-poll. Endpoint groups (IndexApi, ...) register their routes in the constructor.
package com.galvabex.work.server;

import com.galvabex.work.conf.ApiConf;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StubServer {

    /** An endpoint: returns a JsonElement (sent as JSON), byte[] (an image) or null (404). */
    public interface Api { Object handle(Req r) throws Exception; }

    /** Thrown by an endpoint to answer {"ret":0,"reason":reason}. */
    public static class Fail extends RuntimeException {
        public Fail(String reason) { super(reason); }
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[] COUNTERS = {"sysnotice", "forumnotice", "jobnotice", "message", "friendrequest"};
    private static StubServer instance;

    /** How long an IM poll is held before it answers "refresh". */
    public volatile long holdMs = 5000;
    /** All state: the seed's arrays plus what endpoints add (see list/map); replaced by reset(). */
    public JsonObject db;
    public final Random random = new Random();
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Im> im = new HashMap<>();
    private final byte[] logo = logo();
    private HttpServer http;
    private ExecutorService pool;

    private static class Im {
        boolean on;
        final JsonObject ctx = new JsonObject();
        final List<JsonObject> events = new ArrayList<>();
    }

    public StubServer() {
        route("/static/", r -> files.get(r.path.substring(7)));
        route("/im/", this::poll);
        IndexApi.register(this);
        JobApi.register(this);
        AccountApi.register(this);
        ForumApi.register(this);
        FriendApi.register(this);
        MessageApi.register(this);
        MyApi.register(this);
        CofferApi.register(this);
        NoticeApi.register(this);
        reset();
    }

    /** The one server of this JVM, started on first use (a server of another Robolectric sandbox is stopped). */
    public static synchronized StubServer instance() {
        if (instance == null) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("stub-server")) {
                    t.interrupt();
                    try { t.join(); } catch (InterruptedException e) { throw new IllegalStateException(e); }
                }
            }
            StubServer s = new StubServer();
            try { s.start(); } catch (IOException e) { throw new UncheckedIOException(e); }
            Thread keeper = new Thread(() -> {
                try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException e) { s.stop(); }
            }, "stub-server");
            keeper.setDaemon(true);
            keeper.start();
            instance = s;
        }
        return instance;
    }

    public void start() throws IOException {
        URI u = URI.create(ApiConf.DOMAIN);
        http = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort()), 50);
        http.createContext("/", this::serve);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        synchronized (StubServer.class) { if (instance == this) instance = null; }
        http.stop(0);
        pool.shutdownNow();
    }

    /** Registers an endpoint by its exact path (an ApiConf constant); a path ending in "/" is a prefix. */
    public void route(String path, Api api) { routes.put(path, api); }

    /**
     * Restores the seed state: users are the seed's agents only, with the seed's notices, unread counts and prizes;
     * no sessions, codes, events or uploads.
     */
    public synchronized void reset() {
        for (Im m : im.values()) m.on = false;
        im.clear();
        codes.clear();
        files.clear();
        notifyAll();
        try {
            db = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        } catch (IOException e) { throw new UncheckedIOException(e); }
        files.put("/imgm/app_logo.png", logo);
        for (JsonElement a : db.getAsJsonArray("agents")) putUser(str(a.getAsJsonObject(), "uid"), a.getAsJsonObject());
        for (Map.Entry<String, JsonElement> u : map("unread").entrySet()) {
            for (Map.Entry<String, JsonElement> c : u.getValue().getAsJsonObject().entrySet()) im(u.getKey()).ctx.add(c.getKey(), c.getValue());
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = new Req(this, ex);
            Api a = routes.get(r.path);
            for (Map.Entry<String, Api> e : routes.entrySet()) {
                if (a == null && e.getKey().endsWith("/") && r.path.startsWith(e.getKey())) a = e.getValue();
            }
            if (a == null) System.out.println("[stub server] no route: " + r.path);
            synchronized (this) { out = a == null ? null : a.handle(r); }
        } catch (Fail f) {
            out = fail(f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out = fail("server error");
        }
        byte[] b = out instanceof byte[] ? (byte[]) out
                : (out == null ? "not found" : GSON.toJson((JsonElement) out)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", !(out instanceof byte[]) ? "application/json; charset=utf-8"
                : b.length > 0 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
        ex.sendResponseHeaders(out == null ? 404 : 200, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    // ---- replies and state helpers

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 1);
        return o;
    }

    public static JsonObject fail(String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("reason", reason);
        return o;
    }

    /** A member as a string, "" when absent or null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** The state array of that name, created empty on first use (cleared by reset). */
    public synchronized JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The state object of that name, created empty on first use (cleared by reset). */
    public synchronized JsonObject map(String name) {
        if (!db.has(name)) db.add(name, new JsonObject());
        return db.getAsJsonObject(name);
    }

    /** The next id of a kind ("user", "post", ...), counting on from db.ids. */
    public synchronized String nextId(String kind) {
        JsonObject ids = map("ids");
        int n = (ids.has(kind) ? ids.get(kind).getAsInt() : 0) + 1;
        ids.addProperty(kind, n);
        return String.valueOf(n);
    }

    // ---- users

    /** Creates a user as REG does: nick = uid, gender "0", icon "0", a new user_token. */
    public synchronized JsonObject addUser(String mobile, String pass) {
        JsonObject f = new JsonObject();
        f.addProperty("mobile", mobile);
        f.addProperty("pass", pass);
        return putUser(nextId("user"), f);
    }

    private JsonObject putUser(String uid, JsonObject fields) {
        JsonObject u = new JsonObject();
        for (String k : new String[]{"uid", "nick"}) u.addProperty(k, uid);
        for (String k : new String[]{"mobile", "pass", "iconurl", "intro", "name", "note"}) u.addProperty(k, "");
        for (String k : new String[]{"gender", "icon", "invitenum", "invitenum2"}) u.addProperty(k, "0");
        u.addProperty("type", "1");
        u.addProperty("birthday", "");
        u.addProperty("accgold", 0);
        u.addProperty("nowgold", 0);
        u.addProperty("ctime", now());
        u.addProperty("user_token", UUID.randomUUID().toString().replace("-", ""));
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) u.add(e.getKey(), e.getValue().deepCopy());
        map("users").add(uid, u);
        return u;
    }

    /** The stored user (live object, with pass and user_token), or null. */
    public synchronized JsonObject user(String uid) { return map("users").getAsJsonObject(uid); }

    public synchronized JsonObject userByMobile(String mobile) {
        for (Map.Entry<String, JsonElement> e : map("users").entrySet()) {
            if (str(e.getValue().getAsJsonObject(), "mobile").equals(mobile)) return e.getValue().getAsJsonObject();
        }
        return null;
    }

    /** A copy of the user for replies: without pass and user_token. */
    public synchronized JsonObject userInfo(String uid) {
        JsonObject u = user(uid).deepCopy();
        u.remove("pass");
        u.remove("user_token");
        return u;
    }

    // ---- gold and notices, shared by the endpoint groups

    /** Adds gold to uid's accounts and records it (the gold record lists "goldRecords"). */
    public synchronized void payGold(String uid, int gold, String action) {
        JsonObject u = user(uid);
        u.addProperty("accgold", u.get("accgold").getAsInt() + Math.max(gold, 0));
        u.addProperty("nowgold", u.get("nowgold").getAsInt() + gold);
        JsonObject rec = new JsonObject();
        rec.addProperty("uid", uid);
        rec.addProperty("action", action);
        rec.addProperty("gold", gold);
        rec.addProperty("ctime", now());
        list("goldRecords").add(rec);
    }

    /** Pays the seed's daily task of this type while uid's count today is under its maxnum (-1: no limit);
     *  sets taskret (and taskgoldnum) on the reply. */
    public synchronized JsonObject payTask(JsonObject reply, String uid, int type) {
        reply.addProperty("taskret", 0);
        for (JsonElement e : db.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            String key = uid + "_" + type + "_" + now().substring(0, 10);
            int done = map("taskDone").has(key) ? map("taskDone").get(key).getAsInt() : 0;
            int max = t.get("maxnum").getAsInt();
            if (t.get("type").getAsInt() != type || (max >= 0 && done >= max)) continue;
            map("taskDone").addProperty(key, done + 1);
            int gold = t.get("goldnum").getAsInt();
            payGold(uid, gold, str(t, "title"));
            reply.addProperty("taskret", 1);
            reply.addProperty("taskgoldnum", gold);
        }
        return reply;
    }

    /** Adds a notice for uid to its list (kind: sysnotice, forumnotice or jobnotice) and raises that counter. */
    public synchronized void notice(String uid, String kind, JsonObject notice) {
        notice.addProperty("ctime", now());
        list(kind + "_" + uid).add(notice);
        addCounter(uid, kind, 1);
    }

    // ---- SMS codes

    /** Makes a new code for the mobile, keeps it and prints it (no SMS is sent). */
    public synchronized String sendCode(String mobile) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(mobile, code);
        System.out.println("[stub server] SMS code for " + mobile + ": " + code);
        return code;
    }

    public synchronized String codeFor(String mobile) { return codes.get(mobile); }

    // ---- static files

    /** Keeps an uploaded JPEG and returns its URL under STATIC_DOMAIN(). */
    public synchronized String storeImage(byte[] jpeg) {
        String path = "/upload/" + nextId("image") + ".jpg";
        files.put(path, jpeg);
        return ApiConf.STATIC_DOMAIN() + path;
    }

    private static byte[] logo() {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(24, 24, 48, 48);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", b); } catch (IOException e) { throw new UncheckedIOException(e); }
        return b.toByteArray();
    }

    // ---- IM

    private Im im(String uid) {
        Im m = im.get(uid);
        if (m == null) {
            im.put(uid, m = new Im());
            for (String c : COUNTERS) m.ctx.addProperty(c, 0);
        }
        return m;
    }

    /** Opens (IM_LOGIN) or ends (IM_LOGOUT) the user's IM session. */
    public synchronized void imSession(String uid, boolean on) {
        im(uid).on = on;
        notifyAll();
    }

    /** Whether the user's IM session is open. */
    public synchronized boolean online(String uid) { return im.containsKey(uid) && im.get(uid).on; }

    /** A counter of the user: sysnotice, forumnotice, jobnotice, message or friendrequest. */
    public synchronized int counter(String uid, String name) { return im(uid).ctx.get(name).getAsInt(); }

    /** Sets a counter and pushes the user's counters. */
    public synchronized void setCounter(String uid, String name, int value) {
        im(uid).ctx.addProperty(name, value);
        pushCounters(uid);
    }

    public synchronized void addCounter(String uid, String name, int delta) { setCounter(uid, name, counter(uid, name) + delta); }

    /** Queues a ".ctx" info with the user's current counters. */
    public synchronized void pushCounters(String uid) { push(uid, ".ctx", im(uid).ctx.deepCopy()); }

    /** Queues a "message" info; msg holds senduid, content, iconurl. */
    public synchronized void pushMessage(String uid, JsonObject msg) { push(uid, "message", msg); }

    private void push(String uid, String c, JsonObject o) {
        JsonObject info = new JsonObject();
        info.addProperty("c", c);
        info.add("o", o);
        im(uid).events.add(info);
        notifyAll();
    }

    /** /im/g/{rand}/{uid}/ctx and /im/k/{rand}/{uid}/{seq}; runs holding this server's lock. */
    public Object poll(Req r) throws InterruptedException {
        String[] p = r.path.split("/");
        Im m = im.get(p[4]);
        JsonObject o = new JsonObject();
        if (p[2].equals("g") && m != null && m.on) {
            o.addProperty("t", "ctx");
            o.add("ctx", m.ctx.deepCopy());
            o.addProperty("seq", m.events.size());
            return o;
        }
        int seq = p[2].equals("k") ? Integer.parseInt(p[5]) : -1;
        long end = System.currentTimeMillis() + holdMs;
        for (long left = holdMs; m != null && m.on && m.events.size() == seq && left > 0; left = end - System.currentTimeMillis()) {
            wait(left);
        }
        if (m == null || !m.on || seq < 0 || seq > m.events.size()) {
            o.addProperty("t", "error");
        } else if (seq < m.events.size()) {
            o.addProperty("t", "inform");
            JsonArray infos = new JsonArray();
            infos.add(m.events.get(seq));
            o.add("infos", infos);
        } else {
            o.addProperty("t", "refresh");
        }
        return o;
    }
}
