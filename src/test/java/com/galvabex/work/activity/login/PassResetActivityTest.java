/*
 * Covers PassResetActivity's code request and password reset. Each test gets one activity, built
 * in the field initialiser. sendCode and reset fill the fields and tap, and toast waits for a
 * string resource in the latest toast and then clears it, so each check needs a new toast. Codes
 * come from server.codeFor, and the last test reads the stored password from server.userByMobile.
 */
package com.galvabex.work.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PassResetActivityTest extends AppTestSupport {

    /**
     * JUnit creates a new test instance per test, so this runs before the test body and before its
     * registerUser call.
     */
    private final PassResetActivity a = Robolectric.buildActivity(PassResetActivity.class).setup().get();

    private boolean toast(int res) throws InterruptedException {
        // The result is false if the toast never matches within 10000 ms; the toast shadow is
        // reset either way.
        boolean shown = waitFor(() -> a.getString(res).equals(ShadowToast.getTextOfLatestToast()), 10000);
        ShadowToast.reset();
        return shown;
    }

    private void reset(String mobile, String code, String pass, String again) {
        int[] ids = {R.id.activity_reset_pass_mobile, R.id.activity_reset_pass_code, R.id.activity_reset_pass_newpass,
                R.id.activity_reset_pass_renewpass};
        String[] in = {mobile, code, pass, again};
        // Fields are filled in the fixed order mobile, code, new password, repeat, and only then
        // is reset tapped.
        for (int i = 0; i < 4; i++) ((EditText) a.findViewById(ids[i])).setText(in[i]);
        a.findViewById(R.id.activity_reset_pass_resetbutton).performClick();
    }

    private void sendCode(String mobile) {
        ((EditText) a.findViewById(R.id.activity_reset_pass_mobile)).setText(mobile);
        a.findViewById(R.id.activity_reset_pass_code_send).performClick();
    }

    @Test
    public void getPasswordResetCode() throws Exception {
        registerUser("13500000001", "secret1");
        sendCode("13500000001");
        assertTrue(toast(R.string.code_send_success));
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        registerUser("13500000002", "secret1");
        sendCode("13500000002");
        assertTrue(toast(R.string.code_send_success));
        // The code passed in is the one the server recorded for this mobile. Success must start
        // LoginActivity, and logIn then uses the new password.
        reset("13500000002", server.codeFor("13500000002"), "newpass1", "newpass1");
        assertTrue(toast(R.string.pass_reset_success));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        logIn("13500000002", "newpass1");
    }

    @Test
    public void unknownMobileWrongCodeOrUnequalPasswordsDoNotReset() throws Exception {
        // An unregistered mobile must get mobile_error, and no code may be recorded for it.
        sendCode("13500000003");
        assertTrue(toast(R.string.mobile_error));
        assertNull(server.codeFor("13500000003"));
        registerUser("13500000004", "secret1");
        // The mismatch must be reported as pass_not_equal even though "000000" is also the wrong
        // code. With equal passwords the same code must give code_error, and the stored password
        // stays secret1.
        reset("13500000004", "000000", "newpass1", "newpass2");
        assertTrue(toast(R.string.pass_not_equal));
        reset("13500000004", "000000", "newpass1", "newpass1");
        assertTrue(toast(R.string.code_error));
        assertEquals("secret1", server.userByMobile("13500000004").get("pass").getAsString());
    }
}
