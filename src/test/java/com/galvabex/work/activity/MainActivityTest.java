/*
 * Launcher tests built on one helper. The helper starts MainActivity, waits until the server's
 * reply has stored a city, advances the clock past the splash delay and returns the intent the
 * launcher started. The tests check routing to the home screen, routing to the gender screen for a
 * signed-in user who has no gender, the update offer after the server's app version is set to 0.9,
 * and that leaving the splash early starts nothing.
 */
package com.galvabex.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.activity.user.GenderActivity;
import com.galvabex.work.util.SharePreferenceUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    /** Starts the launcher, waits for INDEX_MAIN's reply, lets the splash pass; returns the next screen. */
    private Intent launch() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharePreferenceUtil p = SharePreferenceUtil.getInstance(a, "job");
        // The city id becomes non-empty only once the launch reply has been handled, so this marks
        // the reply as processed.
        assertTrue(waitFor(() -> !p.getCityid().isEmpty(), 10000));
        // Advancing the main looper's clock by 2900 ms is what lets the splash timer fire; the
        // launcher then finishes and starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void launchAndRouting() throws Exception {
        Intent next = launch();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // With a default of true, this fails when the extra is missing, so it checks that isUpdate
        // is both present and false.
        assertFalse(next.getBooleanExtra("isUpdate", true));
        SharePreferenceUtil p = SharePreferenceUtil.getInstance(null, "job");
        assertEquals("3205", p.getCityid());
        assertEquals("苏州", p.getCityName());
        assertEquals(3, p.getJobTag("五险一金"));
    }

    @Test
    public void launchLoggedInWithoutGenderOpensGender() throws Exception {
        signedIn();
        Intent next = launch();
        assertEquals(GenderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("option"));
    }

    @Test
    public void installAnUpdateOfferedAtStart() throws Exception {
        // Changing the stub server's app record is the only setup that makes the launch offer an
        // update; the next intent then carries isUpdate and downloadUrl.
        server.db.getAsJsonObject("app").addProperty("version", "0.9");
        Intent next = launch();
        assertTrue(next.getBooleanExtra("isUpdate", false));
        // The home screen is built from the launcher's own intent, so it receives both extras, and
        // it is the screen expected to show the update dialog.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click handler before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The viewer must be opened on exactly the URL that the launcher passed along.
        assertEquals(next.getStringExtra("downloadUrl"), browser.getDataString());
    }

    @Test
    public void leavingTheSplashEndsTheLaunch() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Backing out and destroying the launcher before the delay elapses must cancel the pending
        // switch; the 2900 ms idle afterwards shows that nothing was started.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
