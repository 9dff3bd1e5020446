/*
 * Robolectric tests of the home screen. The first test signs a user in, seeds a server counter and
 * checks the tab bar: there are four tabs, the selected label turns green while the others stay
 * gray, and the last tab's view eventually gains a third child. The second test checks the
 * two-step back-key exit, trapping System.exit with a security manager so the JVM keeps running.
 */
package com.galvabex.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;
import com.galvabex.work.service.MyService;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest extends AppTestSupport {

    @Test
    public void useTheHomeScreenAndSwitchTabs() throws Exception {
        // Every MediaPlayer data source reports a 200 ms duration with no preparation delay, so
        // any sound the screen or service plays can start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        String uid = signedIn();
        // Two unread system notices are set on the server before anything opens; the wait on the
        // last tab's child count depends on this counter reaching the screen.
        server.setCounter(uid, "sysnotice", 2);
        // The service is created before the activity and destroyed at the end of the test, so it
        // does not outlive the test.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        TabWidget tabs = a.findViewById(android.R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        tabs.getChildTabViewAt(3).performClick();
        assertEquals(ContextCompat.getColor(a, R.color.green), label(tabs, 3).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(a, R.color.gray_999), label(tabs, 0).getCurrentTextColor());
        ViewGroup my = (ViewGroup) tabs.getChildTabViewAt(3);
        // The third child appears only after a server reply, so the count is polled for up to ten
        // seconds instead of being asserted at once.
        assertTrue(waitFor(() -> my.getChildCount() == 3, 10000));
        service.destroy();
    }

    private static TextView label(TabWidget tabs, int i) {
        return tabs.getChildTabViewAt(i).findViewById(R.id.label);
    }

    @Test
    public void exitTheApp() {
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns with a toast, so the activity must still be running.
        a.dispatchKeyEvent(back);
        assertEquals(a.getString(R.string.exit_pro), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The second back press calls System.exit. This manager permits everything except exit,
        // which it turns into an exception that carries the status, so the test can assert status
        // 0 without the JVM stopping.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {}
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            a.dispatchKeyEvent(back);
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally means later tests in the same JVM can exit normally
            // even if the assertion fails.
            System.setSecurityManager(null);
        }
        // The activity was told to finish before exit was attempted.
        assertTrue(a.isFinishing());
    }
}
