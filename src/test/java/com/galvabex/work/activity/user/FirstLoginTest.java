/*
 * Runs the two first-login steps against the stub server: GenderActivity started with option
 * login, and IconNickActivity started with option main. Each test taps a choice or save and waits
 * for the screen to finish. It then checks the value stored in the server's user record and which
 * screen is started next.
 */
package com.galvabex.work.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;
import com.galvabex.work.activity.IndexActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The gender, then avatar-and-nick steps after a first login. */
@RunWith(RobolectricTestRunner.class)
public class FirstLoginTest extends AppTestSupport {

    @Test
    public void chooseGenderAfterFirstLogin() throws Exception {
        JsonObject user = server.user(signedIn());
        GenderActivity g = Robolectric.buildActivity(GenderActivity.class,
                new Intent().putExtra("option", "login")).setup().get();
        // Tapping the female row stores gender 2 and finishes the screen.
        g.findViewById(R.id.layout_female).performClick();
        assertTrue(waitFor(g::isFinishing, 10000));
        assertEquals("2", user.get("gender").getAsString());
        // With option login the next step is IconNickActivity, and the option is passed on
        // unchanged.
        Intent next = shadowOf(g).getNextStartedActivity();
        assertEquals(IconNickActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("option"));
    }

    @Test
    public void setNickAfterFirstLoginFromLaunch() throws Exception {
        JsonObject user = server.user(signedIn());
        IconNickActivity a = Robolectric.buildActivity(IconNickActivity.class,
                new Intent().putExtra("option", "main")).setup().get();
        // On this path the nick field starts empty.
        assertEquals("", ((EditText) a.findViewById(R.id.et_nick)).getText().toString());
        ((EditText) a.findViewById(R.id.et_nick)).setText("阿强");
        a.findViewById(R.id.saveButton).performClick();
        assertTrue(waitFor(a::isFinishing, 10000));
        assertEquals("阿强", user.get("nick").getAsString());
        // With option main the screen goes on to IndexActivity and shows no toast; a null latest
        // toast means none was shown during the test.
        assertEquals(IndexActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
