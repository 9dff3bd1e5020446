// Part of the stand-in for the app's backend: jobs, companies, cities, agents, and the user's collected jobs and
// applications (state lists "collects" and "deliveries" of {uid, jobid, ctime}).
package com.galvabex.work.server;

import static com.galvabex.work.server.StubServer.str;

import com.galvabex.work.conf.ApiConf;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class JobApi {

    /** How far from the centre JOB_NEARBY looks, in km. */
    static final double NEARBY_KM = 50;

    static void register(final StubServer s) {
        s.route(ApiConf.JOB_LIST, r -> {
            String kw = r.get("keyword"), type = r.get("type"), pos = r.get("pos");
            int tag = r.getInt("jobtagid", 0);
            List<JsonObject> found = new ArrayList<>();
            JsonArray jobs = s.db.getAsJsonArray("jobs");
            for (int i = jobs.size() - 1; i >= 0; i--) { // newest first
                JsonObject j = jobs.get(i).getAsJsonObject(), c = find(s, "companies", "companyid", str(j, "companyid"));
                boolean tagged = tag == 0;
                for (JsonElement t : j.getAsJsonArray("tags")) tagged |= t.getAsInt() == tag;
                if (tagged && (r.get("cityid").isEmpty() || r.get("cityid").equals(str(c, "cityid")))
                        && (r.get("distid").isEmpty() || r.get("distid").equals(str(c, "distid")))
                        && (type.isEmpty() || j.get("day").getAsInt() == (type.equals("today") ? 0 : 1))
                        && (str(j, "name") + str(j, "jobcatename") + str(c, "name")).contains(kw)) found.add(j);
            }
            if (r.get("order").equals("pay_desc")) {
                found.sort(Comparator.comparingInt((JsonObject j) -> -j.get("salary").getAsInt()));
            } else if (!pos.isEmpty()) {
                found.sort(Comparator.comparingDouble((JsonObject j) ->
                        km(pos, str(find(s, "companies", "companyid", str(j, "companyid")), "pos"))));
            }
            JsonArray a = new JsonArray();
            for (JsonObject j : found) a.add(job(s, j));
            JsonObject o = StubServer.ok();
            o.add("jobList", r.page(a, 10));
            return o;
        });
        s.route(ApiConf.DISTRICT_LIST, r -> {
            JsonObject c = find(s, "cities", "cityid", r.get("cityid")), o = StubServer.ok();
            o.add("distList", c == null ? new JsonArray() : c.get("districts").deepCopy());
            return o;
        });
        s.route(ApiConf.CITY_ONLINE, r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("cities")) {
                JsonObject c = e.getAsJsonObject(), o = new JsonObject();
                if (!c.get("online").getAsBoolean()) continue;
                o.add("cityid", c.get("cityid"));
                o.add("cityname", c.get("cityname"));
                a.add(o);
            }
            JsonObject o = StubServer.ok();
            o.add("cityList", a);
            return o;
        });
        s.route(ApiConf.SEARCH_JOB_SUGGEST, r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("jobs")) {
                if (!a.contains(e.getAsJsonObject().get("jobcatename"))) a.add(e.getAsJsonObject().get("jobcatename"));
            }
            JsonObject o = StubServer.ok();
            o.add("suggestList", a);
            return o;
        });
        s.route(ApiConf.JOB_NEARBY, r -> {
            List<JsonObject> near = new ArrayList<>();
            for (JsonElement e : s.db.getAsJsonArray("companies")) {
                if (km(r.get("center"), str(e.getAsJsonObject(), "pos")) <= NEARBY_KM) near.add(e.getAsJsonObject());
            }
            near.sort(Comparator.comparingDouble((JsonObject c) -> km(r.get("center"), str(c, "pos"))));
            JsonArray a = new JsonArray();
            for (JsonObject c : near) a.add(company(s, c, false));
            JsonObject o = StubServer.ok();
            o.add("companyList", a);
            return o;
        });
        s.route(ApiConf.COMPANY_DETAIL, r -> {
            JsonObject c = find(s, "companies", "companyid", r.get("companyid")), o = StubServer.ok();
            if (c == null) throw new StubServer.Fail("no company");
            o.add("companyInfo", company(s, c, true));
            return o;
        });
        s.route(ApiConf.JOB_DETAIL, r -> {
            JsonObject j = job(s, r), c = find(s, "companies", "companyid", str(j, "companyid")), o = StubServer.ok();
            String uid = r.viewer() == null ? "" : str(r.viewer(), "uid"), jobid = str(j, "jobid");
            o.add("jobInfo", job(s, j));
            o.add("companyInfo", company(s, c, true));
            o.addProperty("deliver", indexOf(s, "deliveries", uid, jobid) >= 0 ? "deliveried" : "");
            o.addProperty("collect", indexOf(s, "collects", uid, jobid) >= 0 ? "collected" : "");
            JsonArray users = new JsonArray();
            for (JsonElement d : s.list("deliveries")) {
                if (str(d.getAsJsonObject(), "jobid").equals(jobid)) users.add(s.userInfo(str(d.getAsJsonObject(), "uid")));
            }
            o.add("deliveryUserList", users);
            JsonArray photos = new JsonArray();
            for (JsonElement url : c.has("photos") ? c.getAsJsonArray("photos") : new JsonArray()) {
                JsonObject photo = new JsonObject();
                photo.addProperty("url", ApiConf.STATIC_DOMAIN() + url.getAsString());
                photos.add(photo);
            }
            o.add("photoList", photos);
            o.add("agentInfo", s.userInfo(str(c, "agentuid")));
            return o;
        });
        s.route(ApiConf.JOB_COLLECT, r -> {
            String uid = str(r.user(), "uid"), jobid = str(job(s, r), "jobid");
            if (indexOf(s, "collects", uid, jobid) >= 0) throw new StubServer.Fail("collected");
            s.list("collects").add(record(uid, jobid));
            return success();
        });
        s.route(ApiConf.JOB_UNCOLLECT, r -> {
            int i = indexOf(s, "collects", str(r.user(), "uid"), r.get("jobid"));
            if (i < 0) throw new StubServer.Fail("not collected");
            s.list("collects").remove(i);
            return success();
        });
        s.route(ApiConf.JOB_DELIVER, r -> {
            JsonObject u = r.user(), j = job(s, r), n = new JsonObject();
            String uid = str(u, "uid"), jobid = str(j, "jobid");
            if (indexOf(s, "deliveries", uid, jobid) >= 0) throw new StubServer.Fail("deliveried");
            s.list("deliveries").add(record(uid, jobid));
            JsonObject c = find(s, "companies", "companyid", str(j, "companyid"));
            n.addProperty("jobid", jobid);
            n.addProperty("content", "投递了职位：" + str(c, "shortname") + " " + str(j, "name"));
            n.add("userInfo", s.userInfo(uid));
            s.notice(str(c, "agentuid"), "jobnotice", n);
            return s.payTask(success(), uid, 1102);
        });
        s.route(ApiConf.AGENT_LIST, r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("agents")) {
                JsonObject u = s.userInfo(str(e.getAsJsonObject(), "uid"));
                u.addProperty("online", s.online(str(u, "uid")));
                a.add(u);
            }
            JsonObject o = StubServer.ok();
            o.add("agentList", r.page(a, 10));
            return o;
        });
        s.route(ApiConf.USER_JOB_COLLECT, r -> mine(s, r, "collects", "collectList"));
        s.route(ApiConf.USER_JOB_DELIVERY, r -> mine(s, r, "deliveries", "deliveryList"));
    }

    /** The user's records of that list, newest first, each with the job and its company. */
    private static JsonObject mine(StubServer s, Req r, String list, String key) {
        String uid = str(r.user(), "uid");
        JsonArray a = new JsonArray(), recs = s.list(list);
        for (int i = recs.size() - 1; i >= 0; i--) {
            JsonObject d = recs.get(i).getAsJsonObject().deepCopy();
            if (!str(d, "uid").equals(uid)) continue;
            JsonObject j = find(s, "jobs", "jobid", str(d, "jobid"));
            d.addProperty("ctimestr", str(d, "ctime").substring(0, 16));
            d.add("jobInfo", job(s, j));
            d.add("companyInfo", company(s, find(s, "companies", "companyid", str(j, "companyid")), false));
            a.add(d);
        }
        JsonObject o = StubServer.ok();
        o.add(key, r.page(a, 10));
        return o;
    }

    private static JsonObject success() {
        JsonObject o = StubServer.ok();
        o.addProperty("reason", "success");
        o.addProperty("taskret", 0);
        return o;
    }

    private static JsonObject record(String uid, String jobid) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("jobid", jobid);
        o.addProperty("ctime", StubServer.now());
        return o;
    }

    private static int indexOf(StubServer s, String list, String uid, String jobid) {
        JsonArray a = s.list(list);
        for (int i = 0; i < a.size(); i++) {
            JsonObject o = a.get(i).getAsJsonObject();
            if (str(o, "uid").equals(uid) && str(o, "jobid").equals(jobid)) return i;
        }
        return -1;
    }

    /** The seed item of that array whose key field equals value, or null. */
    private static JsonObject find(StubServer s, String array, String key, String value) {
        for (JsonElement e : s.db.getAsJsonArray(array)) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The seed job named by parameter jobid. */
    private static JsonObject job(StubServer s, Req r) {
        JsonObject j = find(s, "jobs", "jobid", r.get("jobid"));
        if (j == null) throw new StubServer.Fail("no job");
        return j;
    }

    /** A Job as the app reads it: counts, category, company, tags, city and district names. */
    private static JsonObject job(StubServer s, JsonObject j) {
        JsonObject o = j.deepCopy(), c = find(s, "companies", "companyid", str(j, "companyid")),
                city = find(s, "cities", "cityid", str(c, "cityid")), cate = new JsonObject();
        String jobid = str(j, "jobid");
        int delivered = 0, collected = 0;
        for (JsonElement d : s.list("deliveries")) if (str(d.getAsJsonObject(), "jobid").equals(jobid)) delivered++;
        for (JsonElement d : s.list("collects")) if (str(d.getAsJsonObject(), "jobid").equals(jobid)) collected++;
        o.addProperty("deliverynum", String.valueOf(delivered));
        o.addProperty("collectnum", String.valueOf(collected));
        o.addProperty("company", "");
        o.addProperty("stop", "0");
        o.addProperty("mtimestr", StubServer.now().substring(0, 10));
        for (String k : new String[]{"cityid", "distid", "address", "pos"}) o.add(k, c.get(k));
        cate.addProperty("name", str(j, "jobcatename"));
        o.add("jobcateinfo", cate);
        o.add("companyinfo", company(s, c, false));
        JsonArray tags = new JsonArray();
        for (JsonElement t : j.getAsJsonArray("tags")) tags.add(find(s, "jobtags", "jobtagid", t.getAsString()));
        o.add("jobtagList", tags);
        o.addProperty("citystr", str(city, "cityname"));
        for (JsonElement d : city.getAsJsonArray("districts")) {
            if (str(d.getAsJsonObject(), "districtid").equals(str(c, "distid"))) o.add("diststr", d.getAsJsonObject().get("name"));
        }
        return o;
    }

    /** A Company as the app reads it (no logo: icon "0"), with its jobs when asked. */
    private static JsonObject company(StubServer s, JsonObject c, boolean jobs) {
        JsonObject o = c.deepCopy();
        o.addProperty("icon", "0");
        o.addProperty("iconurl", "");
        o.addProperty("agent", str(s.user(str(c, "agentuid")), "nick"));
        if (jobs) {
            JsonArray a = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("jobs")) {
                if (str(e.getAsJsonObject(), "companyid").equals(str(c, "companyid"))) a.add(job(s, e.getAsJsonObject()));
            }
            o.add("jobList", a);
        }
        return o;
    }

    /** Distance in km between two "lon,lat" positions (flat-earth approximation, fine for a city). */
    static double km(String a, String b) {
        String[] p = a.split(","), q = b.split(",");
        double lat = Math.toRadians((Double.parseDouble(p[1]) + Double.parseDouble(q[1])) / 2);
        double x = (Double.parseDouble(p[0]) - Double.parseDouble(q[0])) * Math.cos(lat);
        double y = Double.parseDouble(p[1]) - Double.parseDouble(q[1]);
        return Math.sqrt(x * x + y * y) * 111.2;
    }
}
