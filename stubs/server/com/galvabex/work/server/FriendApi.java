// Part of the stand-in for the app's backend: profiles, friend requests, friends, notes and user reports.
// Friendships: map "friends", uid -> {friend uid: note}; requests: list "friendRequests" {uid, fuid, content, ctime}.
package com.galvabex.work.server;

import com.galvabex.work.conf.ApiConf;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;

class FriendApi {

    static void register(final StubServer s) {
        s.route(ApiConf.PROFILE, r -> {
            String pu = r.get("profileuid"), vu = StubServer.str(r.viewer(), "uid");
            if (s.user(pu) == null) throw new StubServer.Fail("user not exist");
            JsonObject info = info(s, vu, pu), o = StubServer.ok();
            JsonArray photos = new JsonArray();
            for (JsonElement e : s.list("posts")) {
                JsonObject p = e.getAsJsonObject();
                if (!pu.equals(StubServer.str(p, "uid")) || !p.has("photoList")) continue;
                for (JsonElement ph : p.getAsJsonArray("photoList")) if (photos.size() < 9) photos.add(ph.deepCopy());
            }
            info.add("photoList", photos);
            o.add("userInfo", info);
            boolean friend = friends(s, vu).has(pu);
            o.addProperty("isFriend", friend);
            o.addProperty("staff", !"1".equals(StubServer.str(s.user(pu), "type")));
            o.addProperty("checkRequest", !friend && request(s, vu, pu) == null);
            if (!vu.isEmpty() && !vu.equals(pu)) {
                JsonObject v = new JsonObject();
                v.addProperty("uid", vu);
                v.addProperty("profileuid", pu);
                v.addProperty("ctime", StubServer.now());
                s.list("visits").add(v);
            }
            return o;
        });
        s.route(ApiConf.FRIEND_REQUEST, r -> {
            String uid = StubServer.str(r.user(), "uid"), fuid = r.get("fuid");
            if (s.user(fuid) == null || fuid.equals(uid)) throw new StubServer.Fail("fuid error");
            if (friends(s, uid).has(fuid)) throw new StubServer.Fail("has friend");
            if (request(s, uid, fuid) == null) {
                JsonObject q = new JsonObject();
                q.addProperty("uid", uid);
                q.addProperty("fuid", fuid);
                q.addProperty("content", "请求添加你为好友");
                q.addProperty("ctime", StubServer.now());
                s.list("friendRequests").add(q);
                s.addCounter(fuid, "friendrequest", 1);
            }
            return StubServer.ok();
        });
        s.route(ApiConf.FRIEND_REQUEST_LIST, r -> {
            String uid = StubServer.str(r.user(), "uid");
            JsonArray all = new JsonArray();
            for (JsonElement e : s.list("friendRequests")) {
                JsonObject q = e.getAsJsonObject().deepCopy();
                if (!uid.equals(StubServer.str(q, "fuid"))) continue;
                q.add("userInfo", info(s, uid, StubServer.str(q, "uid")));
                all.add(q);
            }
            Collections.reverse(all.asList());
            JsonObject o = StubServer.ok();
            o.add("requestList", r.page(all, 20));
            return o;
        });
        s.route(ApiConf.FRIEND_ACCEPT, r -> {
            String uid = StubServer.str(r.user(), "uid"), fuid = r.get("fuid");
            if (request(s, fuid, uid) == null) throw new StubServer.Fail("request not exist");
            s.list("friendRequests").remove(request(s, fuid, uid));
            s.addCounter(uid, "friendrequest", -1);
            if (request(s, uid, fuid) != null) {
                s.list("friendRequests").remove(request(s, uid, fuid));
                s.addCounter(fuid, "friendrequest", -1);
            }
            friends(s, uid).addProperty(fuid, "");
            friends(s, fuid).addProperty(uid, "");
            return StubServer.ok();
        });
        s.route(ApiConf.FRIEND_LIST, r -> {
            String uid = StubServer.str(r.user(), "uid");
            JsonArray all = new JsonArray();
            for (Map.Entry<String, JsonElement> e : friends(s, uid).entrySet()) all.add(info(s, uid, e.getKey()));
            Collections.reverse(all.asList());
            JsonObject o = StubServer.ok();
            o.add("friendList", r.page(all, 10));
            return o;
        });
        s.route(ApiConf.NOTE_UPDATE, r -> {
            String uid = StubServer.str(r.user(), "uid"), note = r.get("note").trim();
            if (note.isEmpty()) throw new StubServer.Fail("note empty");
            if (note.length() > 20) throw new StubServer.Fail("note too long");
            if (!friends(s, uid).has(r.get("fuid"))) throw new StubServer.Fail("not friend");
            friends(s, uid).addProperty(r.get("fuid"), note);
            return StubServer.ok();
        });
        s.route(ApiConf.USER_REPORT, r -> {
            JsonObject u = r.user();
            if (s.user(r.get("uid2")) == null) throw new StubServer.Fail("uid2 error");
            if (!r.get("type").matches("[0-4]")) throw new StubServer.Fail("type error");
            JsonObject rep = new JsonObject();
            rep.addProperty("uid", StubServer.str(u, "uid"));
            rep.addProperty("uid2", r.get("uid2"));
            rep.addProperty("type", r.get("type"));
            rep.addProperty("ctime", StubServer.now());
            s.list("userReports").add(rep);
            return StubServer.ok();
        });
        s.route(ApiConf.DEL_FRIEND, r -> {
            String uid = StubServer.str(r.user(), "uid"), fuid = r.get("fuid");
            if (!friends(s, uid).has(fuid)) throw new StubServer.Fail("not friend");
            friends(s, uid).remove(fuid);
            friends(s, fuid).remove(uid);
            MessageApi.drop(s, uid, fuid);
            return StubServer.ok();
        });
    }

    /** uid's friends: {friend uid: note}. */
    static JsonObject friends(StubServer s, String uid) {
        if (!s.map("friends").has(uid)) s.map("friends").add(uid, new JsonObject());
        return s.map("friends").getAsJsonObject(uid);
    }

    /** The user as the viewer sees them: with the viewer's note and the IM online state. */
    static JsonObject info(StubServer s, String viewer, String uid) {
        JsonObject u = s.userInfo(uid);
        u.addProperty("note", StubServer.str(friends(s, viewer), uid));
        u.addProperty("online", s.online(uid));
        for (String k : new String[]{"hometownstr", "currentplacestr"}) if (!u.has(k)) u.addProperty(k, "");
        return u;
    }

    private static JsonObject request(StubServer s, String uid, String fuid) {
        for (JsonElement e : s.list("friendRequests")) {
            JsonObject q = e.getAsJsonObject();
            if (uid.equals(StubServer.str(q, "uid")) && fuid.equals(StubServer.str(q, "fuid"))) return q;
        }
        return null;
    }
}
