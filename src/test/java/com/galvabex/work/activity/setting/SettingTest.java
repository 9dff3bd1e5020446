/*
 * Covers the screens reached from SettingActivity: password change, cache clearing, version check,
 * feedback, about and log out. Most tests open the settings, tap a row, act on the screen that
 * opens, and wait for a toast. The toasted helper reads its string through the setting field, so
 * setting must be assigned before toasted is called. Effects on the server are read back from the
 * stub server's user records and lists.
 */
package com.galvabex.work.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.server.StubServer;
import com.galvabex.work.service.MyService;
import com.galvabex.work.util.IMManager;
import com.galvabex.work.util.SharePreferenceUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTestSupport {

    /**
     * Assigned by fromSetting or directly in a test; toasted and the started-intent checks read
     * it.
     */
    private Activity setting;

    /** Opens the settings and taps one of its rows; returns the screen that opens. */
    private Activity fromSetting(int row) throws Exception {
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(row).performClick();
        return next(setting);
    }

    private boolean toasted(int text) throws InterruptedException {
        // Compares the latest toast with the resource text, retrying within 10000 ms because most
        // of these toasts follow a server reply.
        return waitFor(() -> setting.getString(text).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /**
     * Fills old, new and repeated password in that order, then submits. pass123 is the password
     * the signed-in user starts with, as the refusal test confirms.
     */
    private Activity modPass(String old, String pass, String again) throws Exception {
        Activity a = fromSetting(R.id.layout_activity_setting_reset_pass);
        ((EditText) a.findViewById(R.id.activity_pass_mod_oldpass)).setText(old);
        ((EditText) a.findViewById(R.id.activity_pass_mod_newpass)).setText(pass);
        ((EditText) a.findViewById(R.id.activity_pass_mod_renewpass)).setText(again);
        a.findViewById(R.id.activity_pass_mod_submit).performClick();
        return a;
    }

    private Activity feedback(String text) throws Exception {
        Activity a = fromSetting(R.id.activity_setting_feedback);
        ((EditText) a.findViewById(R.id.activity_feedback_content)).setText(text);
        a.findViewById(R.id.activity_feedback_savebutton).performClick();
        return a;
    }

    @Test
    public void changePassword() throws Exception {
        String uid = signedIn();
        Activity a = modPass("pass123", "newpass1", "newpass1");
        assertTrue(toasted(R.string.pass_mod_success));
        // A good change finishes the screen and stores the new password on the server.
        assertTrue(a.isFinishing());
        assertEquals("newpass1", StubServer.str(server.user(uid), "pass"));
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        String uid = signedIn();
        modPass("wrong12", "newpass1", "newpass1");
        assertTrue(toasted(R.string.oldpass_error));
        // The refused change leaves the stored password at pass123.
        assertEquals("pass123", StubServer.str(server.user(uid), "pass"));
    }

    @Test
    public void differingNewPasswordsAreRefused() throws Exception {
        signedIn();
        modPass("pass123", "newpass1", "newpass2");
        assertTrue(toasted(R.string.pass_not_equal));
    }

    @Test
    public void clearCache() throws Exception {
        signedIn();
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Puts a file under cache/volley/img so the clean row has something to remove.
        // createNewFile returns false if the file already exists, which the assert rejects.
        File f = new File(setting.getCacheDir(), "volley/img");
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        setting.findViewById(R.id.layout_data_clean).performClick();
        // The file must be gone right after the click, with no wait, so the clearing happens
        // during the click itself.
        assertFalse(f.exists());
        assertTrue(toasted(R.string.data_clean_success));
    }

    @Test
    public void checkForNewVersion() throws Exception {
        signedIn();
        fromSetting(R.id.activity_setting_version_check);
        // With the stub server's app version left as it is, the check reports the newest version.
        assertTrue(toasted(R.string.newest_version));
    }

    @Test
    public void anotherServerVersionOffersTheUpdate() throws Exception {
        signedIn();
        // Setting the server's app version to 1.1 makes it differ from the v1.0 the about screen
        // shows, so the check offers an update dialog.
        server.db.getAsJsonObject("app").addProperty("version", "1.1");
        fromSetting(R.id.activity_setting_version_check);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending tasks so the positive button's work has started its
        // intent before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(setting).getNextStartedActivity();
        // The started intent's data is the APK path under the static domain.
        assertEquals(ApiConf.STATIC_DOMAIN() + "/apk/work-1.0.apk", i.getDataString());
    }

    @Test
    public void sendFeedback() throws Exception {
        signedIn();
        Activity a = feedback("希望多些夜班岗位");
        assertTrue(toasted(R.string.feedback_success));
        assertTrue(a.isFinishing());
        // The first entry of the server's feedback list holds the text that was sent.
        assertEquals("希望多些夜班岗位", StubServer.str(server.list("feedback").get(0).getAsJsonObject(), "content"));
    }

    @Test
    public void blankFeedbackIsRefused() throws Exception {
        signedIn();
        // Text made only of spaces counts as blank, and the screen stays open.
        Activity a = feedback("   ");
        assertTrue(toasted(R.string.feedback_empty));
        assertFalse(a.isFinishing());
    }

    @Test
    public void readAboutUs() throws Exception {
        signedIn();
        assertTrue(hasText(fromSetting(R.id.activity_setting_about).getWindow().getDecorView(), "v1.0"));
    }

    @Test
    public void logOut() throws Exception {
        String uid = signedIn();
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        // Reads the service's private mIMManager field by reflection to see its login state.
        IMManager im = ReflectionHelpers.getField(service.get(), "mIMManager");
        // Both the server's online flag and the IM login must be set before logging out, so there
        // is a session to end.
        assertTrue(waitFor(() -> server.online(uid) && im.isUserImLogin(), 10000));
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.activity_setting_logoutbutton).performClick();
        // The stored uid must read back as empty right after the click, before any wait.
        assertEquals("", SharePreferenceUtil.getInstance(setting, "user").getUid());
        assertTrue(setting.isFinishing());
        // The server must then see the user as offline.
        assertTrue(waitFor(() -> !server.online(uid), 10000));
        service.destroy();
    }
}
