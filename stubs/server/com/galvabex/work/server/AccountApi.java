// Part of the stand-in for the app's backend: registration, login, SMS codes, passwords and the user's profile.
package com.galvabex.work.server;

import com.galvabex.work.conf.ApiConf;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

class AccountApi {

    /** Fields USER_INFO_UPDATE takes; gender, degree and jobstate codes index their labels. */
    static final List<String> FIELDS = Arrays.asList("nick", "birthday", "jobstate", "degree", "gender", "name", "intro",
            "hometown", "currentplace", "wishplace");
    static final String[] GENDER = {"", "男", "女"}, DEGREE = {"不限", "初中", "高中", "中专", "大专", "本科", "研究生"},
            JOBSTATE = {"", "离职，随时到岗", "在职，月内到岗", "在职，考虑机会", "在职，暂不考虑", "应届毕业生"};

    static void register(final StubServer s) {
        s.route(ApiConf.REG_CODE, r -> {
            if (s.userByMobile(mobile(r)) != null) throw new StubServer.Fail("mobile has reged");
            s.sendCode(r.get("mobile"));
            return StubServer.ok();
        });
        s.route(ApiConf.REG, r -> {
            String m = mobile(r);
            if (s.userByMobile(m) != null) throw new StubServer.Fail("mobile has reged");
            JsonObject inviter = null;
            String im = r.get("invitermobile");
            if (!im.isEmpty() && !im.matches("1[0-9]{10}")) throw new StubServer.Fail("invitermobile error");
            if (!(im + r.get("inviteruid")).isEmpty()
                    && (inviter = im.isEmpty() ? s.user(r.get("inviteruid")) : s.userByMobile(im)) == null) {
                throw new StubServer.Fail("invitermobile not exist");
            }
            pass(r.get("pass"), "pass");
            code(s, r);
            JsonObject u = s.addUser(m, r.get("pass"));
            s.payGold(StubServer.str(u, "uid"), 800, "reg");
            if (inviter != null) {
                u.addProperty("inviteruid", StubServer.str(inviter, "uid"));
                s.payTask(new JsonObject(), StubServer.str(inviter, "uid"), 1106);
            }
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
        s.route(ApiConf.LOGIN_PASS_MOD, r -> {
            JsonObject u = r.user();
            if (r.get("oldpass").isEmpty()) throw new StubServer.Fail("oldpass empty");
            if (!r.get("oldpass").equals(StubServer.str(u, "pass"))) throw new StubServer.Fail("oldpass error");
            pass(r.get("newpass"), "newpass");
            if (!r.get("renewpass").equals(r.get("newpass"))) throw new StubServer.Fail("renewpass error");
            u.addProperty("pass", r.get("newpass"));
            return StubServer.ok();
        });
        s.route(ApiConf.USER_INFO, r -> {
            String uid = StubServer.str(r.user(), "uid");
            JsonObject o = StubServer.ok(), u = s.userInfo(uid);
            for (String f : FIELDS) {
                if (!u.has(f)) u.addProperty(f, "");
                if (f.endsWith("place") || f.equals("hometown")) u.addProperty(f + "str", StubServer.str(u, f + "str"));
            }
            u.addProperty("genderstr", label(GENDER, StubServer.str(u, "gender")));
            u.addProperty("degreestr", label(DEGREE, StubServer.str(u, "degree")));
            u.addProperty("jobstatestr", label(JOBSTATE, StubServer.str(u, "jobstate")));
            o.add("userInfo", u);
            return o;
        });
        s.route(ApiConf.USER_INFO_UPDATE, r -> {
            JsonObject u = r.user(), o = StubServer.ok();
            String f = r.get("field"), v = r.get(f), uid = StubServer.str(u, "uid");
            if (!FIELDS.contains(f)) throw new StubServer.Fail("field error");
            if (v.isEmpty() && !f.equals("intro")) throw new StubServer.Fail(f + " empty");
            if (f.equals("nick") && v.length() > 20) throw new StubServer.Fail("nick error");
            if (f.equals("birthday") && !v.matches("\\d{4}-\\d\\d-\\d\\d")) throw new StubServer.Fail("birthday error");
            String[] labels = f.equals("gender") ? GENDER : f.equals("degree") ? DEGREE : f.equals("jobstate") ? JOBSTATE : null;
            if (labels != null && label(labels, v).isEmpty()) throw new StubServer.Fail(f + " error");
            u.addProperty(f, v);
            if (!r.get(f + "str").isEmpty()) u.addProperty(f + "str", r.get(f + "str"));
            o.addProperty("taskret", 0);
            if (f.equals("birthday") && !s.map("taskDone").has(uid + "_birthday")) {
                s.map("taskDone").addProperty(uid + "_birthday", 1);
                s.payGold(uid, 100, "birthday");
                o.addProperty("taskret", 1);
                o.addProperty("taskgoldnum", 100);
            }
            return o;
        });
        s.route(ApiConf.USER_ICON_EDIT, r -> {
            JsonObject u = r.user(), o = StubServer.ok(), info = new JsonObject();
            byte[] img = r.image();
            if (img.length == 0) throw new StubServer.Fail("img empty");
            u.addProperty("iconurl", s.storeImage(img));
            u.addProperty("icon", "1");
            info.addProperty("icon", 1);
            info.addProperty("iconurl", StubServer.str(u, "iconurl"));
            o.add("userInfo", info);
            return o;
        });
        s.route(ApiConf.PROVINCE_LIST, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("provinces")) {
                JsonObject p = e.getAsJsonObject();
                if (r.get("quname").isEmpty()) {
                    list.add(place(StubServer.str(p, "name"), StubServer.str(p, "provinceid")));
                } else if (r.get("quname").equals(StubServer.str(p, "name"))) {
                    for (JsonElement c : s.db.getAsJsonArray("cities")) {
                        JsonObject city = c.getAsJsonObject();
                        if (StubServer.str(city, "provinceid").equals(StubServer.str(p, "provinceid"))) {
                            list.add(place(StubServer.str(city, "cityname"), StubServer.str(city, "cityid")));
                        }
                    }
                }
            }
            JsonObject o = StubServer.ok();
            o.add("provinceList", list);
            return o;
        });
    }

    private static JsonObject place(String name, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("type", type);
        return o;
    }

    private static String label(String[] labels, String v) {
        return v.matches("\\d") && Integer.parseInt(v) < labels.length ? labels[Integer.parseInt(v)] : "";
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
