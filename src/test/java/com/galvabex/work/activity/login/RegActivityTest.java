/*
 * Covers RegActivity: asking for a registration code and registering. One activity is built per
 * test instance. sendCode types a mobile and taps send, and toast waits for an exact text in the
 * latest toast and then clears the toast shadow. A successful registration must store the uid and
 * type "1" in the "user" preferences, start GenderActivity with option "reg", and leave 800
 * nowgold on the server user.
 */
package com.galvabex.work.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;
import com.galvabex.work.activity.user.GenderActivity;
import com.galvabex.work.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegActivityTest extends AppTestSupport {

    private final RegActivity a = Robolectric.buildActivity(RegActivity.class).setup().get();

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Takes the exact text rather than a resource id, so joined messages such as the registration
     * toast can be matched.
     */
    private boolean toast(String text) throws InterruptedException {
        boolean shown = waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        ShadowToast.reset();
        return shown;
    }

    private void sendCode(String mobile) {
        type(R.id.activity_reg_mobile, mobile);
        a.findViewById(R.id.activity_reg_code_send).performClick();
    }

    @Test
    public void getRegistrationCode() throws Exception {
        sendCode("13600000001");
        assertTrue(toast(a.getString(R.string.code_send_success)));
        Button send = (Button) a.findViewById(R.id.activity_reg_code_send);
        // After a code is sent, the send button's text must end with code_input within 3000 ms.
        assertTrue(waitFor(() -> send.getText().toString().endsWith(a.getString(R.string.code_input)), 3000));
    }

    @Test
    public void emptyMalformedOrRegisteredMobileGetsNoCode() throws Exception {
        // Three refusals in order: an empty mobile gives mobile_empty, "2360000001" gives
        // mobile_error, and an already registered mobile gives mobile_reged. Only the malformed
        // mobile is then checked for having no code.
        sendCode("");
        assertTrue(toast(a.getString(R.string.mobile_empty)));
        sendCode("2360000001");
        assertTrue(toast(a.getString(R.string.mobile_error)));
        registerUser("13600000002", "secret1");
        sendCode("13600000002");
        assertTrue(toast(a.getString(R.string.mobile_reged)));
        assertNull(server.codeFor("2360000001"));
    }

    @Test
    public void register() throws Exception {
        sendCode("13600000003");
        assertTrue(toast(a.getString(R.string.code_send_success)));
        type(R.id.activity_reg_code, server.codeFor("13600000003"));
        type(R.id.activity_reg_pass, "secret1");
        a.findViewById(R.id.activity_reg_regbutton).performClick();
        // The expected toast is reg_success and obtain_800_gold joined by a comma.
        assertTrue(toast(a.getString(R.string.reg_success) + "," + a.getString(R.string.obtain_800_gold)));
        SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(a, "user");
        assertEquals(server.userByMobile("13600000003").get("uid").getAsString(), prefs.getUid());
        assertEquals("1", prefs.getType());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GenderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("reg", next.getStringExtra("option"));
        assertEquals(800, server.userByMobile("13600000003").get("nowgold").getAsInt());
    }

    @Test
    public void badPasswordOrOtherMobilesCodeDoesNotRegister() throws Exception {
        // A code goes to …04 while the server also issues one for …05. Password "abc" must fail
        // with pass_format first. With a valid password and an empty code the result is
        // code_empty. With …05's code the result is code_error. No user is created for …04.
        sendCode("13600000004");
        assertTrue(toast(a.getString(R.string.code_send_success)));
        server.sendCode("13600000005");
        type(R.id.activity_reg_pass, "abc");
        a.findViewById(R.id.activity_reg_regbutton).performClick();
        assertTrue(toast(a.getString(R.string.pass_format)));
        type(R.id.activity_reg_pass, "secret1");
        a.findViewById(R.id.activity_reg_regbutton).performClick();
        assertTrue(toast(a.getString(R.string.code_empty)));
        type(R.id.activity_reg_code, server.codeFor("13600000005"));
        a.findViewById(R.id.activity_reg_regbutton).performClick();
        assertTrue(toast(a.getString(R.string.code_error)));
        assertNull(server.userByMobile("13600000004"));
    }
}
