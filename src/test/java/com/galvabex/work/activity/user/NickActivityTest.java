/*
 * Checks that NickActivity refuses an empty nick and a too-long nick, each with its own toast.
 * Neither refusal may finish the screen or change the nick on the server, which stays equal to the
 * uid.
 */
package com.galvabex.work.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NickActivityTest extends AppTestSupport {

    @Test
    public void emptyOrTooLongNickIsRefused() throws Exception {
        String uid = signedIn();
        NickActivity a = Robolectric.buildActivity(NickActivity.class).setup().get();
        // After the close tap the field must be empty, since the next save is expected to be
        // refused as empty.
        a.findViewById(R.id.close).performClick();
        a.findViewById(R.id.saveButton).performClick();
        assertEquals(a.getString(R.string.nick_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_nick)).setText("一二三四五六七八九十一二三四五六七八九十一");
        a.findViewById(R.id.saveButton).performClick();
        assertEquals(a.getString(R.string.nick_too_long), ShadowToast.getTextOfLatestToast());
        // A condition that is never true makes waitFor simply wait out 300 ms, giving any late
        // save time to finish the screen before the checks.
        waitFor(() -> false, 300);
        assertFalse(a.isFinishing());
        assertEquals(uid, server.user(uid).get("nick").getAsString());
    }
}
