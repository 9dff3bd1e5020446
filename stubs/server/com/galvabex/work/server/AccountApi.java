// Part of the stand-in for the app's backend: registration, login, SMS codes and passwords.
package com.galvabex.work.server;

import com.galvabex.work.conf.ApiConf;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AccountApi {

    static void register(final StubServer s) {
        s.route(ApiConf.REG_CODE, r -> {
            if (s.userByMobile(mobile(r)) != null) throw new StubServer.Fail("mobile has reged");
            s.sendCode(r.get("mobile"));
            return StubServer.ok();
        });
        s.route(ApiConf.REG, r -> {
            String m = mobile(r);
            if (s.userByMobile(m) != null) throw new StubServer.Fail("mobile has reged");
            pass(r.get("pass"), "pass");
            code(s, r);
            JsonObject u = s.addUser(m, r.get("pass"));
            s.payGold(StubServer.str(u, "uid"), 800, "reg");
            JsonObject o = session(s, u);
            o.addProperty("taskret", 1);
            o.addProperty("taskgoldnum", 800);
            return o;
        });
        s.route(ApiConf.LOGIN, r -> {
            JsonObject u = s.userByMobile(r.get("em"));
            if (u == null || r.get("pass").isEmpty() || !r.get("pass").equals(StubServer.str(u, "pass"))) {
                throw new StubServer.Fail("login error");
            }
            JsonObject o = session(s, u);
            int rank = 1;
            for (java.util.Map.Entry<String, JsonElement> e : s.map("users").entrySet()) {
                if (e.getValue().getAsJsonObject().get("accgold").getAsInt() > u.get("accgold").getAsInt()) rank++;
            }
            o.addProperty("rank", rank);
            return o;
        });
        s.route(ApiConf.LOGIN_CODE, r -> {
            if (s.userByMobile(mobile(r)) == null) throw new StubServer.Fail("mobile error");
            s.sendCode(r.get("mobile"));
            return StubServer.ok();
        });
        s.route(ApiConf.LOGIN_PASS_RESET, r -> {
            JsonObject u = s.userByMobile(mobile(r));
            if (u == null) throw new StubServer.Fail("mobile error");
            code(s, r);
            pass(r.get("newpass"), "pass");
            if (!r.get("renewpass").equals(r.get("newpass"))) throw new StubServer.Fail("renewpass error");
            u.addProperty("pass", r.get("newpass"));
            return StubServer.ok();
        });
    }

    private static String mobile(Req r) {
        String m = r.get("mobile");
        if (m.isEmpty()) throw new StubServer.Fail("mobile empty");
        if (!m.matches("1[0-9]{10}")) throw new StubServer.Fail("mobile error");
        return m;
    }

    private static void pass(String p, String name) {
        if (p.isEmpty()) throw new StubServer.Fail(name + " empty");
        if (!p.matches("\\w{6,20}")) throw new StubServer.Fail(name + " error");
    }

    private static void code(StubServer s, Req r) {
        if (r.get("code").isEmpty()) throw new StubServer.Fail("code empty");
        if (!r.get("code").equals(s.codeFor(r.get("mobile")))) throw new StubServer.Fail("code error");
    }

    /** {ret 1, uid, user_token, userInfo} for LOGIN and REG. */
    private static JsonObject session(StubServer s, JsonObject u) {
        JsonObject o = StubServer.ok();
        String uid = StubServer.str(u, "uid");
        o.addProperty("uid", uid);
        o.addProperty("user_token", StubServer.str(u, "user_token"));
        o.add("userInfo", s.userInfo(uid));
        return o;
    }
}
