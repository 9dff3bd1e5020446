// Part of the stand-in for the app's backend: private messages. Map "dialogues", "a_b" (uids in order) ->
// {dialogueid, uids, ctime, mtime, mid, unread: {uid: n}, open: {uid: "0"|"1"}, messages: [{mid, uid, touid, content, ctime}]}.
package com.galvabex.work.server;

import com.galvabex.work.conf.ApiConf;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.Map;

class MessageApi {

    static void register(final StubServer s) {
        s.route(ApiConf.MESSAGE_DIALOGUE, r -> {
            String uid = StubServer.str(r.user(), "uid"), touid = r.get("touid");
            if (s.user(touid) == null) throw new StubServer.Fail("touid error");
            JsonObject d = s.map("dialogues").getAsJsonObject(key(uid, touid)), o = StubServer.ok();
            o.add("userInfo", FriendApi.info(s, uid, uid));
            o.add("toUserInfo", FriendApi.info(s, uid, touid));
            o.add("messageList", d == null ? new JsonArray() : d.getAsJsonArray("messages").deepCopy());
            if (d != null) d.getAsJsonObject("open").addProperty(uid, "1");
            o.addProperty("dialogueid", d == null ? "0" : StubServer.str(d, "dialogueid"));
            return o;
        });
        s.route(ApiConf.MESSAGE_SEND, r -> {
            JsonObject u = r.user();
            String uid = StubServer.str(u, "uid"), touid = r.get("touid"), content = r.get("content");
            if (content.trim().isEmpty()) throw new StubServer.Fail("content empty");
            if (s.user(touid) == null || touid.equals(uid)) throw new StubServer.Fail("touid error");
            if (!FriendApi.friends(s, uid).has(touid) && "1".equals(StubServer.str(u, "type"))
                    && "1".equals(StubServer.str(s.user(touid), "type"))) throw new StubServer.Fail("not friend");
            JsonObject d = s.map("dialogues").getAsJsonObject(key(uid, touid));
            if (d == null) {
                d = new JsonObject();
                d.addProperty("dialogueid", s.nextId("dialogue"));
                d.addProperty("uids", key(uid, touid).replace('_', ','));
                d.addProperty("ctime", StubServer.now());
                d.add("unread", new JsonObject());
                d.add("open", new JsonObject());
                d.add("messages", new JsonArray());
                s.map("dialogues").add(key(uid, touid), d);
            }
            JsonObject m = new JsonObject();
            m.addProperty("mid", s.nextId("message"));
            m.addProperty("uid", uid);
            m.addProperty("touid", touid);
            m.addProperty("content", content);
            m.addProperty("ctime", StubServer.now());
            d.getAsJsonArray("messages").add(m);
            d.addProperty("mtime", StubServer.str(m, "ctime"));
            d.addProperty("mid", StubServer.str(m, "mid"));
            JsonObject unread = d.getAsJsonObject("unread");
            unread.addProperty(touid, (unread.has(touid) ? unread.get(touid).getAsInt() : 0) + 1);
            JsonObject push = new JsonObject();
            push.addProperty("senduid", uid);
            push.addProperty("content", content);
            push.addProperty("iconurl", StubServer.str(u, "iconurl"));
            s.pushMessage(touid, push);
            s.addCounter(touid, "message", 1);
            JsonObject o = StubServer.ok();
            o.addProperty("dialogueid", StubServer.str(d, "dialogueid"));
            return o;
        });
        s.route(ApiConf.MESSAGE_DIALOGUE_CLOSE, r -> {
            String uid = StubServer.str(r.user(), "uid");
            JsonObject d = s.map("dialogues").getAsJsonObject(key(uid, r.get("touid")));
            if (d != null) {
                d.getAsJsonObject("unread").addProperty(uid, 0);
                d.getAsJsonObject("open").addProperty(uid, "0");
            }
            recount(s, uid);
            return StubServer.ok();
        });
        s.route(ApiConf.MESSAGE_INBOX, r -> {
            String uid = StubServer.str(r.user(), "uid");
            JsonArray all = new JsonArray();
            for (Map.Entry<String, JsonElement> e : s.map("dialogues").entrySet()) {
                JsonObject d = e.getValue().getAsJsonObject();
                String[] uids = e.getKey().split("_");
                if (!uids[0].equals(uid) && !uids[1].equals(uid)) continue;
                JsonArray msgs = d.getAsJsonArray("messages");
                JsonObject row = new JsonObject();
                for (String k : new String[]{"dialogueid", "uids", "mid", "ctime", "mtime"}) row.addProperty(k, StubServer.str(d, k));
                row.addProperty("uid", uid);
                row.addProperty("unreadnum", String.valueOf(unread(d, uid)));
                row.addProperty("isopen", StubServer.str(d.getAsJsonObject("open"), uid).equals("1") ? "1" : "0");
                row.add("toUserInfo", FriendApi.info(s, uid, uids[0].equals(uid) ? uids[1] : uids[0]));
                row.add("messageInfo", msgs.get(msgs.size() - 1).deepCopy());
                all.add(row);
            }
            all.asList().sort(Comparator.comparingInt(e -> -e.getAsJsonObject().get("mid").getAsInt()));
            JsonObject o = StubServer.ok();
            o.add("inbox", r.page(all, 10));
            return o;
        });
    }

    /** Drops the dialogue of two users (their friendship ended) and sets their message counters again. */
    static void drop(StubServer s, String a, String b) {
        if (s.map("dialogues").remove(key(a, b)) == null) return;
        recount(s, a);
        recount(s, b);
    }

    private static String key(String a, String b) { return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a; }

    private static int unread(JsonObject d, String uid) {
        JsonObject u = d.getAsJsonObject("unread");
        return u.has(uid) ? u.get(uid).getAsInt() : 0;
    }

    /** Sets uid's message counter to the unread messages of all its dialogues (pushes the counters). */
    private static void recount(StubServer s, String uid) {
        int n = 0;
        for (Map.Entry<String, JsonElement> e : s.map("dialogues").entrySet()) n += unread(e.getValue().getAsJsonObject(), uid);
        s.setCounter(uid, "message", n);
    }
}
