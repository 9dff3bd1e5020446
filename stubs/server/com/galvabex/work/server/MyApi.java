// Part of the stand-in for the app's backend: the "My" tab (MY_INDEX), my visitors (VISITOR_LIST) and whom I follow
// (FELLOW_LIST). The app has no follow call, so here I follow the users whose profiles I opened: both lists come from
// the profile visits that PROFILE records in list "visits" ({uid: visitor, profileuid, ctime}), latest first.
package com.galvabex.work.server;

import com.galvabex.work.conf.ApiConf;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

class MyApi {

    static void register(final StubServer s) {
        s.route(ApiConf.MY_INDEX, r -> {
            JsonObject me = r.viewer(), o = StubServer.ok(), info = new JsonObject();
            if (me == null) {
                o.addProperty("ret", 0);
                return o;
            }
            for (String k : new String[]{"icon", "iconurl", "nick", "intro"}) info.addProperty(k, StubServer.str(me, k));
            o.add("userInfo", info);
            o.add("visitorList", r.page(people(s, me, "profileuid", "uid"), 5));
            o.add("fellowList", r.page(people(s, me, "uid", "profileuid"), 5));
            return o;
        });
        s.route(ApiConf.VISITOR_LIST, r -> list(r, people(s, r.user(), "profileuid", "uid"), "visitorList"));
        s.route(ApiConf.FELLOW_LIST, r -> list(r, people(s, r.user(), "uid", "profileuid"), "fellowList"));
    }

    private static JsonObject list(Req r, JsonArray all, String name) {
        JsonObject o = StubServer.ok();
        o.addProperty("num", all.size());
        o.add(name, r.page(all, 100));
        return o;
    }

    /** The distinct users under key them of the visits whose key mine is me (self excluded), latest first. */
    private static JsonArray people(StubServer s, JsonObject me, String mine, String them) {
        JsonArray out = new JsonArray(), visits = s.list("visits");
        String uid = StubServer.str(me, "uid");
        Set<String> seen = new HashSet<>();
        seen.add(uid);
        for (int i = visits.size() - 1; i >= 0; i--) {
            JsonObject v = visits.get(i).getAsJsonObject();
            String other = StubServer.str(v, them);
            JsonObject u = s.user(other), b = new JsonObject();
            if (!StubServer.str(v, mine).equals(uid) || u == null || !seen.add(other)) continue;
            for (String k : new String[]{"uid", "nick", "intro", "icon", "iconurl"}) b.addProperty(k, StubServer.str(u, k));
            out.add(b);
        }
        return out;
    }
}
