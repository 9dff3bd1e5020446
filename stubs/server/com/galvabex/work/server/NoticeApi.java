// Part of the stand-in for the app's backend: the notice lists, invitations (QR code, invitees) and feedback.
package com.galvabex.work.server;

import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.conf.MConf;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

class NoticeApi {

    static void register(final StubServer s) {
        String[][] lists = {{ApiConf.SYSTEM_NOTICE_LIST, "sysnotice"}, {ApiConf.JOB_NOTICE_LIST, "jobnotice"},
                {ApiConf.FORUM_NOTICE_LIST, "forumnotice"}};
        for (final String[] l : lists) {
            s.route(l[0], r -> {
                String uid = StubServer.str(r.user(), "uid");
                JsonArray all = new JsonArray(), stored = s.list(l[1] + "_" + uid);
                for (int i = stored.size() - 1; i >= 0; i--) all.add(stored.get(i));
                if (s.counter(uid, l[1]) != 0) s.setCounter(uid, l[1], 0);
                JsonObject o = StubServer.ok();
                o.add("noticeList", r.page(all, 10));
                o.addProperty("total", String.valueOf(all.size()));
                return o;
            });
        }
        s.route(URI.create(ApiConf.INVITE_QRCODE).getPath(), r -> {
            String uid = r.get("uid");
            if (uid.isEmpty() && r.viewer() != null) uid = StubServer.str(r.viewer(), "uid");
            String link = uid.isEmpty() ? MConf.SHARE_INDEX : MConf.REG_INVITE + "?inviteruid=" + uid;
            BitMatrix m = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ImageIO.write(img, "png", b);
            return b.toByteArray();
        });
        s.route(ApiConf.INVITEE_LIST, r -> {
            r.user();
            String uid = r.get("inviteuid");
            if (s.user(uid) == null) throw new StubServer.Fail("user not exist");
            JsonArray invitees = new JsonArray();
            for (String i : invitees(s, uid)) invitees.add(counted(s, i));
            JsonObject o = StubServer.ok();
            o.add("inviteUser", counted(s, uid));
            o.add("inviteeList", r.page(invitees, 10));
            return o;
        });
        s.route(ApiConf.FEEDBACK, r -> {
            JsonObject f = new JsonObject();
            f.addProperty("uid", StubServer.str(r.user(), "uid"));
            f.addProperty("content", r.get("content").trim());
            if (StubServer.str(f, "content").isEmpty()) throw new StubServer.Fail("content empty");
            f.addProperty("ctime", StubServer.now());
            s.list("feedback").add(f);
            return StubServer.ok();
        });
    }

    /** The users whose inviter (field inviteruid, recorded by REG) is uid, newest first. */
    private static List<String> invitees(StubServer s, String uid) {
        List<String> out = new ArrayList<>();
        for (String k : s.map("users").keySet()) {
            if (StubServer.str(s.user(k), "inviteruid").equals(uid)) out.add(0, k);
        }
        return out;
    }

    /** The user for replies with invitenum (first-level invitees) and invitenum2 (their invitees). */
    private static JsonObject counted(StubServer s, String uid) {
        List<String> first = invitees(s, uid);
        int second = 0;
        for (String i : first) second += invitees(s, i).size();
        JsonObject u = s.userInfo(uid);
        u.addProperty("invitenum", String.valueOf(first.size()));
        u.addProperty("invitenum2", String.valueOf(second));
        return u;
    }
}
