package com.galvabex.work;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvabex.work.activity.login.LoginActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.server.StubServer;
import com.galvabex.work.util.SharePreferenceUtil;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import com.android.volley.RequestQueue;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.ServiceApiRequest;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Base of the app's tests: the stand-in server (one per JVM), reset before each test. */
public abstract class AppTestSupport {

    protected StubServer server;
    /**
     * This counter is static, so the numbers signedIn hands out stay distinct across every test in
     * the JVM, which all share the one server.
     */
    private static int mobiles;

    @Before
    public void resetServer() throws Exception {
        server = StubServer.instance();
        server.reset();
        // a new app each test: the prefs singleton would keep the last test's user, LocalBroadcastManager its receivers
        ReflectionHelpers.setStaticField(SharePreferenceUtil.class, "mInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // and no late reply to an earlier test's screen
        for (Class<?> c : new Class<?>[] {ActivityApiRequest.class, ServiceApiRequest.class}) {
            // Each class keeps its queue in a static field. A null field means there is no queue,
            // so nothing is cancelled.
            RequestQueue queue = ReflectionHelpers.getStaticField(c, "sQueue");
            if (queue != null) queue.cancelAll(request -> true);
        }
    }

    /** Idles the main looper until done holds or ms pass; returns done's last value. */
    public static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        // The deadline is wall-clock time. The 10 ms sleep between looper passes lets work on
        // other threads, such as HTTP replies, finish and post back.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // done is checked once more after the loop, so a condition that is met right at the
        // deadline still counts.
        return done.getAsBoolean();
    }

    /** Registers through the server as RegActivity does (REG_CODE, then REG with the SMS code); returns the uid. */
    public String registerUser(String mobile, String pass) throws Exception {
        // REG_CODE comes first so the server holds a code for this mobile before REG asks for it.
        // Only pass is URL-encoded.
        post(ApiConf.REG_CODE, "mobile=" + mobile);
        String reply = post(ApiConf.REG, "mobile=" + mobile + "&pass=" + URLEncoder.encode(pass, "UTF-8")
                + "&code=" + server.codeFor(mobile));
        // A reply without a uid field throws here and fails the calling test.
        return JsonParser.parseString(reply).getAsJsonObject().get("uid").getAsString();
    }

    /** Logs in through LoginActivity as a user does; returns when the "user" prefs hold the uid. */
    public void logIn(String mobile, String pass) throws Exception {
        final Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.activity_login_mobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.activity_login_pass)).setText(pass);
        a.findViewById(R.id.activity_login_loginbutton).performClick();
        // The uid is read from the server's record before the wait, so the check compares against
        // what the server issued.
        final String uid = StubServer.str(server.userByMobile(mobile), "uid");
        // Success is read from the "user" prefs, not from the screen. After 10 s without a match
        // the test fails.
        if (!waitFor(() -> uid.equals(SharePreferenceUtil.getInstance(a, "user").getUid()), 10000)) {
            throw new AssertionError("login of " + mobile + " failed");
        }
    }

    /** Registers a fresh mobile and logs in with it; returns the uid. */
    public String signedIn() throws Exception {
        // The first call gives 13900000001 and the next 13900000002. Every such user has the
        // password pass123.
        String mobile = String.valueOf(13900000000L + ++mobiles);
        String uid = registerUser(mobile, "pass123");
        logIn(mobile, "pass123");
        return uid;
    }

    /** Whether a shown TextView in the view tree of v holds the text. */
    public static boolean hasText(View v, String text) {
        // Hidden text does not count: isShown also requires every ancestor to be visible.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return true;
        // A view that is not a ViewGroup ends the loop at once. The search is depth-first and
        // stops at the first match.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Starts, as the system would, the activity that a started last; null when none. */
    public static Activity next(Activity a) throws ClassNotFoundException {
        // The intent is taken off the list, so it is returned only once. An intent without a
        // component throws on getComponent.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
                .asSubclass(Activity.class), i).setup().get();
    }

    /** Calls an endpoint as that user's own device would (POST with its uid and user_token); returns the reply. */
    public String postAs(String uid, String endpoint, String form) throws Exception {
        // The token comes from the server's record for uid, so uid must already be registered
        // there.
        return post(endpoint, form + "&uid=" + uid + "&user_token=" + StubServer.str(server.user(uid), "user_token"));
    }

    protected static String post(String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiConf.api(endpoint, "")).openConnection();
        // Writing a body with doOutput set turns the request into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // For a status of 400 or above, getInputStream throws, so a failing endpoint fails the
        // test rather than returning a body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
