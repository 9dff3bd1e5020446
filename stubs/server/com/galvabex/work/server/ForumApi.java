// Part of the stand-in for the app's backend: the forum (posts, photos, likes, comments, reports, channels, banner).
// Rules: featured (FORUM_GOOD) = every post, most liked first, then most commented, then newest. The banner
// (ACTIVITY_LIKE) is the most liked post with a photo and at least one like, until the viewer closes it. Nearby
// (FORUM_NEARBY) = posts with a position, nearest first to the position of the viewer's latest post that gave one
// (newest first without it), then posts without a position. Friends' posts (FORUM_FRIEND) include the viewer's own;
// recommended friends are the latest posters who are neither the viewer nor a friend. A non-friend sees only the
// first page of a user's posts (USER_POST_PUBLISH). Friendships are read from map "friends" (uid -> {friend uid: note}).
package com.galvabex.work.server;

import com.galvabex.work.conf.ApiConf;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;

public class ForumApi {

    public static void register(final StubServer s) {
        s.route(ApiConf.FORUM_DETAIL, r -> {
            JsonObject p = post(s, r.get("postid")), info = view(s, p, r.viewer()), o = StubServer.ok();
            JsonArray likers = new JsonArray();
            for (JsonObject l : rows(s, "likes", "postid", id(p))) likers.add(s.userInfo(StubServer.str(l, "uid")));
            info.add("likeUserList", likers);
            info.add("commentList", comments(s, r, id(p)));
            o.add("postInfo", info);
            return o;
        });
        s.route(ApiConf.FORUM_COMMENT, r -> {
            JsonObject o = StubServer.ok();
            o.add("commentList", comments(s, r, id(post(s, r.get("postid")))));
            return o;
        });
        s.route(ApiConf.LIKE_LIST, r -> {
            JsonArray a = new JsonArray();
            for (JsonObject l : rows(s, "likes", "postid", r.get("postid"))) a.add(s.userInfo(StubServer.str(l, "uid")));
            JsonObject o = StubServer.ok();
            o.add("likeUserList", r.page(a, 20));
            return o;
        });
        s.route(ApiConf.LIKE, r -> {
            String uid = StubServer.str(r.user(), "uid");
            JsonObject p = post(s, r.get("oid"));
            if (like(s, uid, id(p)) != null) throw new StubServer.Fail("liked");
            JsonObject l = new JsonObject();
            l.addProperty("postid", id(p));
            l.addProperty("uid", uid);
            s.list("likes").add(l);
            notice(s, StubServer.str(p, "uid"), uid, p, "1301", "赞了你的帖子", StubServer.str(p, "content"));
            return s.payTask(StubServer.ok(), uid, 1108);
        });
        s.route(ApiConf.UNLIKE, r -> {
            JsonObject l = like(s, StubServer.str(r.user(), "uid"), id(post(s, r.get("oid"))));
            if (l == null) throw new StubServer.Fail("not liked");
            s.list("likes").remove(l);
            return StubServer.ok();
        });
        s.route(ApiConf.COMMENT, r -> {
            String uid = StubServer.str(r.user(), "uid"), content = r.get("content"), touid = r.get("touid");
            JsonObject p = post(s, r.get("oid"));
            if (content.trim().isEmpty()) throw new StubServer.Fail("content empty");
            if (content.length() > 300) throw new StubServer.Fail("content too big");
            if (touid.isEmpty()) touid = "0";
            if (!touid.equals("0") && s.user(touid) == null) throw new StubServer.Fail("touid error");
            JsonObject c = new JsonObject();
            String cid = s.nextId("comment");
            c.addProperty("cid", cid);
            c.addProperty("thread_cid", cid);
            c.addProperty("oid", id(p));
            c.addProperty("uid", uid);
            c.addProperty("touid", touid);
            c.addProperty("content", content);
            c.addProperty("ctime", StubServer.now());
            s.list("comments").add(c);
            String author = StubServer.str(p, "uid");
            notice(s, author, uid, p, "1302", "评论了你的帖子", content);
            if (!touid.equals(author)) notice(s, touid, uid, p, "1302", "回复了你的评论", content);
            JsonObject o = s.payTask(StubServer.ok(), uid, 1107);
            o.add("commentInfo", comment(s, c));
            return o;
        });
        s.route(ApiConf.COMMENT_DELETE, r -> {
            String uid = StubServer.str(r.user(), "uid");
            for (JsonObject c : rows(s, "comments", "oid", r.get("oid"))) {
                if (!StubServer.str(c, "cid").equals(r.get("thread_cid"))) continue;
                if (!StubServer.str(c, "uid").equals(uid)) throw new StubServer.Fail("not yours");
                s.list("comments").remove(c);
                return StubServer.ok();
            }
            throw new StubServer.Fail("comment not exist");
        });
        s.route(ApiConf.FORUM_DELETE, r -> {
            JsonObject p = post(s, r.get("postid"));
            if (!StubServer.str(p, "uid").equals(StubServer.str(r.user(), "uid"))) throw new StubServer.Fail("not yours");
            s.list("posts").remove(p);
            for (String l : new String[]{"likes", "comments"}) {
                for (JsonObject o : rows(s, l, l.equals("likes") ? "postid" : "oid", id(p))) s.list(l).remove(o);
            }
            return StubServer.ok();
        });
        s.route(ApiConf.FORUM_REPORT, r -> {
            JsonObject rep = new JsonObject();
            rep.addProperty("uid", StubServer.str(r.user(), "uid"));
            rep.addProperty("postid", id(post(s, r.get("postid"))));
            if (!r.get("type").matches("[0-5]")) throw new StubServer.Fail("type error");
            rep.addProperty("type", r.get("type"));
            rep.addProperty("ctime", StubServer.now());
            s.list("postReports").add(rep);
            return StubServer.ok();
        });
        s.route(ApiConf.FORUM_IMG_UPLOAD, r -> {
            String uid = StubServer.str(r.user(), "uid");
            byte[] b = r.image();
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(b));
            if (img == null) throw new StubServer.Fail("img error");
            JsonObject ph = new JsonObject(), o = StubServer.ok();
            ph.addProperty("url", s.storeImage(b));
            ph.addProperty("domwidth", img.getWidth());
            ph.addProperty("domheight", img.getHeight());
            ph.addProperty("uid", uid);
            String photoid = s.nextId("photo");
            s.map("photos").add(photoid, ph);
            o.addProperty("path", r.get("path"));
            o.addProperty("photoid", photoid);
            return o;
        });
        s.route(ApiConf.FORUM_PUBLISH, r -> {
            String uid = StubServer.str(r.user(), "uid"), content = r.get("content"), ch = r.get("channelid");
            if (content.trim().isEmpty()) throw new StubServer.Fail("content empty");
            if (content.length() > 200) throw new StubServer.Fail("content too big");
            if (!ch.isEmpty() && channel(s, ch) == null) throw new StubServer.Fail("channel error");
            JsonArray photos = new JsonArray();
            for (String id : r.get("photoids").split(",")) {
                JsonObject ph = id.isEmpty() ? null : s.map("photos").getAsJsonObject(id);
                if (!id.isEmpty() && (ph == null || !StubServer.str(ph, "uid").equals(uid))) throw new StubServer.Fail("photo error");
                if (ph != null) photos.add(ph);
            }
            if (photos.size() > 9) throw new StubServer.Fail("photo too many");
            JsonObject p = new JsonObject();
            p.addProperty("postid", s.nextId("post"));
            p.addProperty("uid", uid);
            p.addProperty("content", content);
            p.addProperty("address", r.get("address"));
            p.addProperty("pos", r.get("pos"));
            p.addProperty("channelid", ch);
            p.addProperty("ctime", StubServer.now());
            p.add("photoList", photos);
            s.list("posts").add(p);
            return s.payTask(StubServer.ok(), uid, 1104);
        });
        s.route(ApiConf.USER_POST_PUBLISH, r -> {
            JsonObject v = r.viewer();
            String postuid = r.get("postuid"), uid = StubServer.str(v, "uid");
            boolean friend = v != null && (uid.equals(postuid) || friends(s, uid).contains(postuid));
            JsonObject o = list(s, r, friend || r.getInt("start", 0) == 0 ? rows(s, "posts", "uid", postuid) : new ArrayList<JsonObject>());
            o.addProperty("isFriend", friend);
            return o;
        });
        s.route(ApiConf.FORUM_GOOD, r -> {
            List<JsonObject> ps = rows(s, "posts", null, null);
            ps.sort(Comparator.comparingInt((JsonObject p) -> -rows(s, "likes", "postid", id(p)).size())
                    .thenComparingInt(p -> -rows(s, "comments", "oid", id(p)).size()));
            JsonObject o = list(s, r, ps);
            o.add("channelList", channels(s));
            return o;
        });
        s.route(ApiConf.ACTIVITY_LIKE, r -> {
            JsonObject o = StubServer.ok(), best = banner(s), v = r.viewer();
            o.addProperty("bannerShow", best != null && (v == null || !id(best).equals(StubServer.str(s.map("bannerClosed"), StubServer.str(v, "uid")))));
            if (best == null) return o;
            JsonObject ph = best.getAsJsonArray("photoList").get(0).getAsJsonObject();
            o.addProperty("bannerUrl", StubServer.str(ph, "url"));
            o.add("width", ph.get("domwidth"));
            o.add("height", ph.get("domheight"));
            o.addProperty("postid", id(best));
            return o;
        });
        s.route(ApiConf.ACTIVITY_BANNER_DELETE, r -> {
            s.map("bannerClosed").addProperty(StubServer.str(r.user(), "uid"), id(banner(s)));
            return StubServer.ok();
        });
        s.route(ApiConf.FORUM_FRIEND, r -> {
            String uid = StubServer.str(r.viewer(), "uid");
            Set<String> friends = friends(s, uid);
            List<JsonObject> ps = new ArrayList<>();
            Set<String> recommend = new LinkedHashSet<>();
            for (JsonObject p : rows(s, "posts", null, null)) {
                String author = StubServer.str(p, "uid");
                if (author.equals(uid) || friends.contains(author)) ps.add(p);
                else if (recommend.size() < 10) recommend.add(author);
            }
            JsonObject o = list(s, r, ps);
            JsonArray a = new JsonArray();
            for (String u : recommend) a.add(s.userInfo(u));
            o.add("friendRecommendList", a);
            return o;
        });
        s.route(ApiConf.FORUM_NEARBY, r -> {
            List<JsonObject> ps = rows(s, "posts", null, null), placed = new ArrayList<>();
            String me = StubServer.str(r.viewer(), "uid");
            double[] at = null;
            for (JsonObject p : ps) {
                if (StubServer.str(p, "pos").isEmpty()) continue;
                placed.add(p);
                if (at == null && StubServer.str(p, "uid").equals(me)) at = pos(p);
            }
            final double[] c = at;
            if (c != null) placed.sort(Comparator.comparingDouble(p -> Math.hypot((pos(p)[0] - c[0]) * Math.cos(Math.toRadians(c[1])), pos(p)[1] - c[1])));
            ps.removeAll(placed);
            placed.addAll(ps);
            return list(s, r, placed);
        });
        s.route(ApiConf.CHANNEL_LIST, r -> {
            JsonObject o = StubServer.ok();
            o.add("channelList", r.page(channels(s), 20));
            return o;
        });
        s.route(ApiConf.FORUM_CHANNEL_DETAIL, r -> {
            JsonObject ch = channel(s, r.get("channelid"));
            if (ch == null) throw new StubServer.Fail("channel error");
            JsonObject o = list(s, r, rows(s, "posts", "channelid", r.get("channelid")));
            o.add("channelInfo", ch);
            return o;
        });
    }

    /** The entries of a state list whose key equals val (all when key is null), newest first. */
    static List<JsonObject> rows(StubServer s, String list, String key, String val) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list(list)) {
            if (key == null || StubServer.str(e.getAsJsonObject(), key).equals(val)) out.add(e.getAsJsonObject());
        }
        Collections.reverse(out);
        return out;
    }

    /** The banner's post: the most liked post with a photo (ties: the newest), or null. */
    private static JsonObject banner(StubServer s) {
        JsonObject best = null;
        int most = 0;
        for (JsonObject p : rows(s, "posts", null, null)) {
            int n = rows(s, "likes", "postid", id(p)).size();
            if (n > most && p.getAsJsonArray("photoList").size() > 0) {
                best = p;
                most = n;
            }
        }
        return best;
    }

    private static String id(JsonObject p) { return StubServer.str(p, "postid"); }

    private static double[] pos(JsonObject p) {
        String[] a = StubServer.str(p, "pos").split(",");
        return new double[]{Double.parseDouble(a[0]), Double.parseDouble(a[1])};
    }

    private static JsonObject post(StubServer s, String postid) {
        for (JsonObject p : rows(s, "posts", "postid", postid)) return p;
        throw new StubServer.Fail("post not exist");
    }

    private static JsonObject like(StubServer s, String uid, String postid) {
        for (JsonObject l : rows(s, "likes", "postid", postid)) if (StubServer.str(l, "uid").equals(uid)) return l;
        return null;
    }

    private static Set<String> friends(StubServer s, String uid) {
        JsonObject f = s.map("friends").getAsJsonObject(uid);
        return f == null ? Collections.emptySet() : f.keySet();
    }

    /** A post as the app reads it, with the viewer's isLike. */
    private static JsonObject view(StubServer s, JsonObject p, JsonObject viewer) {
        JsonObject v = p.deepCopy(), ch = channel(s, StubServer.str(p, "channelid"));
        v.add("userInfo", s.userInfo(StubServer.str(p, "uid")));
        v.addProperty("name", ch == null ? "" : StubServer.str(ch, "name"));
        v.addProperty("likenum", String.valueOf(rows(s, "likes", "postid", id(p)).size()));
        v.addProperty("commentnum", String.valueOf(rows(s, "comments", "oid", id(p)).size()));
        v.addProperty("isLike", viewer != null && like(s, StubServer.str(viewer, "uid"), id(p)) != null ? "1" : "0");
        return v;
    }

    /** {ret 1, postList: the requested page of 10}. */
    private static JsonObject list(StubServer s, Req r, List<JsonObject> posts) {
        JsonArray a = new JsonArray();
        for (JsonObject p : posts) a.add(p);
        JsonArray page = new JsonArray();
        for (JsonElement p : r.page(a, 10)) page.add(view(s, p.getAsJsonObject(), r.viewer()));
        JsonObject o = StubServer.ok();
        o.add("postList", page);
        return o;
    }

    private static JsonArray comments(StubServer s, Req r, String postid) {
        JsonArray a = new JsonArray();
        for (JsonObject c : rows(s, "comments", "oid", postid)) a.add(comment(s, c));
        return r.page(a, 10);
    }

    private static JsonObject comment(StubServer s, JsonObject c) {
        JsonObject v = c.deepCopy();
        v.addProperty("likeNum", "0");
        v.addProperty("del", "0");
        v.add("userInfo", s.userInfo(StubServer.str(c, "uid")));
        if (!StubServer.str(c, "touid").equals("0")) v.add("toUserInfo", s.userInfo(StubServer.str(c, "touid")));
        return v;
    }

    /** The seed's channels, each with num = its post count. */
    private static JsonArray channels(StubServer s) {
        JsonArray a = new JsonArray();
        for (JsonElement e : s.db.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("num", String.valueOf(rows(s, "posts", "channelid", StubServer.str(c, "channelid")).size()));
            a.add(c);
        }
        return a;
    }

    private static JsonObject channel(StubServer s, String channelid) {
        for (JsonElement c : channels(s)) if (StubServer.str(c.getAsJsonObject(), "channelid").equals(channelid)) return c.getAsJsonObject();
        return null;
    }

    /** A forum notice to uid about post p, unless uid did it or is "0". */
    private static void notice(StubServer s, String uid, String from, JsonObject p, String type, String what, String text) {
        if (uid.equals(from) || uid.equals("0")) return;
        JsonObject n = new JsonObject(), content = new JsonObject();
        content.addProperty("postid", id(p));
        n.addProperty("type", type);
        n.addProperty("content1", what);
        n.addProperty("content2", text);
        n.add("content", content);
        n.add("userInfo", s.userInfo(from));
        s.notice(uid, "forumnotice", n);
    }
}
