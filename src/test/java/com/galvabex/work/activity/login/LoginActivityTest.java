/*
 * Checks LoginActivity's mobile-and-password login and its three third-party buttons under
 * Robolectric. login builds a fresh activity, fills both fields and taps the login button. Tests
 * register the accounts they use with registerUser, then wait until the activity finishes or the
 * expected toast appears. After a successful login the "user" preferences hold the uid, and the
 * next screen depends on the gender, icon and nick stored for that user on the server. The
 * third-party tests tap items of gv_activity_login_nav and check that no uid is stored and nothing
 * is started.
 */
package com.galvabex.work.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;
import com.galvabex.work.activity.user.GenderActivity;
import com.galvabex.work.activity.user.IconNickActivity;
import com.galvabex.work.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

    /**
     * A new LoginActivity is built on each call, so activity state from an earlier attempt does
     * not carry over. The tap happens at once, with no wait.
     */
    private LoginActivity login(String mobile, String pass) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.activity_login_mobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.activity_login_pass)).setText(pass);
        a.findViewById(R.id.activity_login_loginbutton).performClick();
        return a;
    }

    @Test
    public void logInWithMobileAndPassword() throws Exception {
        // A freshly registered user must end up with the uid and 800 gold stored, and be sent on
        // to GenderActivity.
        String uid = registerUser("13700000001", "secret1");
        LoginActivity a = login("13700000001", "secret1");
        assertTrue(waitFor(a::isFinishing, 10000));
        SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(a, "user");
        assertEquals(uid, prefs.getUid());
        assertEquals(800, prefs.getNowgold());
        assertEquals(GenderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInRoutesByGenderIconAndNick() throws Exception {
        String uid = registerUser("13700000002", "secret1");
        // With gender "1" set on the server the next screen is IconNickActivity. Once icon and
        // nick are also set, login just finishes and starts nothing.
        server.user(uid).addProperty("gender", "1");
        LoginActivity a = login("13700000002", "secret1");
        assertTrue(waitFor(a::isFinishing, 10000));
        assertEquals(IconNickActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        server.user(uid).addProperty("icon", "1");
        server.user(uid).addProperty("nick", "小李");
        a = login("13700000002", "secret1");
        assertTrue(waitFor(a::isFinishing, 10000));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordOrUnknownMobileShowsLoginError() throws Exception {
        registerUser("13700000003", "secret1");
        // Two cases share the loop: the right mobile with the wrong password, and an unregistered
        // mobile with the right password. Both must show login_error and leave the stored uid
        // empty.
        for (String[] in : new String[][]{{"13700000003", "secret2"}, {"13700000004", "secret1"}}) {
            LoginActivity a = login(in[0], in[1]);
            assertTrue(waitFor(() -> a.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
            // Clearing the toast shadow makes the next pass wait for a new toast instead of
            // matching this one.
            ShadowToast.reset();
            assertEquals("", SharePreferenceUtil.getInstance(a, "user").getUid());
        }
    }

    private LoginActivity tapNav(int item) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        GridView nav = (GridView) a.findViewById(R.id.gv_activity_login_nav);
        // The view argument is null, so only the position and the id pick the item.
        nav.performItemClick(null, item, item);
        return a;
    }

    @Test
    public void logInWithWeChatShowsNotInstalled() {
        LoginActivity a = tapNav(0);
        // Item 0 shows the weixin_not_install toast synchronously, with no wait.
        assertEquals(a.getString(R.string.weixin_not_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInWithQqGetsTheQqProfileButNoSession() {
        LoginActivity a = tapNav(1);
        // Item 1 must have logged a line containing "##onComplete{" by the time the click returns.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("##onComplete{")));
        assertEquals("", SharePreferenceUtil.getInstance(a, "user").getUid());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void logInWithWeiboGetsAValidTokenButNoSession() {
        LoginActivity a = tapNav(2);
        // Item 2 must have logged exactly "session valid" by the time the click returns.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("session valid")));
        assertEquals("", SharePreferenceUtil.getInstance(a, "user").getUid());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
