/*
 * Tests MyFragment, the My tab, and the visitor, followed-user and post screens it opens, along
 * with the message badge. Accounts A and B are registered with PASS. visit logs one of them in,
 * opens the other's ProfileActivity, and waits for the server's "visits" list to grow. The tests
 * expect one visit to appear both among the owner's visitors and in the visitor's followed list.
 * open builds the tab, taps a row and builds the activity that tap started. publish posts through
 * PostPublishActivity and waits for the post_success toast.
 */
package com.galvabex.work.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;
import com.galvabex.work.activity.forum.PostPublishActivity;
import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.activity.login.LoginActivity;
import com.galvabex.work.service.MyService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest extends AppTestSupport {

    /**
     * Two test mobiles that share one password.
     */
    private static final String A = "13800000001", B = "13800000002", PASS = "pass123";

    /** The My tab: MyFragment in a plain FragmentActivity. */
    private FragmentActivity myTab() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches MyFragment synchronously, so its rows can be found and tapped as soon
        // as this returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment()).commitNow();
        return a;
    }

    /** The user of mobile opens the profile of uid, which PROFILE records as a visit. */
    private void visit(String mobile, String uid) throws Exception {
        logIn(mobile, PASS);
        // Counted before the profile is opened. ProfileActivity gets only the "uid" extra, and the
        // built activity is not kept.
        int n = server.list("visits").size();
        Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("uid", uid)).setup();
        assertTrue(waitFor(() -> server.list("visits").size() > n, 10000));
    }

    /** The screen that a tap on row id of the My tab opens. */
    private <T extends Activity> T open(int id, Class<T> screen) {
        FragmentActivity tab = myTab();
        tab.findViewById(id).performClick();
        // The tab's next started intent builds the screen, so the tap must start an activity;
        // otherwise that intent is null.
        return Robolectric.buildActivity(screen, shadowOf(tab).getNextStartedActivity()).setup().get();
    }

    /** Publishes a post as the signed-in user in PostPublishActivity (opened by intent). */
    private void publish(Intent intent, String content) throws Exception {
        // Any data source gets a 200 ms duration and no preparation delay in ShadowMediaPlayer, so
        // no media source needs setting up one by one.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        PostPublishActivity p = Robolectric.buildActivity(PostPublishActivity.class, intent).setup().get();
        ((EditText) p.findViewById(R.id.content)).setText(content);
        p.findViewById(R.id.publish).performClick();
        assertTrue(waitFor(() -> p.getString(R.string.post_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void seeMyTab() throws Exception {
        // a and b are uids. After the two visits, A has one visitor (B) and one followed user (B).
        String a = registerUser(A, PASS), b = registerUser(B, PASS);
        visit(B, a);
        visit(A, b);
        // The server's message counter for a is set to 2, which the badge must show.
        server.setCounter(a, "message", 2);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // MyService is only created, not started or bound, before the tab exists.
        ServiceController<MyService> im = Robolectric.buildService(MyService.class).create();
        FragmentActivity tab = myTab();
        LinearLayout visitors = tab.findViewById(R.id.layout_visitor_list), fellows = tab.findViewById(R.id.layout_fellow_list);
        TextView badge = tab.findViewById(R.id.tv_message_num);
        boolean shown = waitFor(() -> visitors.getChildCount() == 1 && fellows.getChildCount() == 1
                && badge.getVisibility() == View.VISIBLE, 10000);
        // The service is destroyed before the assert, so it is torn down even when the wait
        // failed.
        im.destroy();
        assertTrue(shown);
        assertEquals("2", badge.getText().toString());
        assertEquals(a, ((TextView) tab.findViewById(R.id.tv_username)).getText().toString());
        visitors.getChildAt(0).findViewById(R.id.icon).performClick();
        assertEquals(b, shadowOf(tab).getNextStartedActivity().getStringExtra("uid"));
        // Logging in as B must switch the username on the same tab without rebuilding it, leaving
        // A as B's only visitor.
        logIn(B, PASS); // another account on this phone: its own visitors only
        assertTrue(waitFor(() -> ((TextView) tab.findViewById(R.id.tv_username)).getText().toString().equals(b), 10000));
        assertEquals(1, visitors.getChildCount());
        visitors.getChildAt(0).findViewById(R.id.icon).performClick();
        assertEquals(a, shadowOf(tab).getNextStartedActivity().getStringExtra("uid"));
    }

    @Test
    public void loggedOutShowsLoginViewUntilLogIn() throws Exception {
        String a = registerUser(A, PASS);
        FragmentActivity tab = myTab();
        TextView name = tab.findViewById(R.id.tv_username);
        // Logged out, the name shows login_or_reg, the visitor list is GONE, and the visitor row
        // must open LoginActivity.
        assertEquals(tab.getString(R.string.login_or_reg), name.getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.layout_visitor_list).getVisibility());
        tab.findViewById(R.id.layout_visitor).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        logIn(A, PASS);
        // The same tab must update after logIn: the name becomes A's uid and the visitor list
        // becomes visible.
        assertTrue(waitFor(() -> name.getText().toString().equals(a), 10000));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_visitor_list).getVisibility());
    }

    @Test
    public void seeMyPosts() throws Exception {
        signedIn();
        MyPostActivity m = open(R.id.layout_post, MyPostActivity.class);
        // With no posts, list_empty must show my_post_empty. The new_post intent then goes to
        // publish, and the list must hold that one post.
        assertTrue(waitFor(() -> m.findViewById(R.id.list_empty) != null, 10000));
        assertEquals(m.getString(R.string.my_post_empty), ((TextView) m.findViewById(R.id.list_empty)).getText().toString());
        m.findViewById(R.id.new_post).performClick();
        publish(shadowOf(m).getNextStartedActivity(), "我的第一帖");
        RecyclerView posts = m.findViewById(R.id.rv_post_list);
        assertTrue(waitFor(() -> posts.getAdapter().getItemCount() == 1, 10000));
        assertEquals("我的第一帖", ((TextView) posts.getChildAt(0).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void seeWhomIFollow() throws Exception {
        String b = registerUser(B, PASS);
        registerUser(A, PASS);
        visit(A, b);
        FellowActivity f = open(R.id.layout_fellow, FellowActivity.class);
        RecyclerView grid = f.findViewById(R.id.rv_fellow_list);
        // The grid must hold 2 items while tv_num reads 共关注1人, and the followed user must sit at
        // adapter position 1. findViewHolderForAdapterPosition picks it by position rather than by
        // child index.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 2, 10000));
        assertEquals("共关注1人", ((TextView) f.findViewById(R.id.tv_num)).getText().toString());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(b, shadowOf(f).getNextStartedActivity().getStringExtra("uid"));
    }

    @Test
    public void readFolloweesFeed() throws Exception {
        signedIn();
        // Posted with a plain Intent that carries no extras. Tab 1 of tabs_fellow must then list
        // exactly this post.
        publish(new Intent(), "附近的帖子");
        FellowActivity f = open(R.id.layout_fellow, FellowActivity.class);
        ((TabLayout) f.findViewById(R.id.tabs_fellow)).getTabAt(1).select();
        RecyclerView posts = f.findViewById(R.id.rv_post_list);
        assertTrue(waitFor(() -> posts.getAdapter().getItemCount() == 1 && posts.getChildCount() == 1, 10000));
        assertEquals("附近的帖子", ((TextView) posts.getChildAt(0).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void seeMyVisitors() throws Exception {
        String a = registerUser(A, PASS), b = registerUser(B, PASS);
        visit(B, a);
        logIn(A, PASS);
        VisitorActivity v = open(R.id.layout_visitor, VisitorActivity.class);
        RecyclerView grid = v.findViewById(R.id.rv_visitor_list);
        // As in the fellow grid, 2 items back 最近1位访客, and position 1 must open B's profile.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 2, 10000));
        assertEquals("最近1位访客", ((TextView) v.findViewById(R.id.tv_num)).getText().toString());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(b, shadowOf(v).getNextStartedActivity().getStringExtra("uid"));
    }

    @Test
    public void gridLoadsMoreAtItsEnd() throws Exception {
        String a = registerUser(A, PASS);
        // The visits are added straight to the server list rather than through ProfileActivity.
        // The visitor mobiles are "1370000" plus 1000+i, so they run from 13700001000 at i=0 to
        // 13700001100 at i=100.
        for (int i = 0; i < 101; i++) { // visits of A's profile, as PROFILE records them
            JsonObject visit = new JsonObject();
            visit.add("uid", server.addUser("1370000" + (1000 + i), PASS).get("uid"));
            visit.addProperty("profileuid", a);
            server.list("visits").add(visit);
        }
        logIn(A, PASS);
        VisitorActivity v = Robolectric.buildActivity(VisitorActivity.class).setup().get();
        RecyclerView grid = v.findViewById(R.id.rv_visitor_list);
        // The grid must first hold 101 items. Scrolling to its last position, 100, must then make
        // it load more, up to 102.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 101, 10000));
        grid.smoothScrollToPosition(100);
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 102, 10000));
    }
}
