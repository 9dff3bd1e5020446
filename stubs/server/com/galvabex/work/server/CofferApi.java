// Part of the stand-in for the app's backend: the coffer (gold index and ranking, red packet, lottery and prizes,
// daily tasks, gold record, sign-in and its ranking).
package com.galvabex.work.server;

import com.galvabex.work.conf.ApiConf;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the coffer routes of ApiConf on a StubServer; redPackets and the taskDone counts
 * COFFER_TASK reads are keyed by uid and today's date, so each day starts fresh. COFFER_LOTTERY
 * spends one extra chance if there is one, else LOTTERY_COST gold, then subtracts prize weights
 * from a random pick below their sum until it goes negative: weights 3 and 1 with pick 2 choose
 * the first. Each lotteryType but 6 stores a won prize with status 0, which PRIZE_RECEIVE sets to
 * 1. Signing on consecutive days raises num; reaching 7, 15 or 60 adds 1, 2 or 3 extra chances.
 */
class CofferApi {

    /** Gold one draw costs when the user has no extra chance (LotteryActivity: one chance per 1000 gold). */
    static final int LOTTERY_COST = 1000;
    static final int SIGN_GOLD = 10;

    static void register(final StubServer s) {
        s.route(ApiConf.COFFER_INDEX, r -> {
            JsonObject u = r.viewer(), o = StubServer.ok();
            o.addProperty("accgold", u == null ? 0 : u.get("accgold").getAsInt());
            o.addProperty("nowgold", u == null ? 0 : u.get("nowgold").getAsInt());
            o.addProperty("rank", u == null ? 0 : rank(s, u));
            o.addProperty("todayRedpacket", u != null && s.map("redPackets").has(key(u)) ? 1 : 0);
            JsonArray prizes = new JsonArray();
            for (JsonObject p : won(s, null, 0)) if (prizes.size() < 10) prizes.add(prizeRank(s, p));
            o.add("prizeList", prizes);
            return o;
        });
        s.route(ApiConf.COFFER_RANK, r -> {
            JsonArray list = new JsonArray();
            for (JsonObject u : users(s)) {
                if (u.get("accgold").getAsInt() <= 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("uid", StubServer.str(u, "uid"));
                o.addProperty("accgold", StubServer.str(u, "accgold"));
                o.addProperty("ctime", StubServer.str(u, "ctime"));
                o.addProperty("mtime", StubServer.now());
                o.addProperty("rank", rank(s, u));
                o.add("userInfo", s.userInfo(StubServer.str(u, "uid")));
                list.add(o);
            }
            JsonObject o = StubServer.ok();
            o.add("rankList", r.page(list, 10));
            return o;
        });
        s.route(ApiConf.RED_PACKET, r -> {
            JsonObject u = r.user();
            if (s.map("redPackets").has(key(u))) {
                JsonObject f = StubServer.fail("has draw redpacket");
                f.addProperty("errorcode", "has draw redpacket");
                return f;
            }
            int gold = 10 + s.random.nextInt(91);
            s.map("redPackets").addProperty(key(u), gold);
            s.payGold(StubServer.str(u, "uid"), gold, "每日红包");
            JsonObject o = StubServer.ok();
            o.addProperty("goldnum", gold);
            o.addProperty("rank", rank(s, u));
            return o;
        });
        s.route(ApiConf.TODAY_RED_PACKET, r -> {
            JsonElement g = s.map("redPackets").get(key(r.user()));
            JsonObject o = StubServer.ok();
            o.addProperty("todayRedPacket", g == null ? 0 : g.getAsInt());
            return o;
        });
        s.route(ApiConf.LOTTERY, r -> lottery(s, r.user(), StubServer.ok()));
        s.route(ApiConf.COFFER_LOTTERY, r -> {
            JsonObject u = r.user();
            String uid = StubServer.str(u, "uid");
            int extra = extra(s, uid), cost = extra > 0 ? 0 : LOTTERY_COST;
            if (cost > u.get("nowgold").getAsInt()) {
                JsonObject f = StubServer.fail("not enough gold");
                f.addProperty("errorcode", "not enough gold");
                return f;
            }
            if (cost > 0) s.payGold(uid, -cost, "幸运抽奖");
            else s.map("lotteryExtra").addProperty(uid, extra - 1);
            int total = 0;
            for (JsonElement e : s.db.getAsJsonArray("prizes")) total += e.getAsJsonObject().get("weight").getAsInt();
            int pick = s.random.nextInt(total);
            JsonObject prize = null;
            for (JsonElement e : s.db.getAsJsonArray("prizes")) {
                prize = e.getAsJsonObject();
                if ((pick -= prize.get("weight").getAsInt()) < 0) break;
            }
            int type = prize.get("lotteryType").getAsInt();
            if (type != 6) {
                JsonObject p = new JsonObject();
                p.addProperty("prizeid", s.nextId("prize"));
                p.addProperty("uid", uid);
                p.addProperty("prizeIntro", StubServer.str(prize, "prizeIntro"));
                p.addProperty("status", "0");
                p.addProperty("ctime", StubServer.now());
                s.list("wonPrizes").add(p);
            }
            JsonObject o = StubServer.ok();
            o.addProperty("costGold", cost);
            o.addProperty("lotteryType", type);
            o.addProperty("lotteryIntro", StubServer.str(prize, "prizeIntro"));
            return lottery(s, u, o);
        });
        s.route(ApiConf.PRIZE_LIST, r -> {
            Map<String, JsonArray> days = new LinkedHashMap<>();
            for (JsonObject p : won(s, StubServer.str(r.user(), "uid"), 0)) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"prizeid", "prizeIntro", "status"}) o.add(k, p.get(k));
                o.addProperty("ctimestr", StubServer.str(p, "ctime").substring(0, 10));
                days.computeIfAbsent(StubServer.str(o, "ctimestr"), d -> new JsonArray()).add(o);
            }
            JsonObject o = StubServer.ok();
            o.add("prizeList", r.page(byDate(days), 10));
            return o;
        });
        s.route(ApiConf.PRIZE_RECEIVE, r -> {
            String uid = StubServer.str(r.user(), "uid"), mobile = r.get("mobile");
            if (mobile.isEmpty()) throw new StubServer.Fail("mobile empty");
            if (!mobile.matches("^1[0-9]{10}$")) throw new StubServer.Fail("mobile error");
            for (JsonObject p : won(s, uid, 0)) {
                if (!StubServer.str(p, "prizeid").equals(r.get("prizeid"))) continue;
                if (!StubServer.str(p, "status").equals("0")) throw new StubServer.Fail("prize received");
                p.addProperty("status", "1");
                p.addProperty("mobile", mobile);
                return StubServer.ok();
            }
            throw new StubServer.Fail("prize not found");
        });
        s.route(ApiConf.PRIZE_RANK_LIST, r -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : won(s, null, 7)) list.add(prizeRank(s, p));
            JsonObject o = StubServer.ok();
            o.add("prizeRankList", r.page(list, 10));
            return o;
        });
        s.route(ApiConf.COFFER_TASK, r -> {
            String uid = StubServer.str(r.user(), "uid");
            JsonArray list = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("tasks")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                JsonElement n = s.map("taskDone").get(uid + "_" + t.get("type").getAsInt() + "_" + today());
                t.addProperty("num", n == null ? 0 : n.getAsInt());
                list.add(t);
            }
            JsonObject o = StubServer.ok();
            o.add("dailyTaskList", list);
            return o;
        });
        s.route(ApiConf.COFFER_RECORD, r -> {
            String uid = StubServer.str(r.user(), "uid");
            Map<String, JsonArray> days = new LinkedHashMap<>();
            JsonArray recs = s.list("goldRecords");
            for (int i = recs.size() - 1; i >= 0; i--) {
                JsonObject g = recs.get(i).getAsJsonObject();
                if (!StubServer.str(g, "uid").equals(uid)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("ctimestr", StubServer.str(g, "ctime").substring(0, 10));
                o.addProperty("goldnum", StubServer.str(g, "gold"));
                o.addProperty("content", StubServer.str(g, "action"));
                days.computeIfAbsent(StubServer.str(o, "ctimestr"), d -> new JsonArray()).add(o);
            }
            JsonObject o = StubServer.ok();
            o.add("recordList", r.page(byDate(days), 20));
            return o;
        });
        s.route(ApiConf.SIGN, r -> {
            String uid = StubServer.str(r.user(), "uid");
            JsonObject sign = s.map("signs").getAsJsonObject(uid), o = StubServer.ok();
            int chance = 0;
            if (sign == null || !StubServer.str(sign, "date").equals(today())) {
                boolean goesOn = sign != null && StubServer.str(sign, "date").equals(LocalDate.now().minusDays(1).toString());
                int num = goesOn ? sign.get("num").getAsInt() + 1 : 1;
                sign = new JsonObject();
                sign.addProperty("num", num);
                sign.addProperty("date", today());
                s.map("signs").add(uid, sign);
                s.payGold(uid, SIGN_GOLD, "每日签到");
                chance = num == 7 ? 1 : num == 15 ? 2 : num == 60 ? 3 : 0;
                s.map("lotteryExtra").addProperty(uid, extra(s, uid) + chance);
            }
            o.add("signInfo", sign.deepCopy());
            o.addProperty("lotteryChance", chance);
            return o;
        });
        s.route(ApiConf.SIGN_RANK_LIST, r -> {
            List<Map.Entry<String, JsonElement>> signs = new ArrayList<>();
            String yesterday = LocalDate.now().minusDays(1).toString();
            for (Map.Entry<String, JsonElement> e : s.map("signs").entrySet()) {
                String d = StubServer.str(e.getValue().getAsJsonObject(), "date");
                if (d.equals(today()) || d.equals(yesterday)) signs.add(e);
            }
            signs.sort(Comparator.comparingInt(e -> -e.getValue().getAsJsonObject().get("num").getAsInt()));
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : signs) {
                JsonObject o = new JsonObject();
                o.add("userInfo", s.userInfo(e.getKey()));
                o.addProperty("num", StubServer.str(e.getValue().getAsJsonObject(), "num"));
                o.addProperty("rank", list.size() + 1);
                list.add(o);
            }
            JsonObject o = StubServer.ok();
            o.add("signRankList", r.page(list, 20));
            return o;
        });
    }

    static String today() { return StubServer.now().substring(0, 10); }

    private static String key(JsonObject u) { return StubServer.str(u, "uid") + "_" + today(); }

    private static int extra(StubServer s, String uid) {
        JsonElement e = s.map("lotteryExtra").get(uid);
        return e == null ? 0 : e.getAsInt();
    }

    private static JsonObject lottery(StubServer s, JsonObject u, JsonObject o) {
        o.addProperty("lotteryChance", u.get("nowgold").getAsInt() / LOTTERY_COST);
        o.addProperty("extraLotteryChance", extra(s, StubServer.str(u, "uid")));
        return o;
    }

    /** 1 + the number of users with more gold in all. */
    static int rank(StubServer s, JsonObject u) {
        int n = 1;
        for (JsonObject o : users(s)) if (o.get("accgold").getAsInt() > u.get("accgold").getAsInt()) n++;
        return n;
    }

    /** Users by their gold in all, most first. */
    private static List<JsonObject> users(StubServer s) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : s.map("users").entrySet()) list.add(e.getValue().getAsJsonObject());
        list.sort(Comparator.comparingInt(u -> -u.get("accgold").getAsInt()));
        return list;
    }

    /** Won prizes, newest first, of uid (null: everyone's) from the last days (0: all). */
    private static List<JsonObject> won(StubServer s, String uid, int days) {
        List<JsonObject> list = new ArrayList<>();
        String since = LocalDate.now().minusDays(days - 1).toString();
        JsonArray all = s.list("wonPrizes");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject p = all.get(i).getAsJsonObject();
            if ((uid == null || uid.equals(StubServer.str(p, "uid")))
                    && (days == 0 || StubServer.str(p, "ctime").compareTo(since) > 0)) list.add(p);
        }
        return list;
    }

    private static JsonObject prizeRank(StubServer s, JsonObject p) {
        JsonObject o = new JsonObject();
        o.add("userInfo", s.userInfo(StubServer.str(p, "uid")));
        o.addProperty("prizeIntro", StubServer.str(p, "prizeIntro"));
        o.addProperty("ctimestr", StubServer.str(p, "ctime").substring(0, 16));
        return o;
    }

    private static JsonArray byDate(Map<String, JsonArray> days) {
        JsonArray out = new JsonArray();
        for (JsonArray d : days.values()) {
            JsonObject o = new JsonObject();
            o.add("date", d);
            out.add(o);
        }
        return out;
    }
}
