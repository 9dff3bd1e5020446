// Part of the stand-in for the app's backend: launch (INDEX_MAIN), version check and IM session endpoints.
package com.galvabex.work.server;

import com.galvabex.work.conf.ApiConf;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class IndexApi {

    static void register(final StubServer s) {
        s.route(ApiConf.INDEX_MAIN, r -> {
            JsonObject o = version(s);
            o.add("tagList", s.db.getAsJsonArray("jobtags").deepCopy());
            for (JsonElement e : s.db.getAsJsonArray("cities")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("online").getAsBoolean()) {
                    o.addProperty("cityid", StubServer.str(c, "cityid"));
                    o.addProperty("cityName", StubServer.str(c, "cityname"));
                    break;
                }
            }
            return o;
        });
        s.route(ApiConf.VERSION_ANDROID, r -> version(s));
        s.route(ApiConf.IM_LOGIN, r -> {
            String uid = StubServer.str(r.user(), "uid");
            s.imSession(uid, true);
            JsonObject o = StubServer.ok();
            o.addProperty("web", Long.toHexString(s.random.nextLong()));
            o.addProperty("cookie", uid);
            return o;
        });
        s.route(ApiConf.IM_LOGOUT, r -> {
            s.imSession(StubServer.str(r.user(), "uid"), false);
            return StubServer.ok();
        });
    }

    private static JsonObject version(StubServer s) {
        JsonObject app = s.db.getAsJsonObject("app"), o = StubServer.ok();
        o.addProperty("version", StubServer.str(app, "version"));
        o.addProperty("downloadUrl", ApiConf.STATIC_DOMAIN() + StubServer.str(app, "download"));
        return o;
    }
}
