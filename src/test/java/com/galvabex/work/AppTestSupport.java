package com.galvabex.work;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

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

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Base of the app's tests: the stand-in server (one per JVM), reset before each test. */
public abstract class AppTestSupport {

    protected StubServer server;
    private static int mobiles;

    @Before
    public void resetServer() {
        server = StubServer.instance();
        server.reset();
        // a new app each test: the prefs singleton would keep the last test's user
        ReflectionHelpers.setStaticField(SharePreferenceUtil.class, "mInstance", null);
    }

    /** Idles the main looper until done holds or ms pass; returns done's last value. */
    public static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** Registers through the server as RegActivity does (REG_CODE, then REG with the SMS code); returns the uid. */
    public String registerUser(String mobile, String pass) throws Exception {
        post(ApiConf.REG_CODE, "mobile=" + mobile);
        String reply = post(ApiConf.REG, "mobile=" + mobile + "&pass=" + URLEncoder.encode(pass, "UTF-8")
                + "&code=" + server.codeFor(mobile));
        return JsonParser.parseString(reply).getAsJsonObject().get("uid").getAsString();
    }

    /** Logs in through LoginActivity as a user does; returns when the "user" prefs hold the uid. */
    public void logIn(String mobile, String pass) throws Exception {
        final Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.activity_login_mobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.activity_login_pass)).setText(pass);
        a.findViewById(R.id.activity_login_loginbutton).performClick();
        final String uid = StubServer.str(server.userByMobile(mobile), "uid");
        if (!waitFor(() -> uid.equals(SharePreferenceUtil.getInstance(a, "user").getUid()), 10000)) {
            throw new AssertionError("login of " + mobile + " failed");
        }
    }

    /** Registers a fresh mobile and logs in with it; returns the uid. */
    public String signedIn() throws Exception {
        String mobile = String.valueOf(13900000000L + ++mobiles);
        String uid = registerUser(mobile, "pass123");
        logIn(mobile, "pass123");
        return uid;
    }

    private static String post(String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiConf.api(endpoint, "")).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
