/*
 * Checks ResumeInfoActivity against the stub server. The first test expects the name stored on the
 * server to be shown, then saves a gender chosen from a dialog. The second makes the user-info
 * request fail and expects the name row to keep its not-set text.
 */
package com.galvabex.work.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ResumeInfoActivityTest extends AppTestSupport {

    @Test
    public void completeResumeBasicsAndSetGender() throws Exception {
        JsonObject user = server.user(signedIn());
        // The name is set on the server record before the screen opens, so the screen can only get
        // it from the load.
        user.addProperty("name", "韩梅梅");
        ResumeInfoActivity a = Robolectric.buildActivity(ResumeInfoActivity.class).setup().get();
        TextView name = (TextView) a.findViewById(R.id.tv_name), gender = (TextView) a.findViewById(R.id.tv_gender);
        assertTrue(waitFor(() -> name.getText().toString().equals("韩梅梅"), 10000));
        a.findViewById(R.id.layout_gender).performClick();
        // Item 1 of the gender dialog is saved as gender 2 and shown with the female label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(waitFor(() -> gender.getText().toString().equals(a.getString(R.string.female)), 10000));
        assertEquals("2", user.get("gender").getAsString());
    }

    @Test
    public void resumeStaysAsItIsWhenTheServerRefuses() throws Exception {
        String uid = signedIn();
        server.user(uid).addProperty("user_token", "signed in elsewhere"); // USER_INFO answers ret 0
        ResumeInfoActivity a = Robolectric.buildActivity(ResumeInfoActivity.class).setup().get();
        // Waits out a full second with a never-true condition, so the failing load has time to
        // answer before the check.
        waitFor(() -> false, 1000);
        assertEquals(a.getString(R.string.no_set), ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
    }
}
