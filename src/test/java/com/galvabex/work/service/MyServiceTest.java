/*
 * Checks, under Robolectric, that the app starts MyService and that the service keeps a signed-in
 * user's IM session going against the test server. The checks cover unread counters stored in the
 * "user" preferences, local broadcasts for notices and chat messages, and a new login after the
 * server drops the session or sends an unreadable poll reply. imSession prepares each IM test: it
 * registers a receiver for both actions, creates the service, waits for its first broadcast and
 * clears the list, so received.get(0) is always the broadcast the test itself caused. stopService
 * tears the service down after each test.
 */
package com.galvabex.work.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.util.IMManager;
import com.galvabex.work.util.SharePreferenceUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest extends AppTestSupport {

    private final List<Intent> received = new ArrayList<>();
    private ServiceController<MyService> service;
    private String me;

    /** A signed-in user, MyService created, and its IM poll running (the first counters arrived). */
    private void imSession() throws Exception {
        // Every data source gets media info (200 ms long, no preparation delay), so any
        // MediaPlayer the service prepares finds its media under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        me = signedIn();
        server.holdMs = 300;
        IntentFilter f = new IntentFilter("NOTICE_UPDATE");
        f.addAction("MESSAGE_RECEIVE");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { received.add(i); }
        }, f);
        service = Robolectric.buildService(MyService.class).create();
        // Waits up to 10 s; a false result fails the setup here instead of in a later, less clear
        // assertion.
        assertTrue(waitFor(() -> received.size() > 0, 10000));
        received.clear();
    }

    @After
    public void stopService() throws InterruptedException {
        // Tests that never call imSession, such as startTheServiceWithTheApp, leave service null
        // and have nothing to stop.
        if (service == null) return;
        service.destroy();
        Thread.sleep(2 * server.holdMs); // the held poll answers "refresh", and the destroyed manager stops
    }

    private SharePreferenceUtil prefs() { return SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication(), "user"); }

    @Test
    public void startTheServiceWithTheApp() {
        // The shadow application records start requests without running them, so this checks only
        // that the first one recorded names MyService.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void holdTheImSession() throws Exception {
        imSession();
        assertTrue(server.online(me));
    }

    @Test
    public void getUnreadCountsAndAlerts() throws Exception {
        imSession();
        server.addCounter(me, "friendrequest", 2);
        server.addCounter(me, "sysnotice", 1);
        // Only the system notice count is awaited; the friend request count is then expected to be
        // stored already, and the first broadcast since setup must be NOTICE_UPDATE.
        assertTrue(waitFor(() -> prefs().getSystemNoticeNum() == 1, 10000));
        assertEquals(2, prefs().getFriendRequestNum());
        assertEquals("NOTICE_UPDATE", received.get(0).getAction());
    }

    @Test
    public void receiveAChatMessage() throws Exception {
        imSession();
        JsonObject m = new JsonObject();
        m.addProperty("senduid", "9001");
        m.addProperty("content", "你好");
        m.addProperty("iconurl", "");
        server.pushMessage(me, m);
        assertTrue(waitFor(() -> received.size() > 0, 10000));
        assertEquals("MESSAGE_RECEIVE", received.get(0).getAction());
        assertEquals("你好", new JSONObject(received.get(0).getStringExtra("info")).getString("content"));
    }

    @Test
    public void logInAgainWhenTheImServerAnswersError() throws Exception {
        imSession();
        // The server ends the session; the service must log in again within 5 s, and the later
        // counter shows that polling carries on afterwards.
        server.imSession(me, false);
        assertTrue(waitFor(() -> server.online(me), 5000));
        server.addCounter(me, "sysnotice", 1);
        assertTrue(waitFor(() -> prefs().getSystemNoticeNum() == 1, 10000));
    }

    @Test
    public void logInAgainAfterAPollReplyItCannotRead() throws Exception {
        imSession();
        // The private IMManager is read by reflection so the test can watch its login flag
        // directly.
        IMManager im = ReflectionHelpers.getField(service.get(), "mIMManager");
        // The handler runs once: it puts the normal poll route back before returning the empty
        // object, so every later /im/ request is served as usual.
        server.route("/im/", r -> { // one reply without "t", then the real poll again
            server.route("/im/", server::poll);
            return new JsonObject();
        });
        assertTrue(waitFor(() -> !im.isUserImLogin(), 5000));
        // Moves the main looper's clock 10 s ahead and runs the delayed tasks that fall due,
        // without 10 s of real waiting.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the monitor's next check
        assertTrue(waitFor(im::isUserImLogin, 10000));
        server.addCounter(me, "sysnotice", 1);
        assertTrue(waitFor(() -> prefs().getSystemNoticeNum() == 1, 10000));
    }
}
