/*
 * Exercises the profile, friend list, friend request, note, report and delete screens against the
 * shared StubServer of AppTestSupport. Two users take part: other, registered first, and me, who
 * is signed in. Each test sets server state directly through postAs calls, such as the request and
 * accept in befriend. It then builds a screen with Robolectric and polls it with waitFor until its
 * lists or views reflect that state. Later steps read the server's stored maps, lists and counters
 * to confirm what the screens sent. Screens reached from one another are chained by reading the
 * intent the earlier screen started.
 */
package com.galvabex.work.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;
import com.galvabex.work.activity.notice.DialogueActivity;
import com.galvabex.work.conf.ApiConf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendTest extends AppTestSupport {

    /**
     * The uids returned by registerUser and signedIn. In these tests other is also the name shown
     * on that user's profile.
     */
    private String me, other;

    @Before
    public void users() throws Exception {
        other = registerUser("13700000001", "pass123");
        // signedIn runs after other is registered, so the session in use belongs to me.
        me = signedIn();
    }

    private void befriend() throws Exception {
        // A request from other followed by my accept leaves the two as friends on the server.
        postAs(other, ApiConf.FRIEND_REQUEST, "fuid=" + me);
        postAs(me, ApiConf.FRIEND_ACCEPT, "fuid=" + other);
    }

    private <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private ProfileActivity profile() throws InterruptedException {
        ProfileActivity a = open(ProfileActivity.class, new Intent().putExtra("uid", other));
        // The body becomes visible once the profile has loaded, so later reads see loaded data.
        assertTrue(waitFor(() -> a.findViewById(R.id.body).getVisibility() == View.VISIBLE, 10000));
        return a;
    }

    private static String text(View v) { return ((TextView) v).getText().toString(); }

    @Test
    public void viewAUsersProfile() throws Exception {
        ProfileActivity a = profile();
        assertEquals(other, text(a.findViewById(R.id.name)));
        assertEquals(a.getString(R.string.no_intro), text(a.findViewById(R.id.intro)));
        // The menu holding report and delete stays hidden for a user who is not a friend.
        assertEquals(View.GONE, a.findViewById(R.id.tv_menu).getVisibility());
    }

    @Test
    public void sendAFriendRequest() throws Exception {
        ProfileActivity a = profile();
        Button add = a.findViewById(R.id.add_friend);
        add.performClick();
        // The button's label and enabled state change right at the tap, before the server is
        // polled for the request.
        assertEquals(a.getString(R.string.has_request_friend), add.getText().toString());
        assertFalse(add.isEnabled());
        assertTrue(waitFor(() -> server.counter(other, "friendrequest") == 1, 10000));
    }

    @Test
    public void aPendingRequestOrAFriendIsNotAskedAgain() throws Exception {
        postAs(me, ApiConf.FRIEND_REQUEST, "fuid=" + other);
        ProfileActivity a = profile();
        assertEquals(a.getString(R.string.has_request_friend), text(a.findViewById(R.id.add_friend)));
        postAs(other, ApiConf.FRIEND_ACCEPT, "fuid=" + me);
        a = profile();
        // Once the request is accepted, the same button offers messaging and opens
        // DialogueActivity instead of sending another request.
        assertEquals(a.getString(R.string.send_message), text(a.findViewById(R.id.add_friend)));
        a.findViewById(R.id.add_friend).performClick();
        assertEquals(DialogueActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The server itself refuses a repeat request between friends, answering ret 0 with the
        // reason "has friend".
        assertEquals("{\"ret\":0,\"reason\":\"has friend\"}", postAs(me, ApiConf.FRIEND_REQUEST, "fuid=" + other));
    }

    @Test
    public void browseAUsersPosts() throws Exception {
        for (int i = 0; i < 10; i++) postAs(other, ApiConf.FORUM_PUBLISH, "content=帖子" + i);
        ProfileActivity p = profile();
        p.findViewById(R.id.photo).performClick();
        PostActivity a = open(PostActivity.class, shadowOf(p).getNextStartedActivity());
        RecyclerView list = a.findViewById(R.id.rv_post_list);
        // The first page holds all 10 posts.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 10, 10000));
        list.smoothScrollToPosition(9);
        // Scrolling to the last row triggers another load. For a non-friend that load adds one
        // extra row instead of posts.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 11, 10000));
        list.scrollToPosition(10);
        assertTrue(waitFor(() -> {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(10);
            // The row at position 10 is a plain TextView with the add-friend hint, checked once it
            // has been laid out.
            return h != null && h.itemView instanceof TextView && text(h.itemView).equals("加为好友后可以查看更多帖子");
        }, 10000));
    }

    @Test
    public void aFriendsPostsLoadPageByPage() throws Exception {
        befriend();
        for (int i = 0; i < 11; i++) postAs(other, ApiConf.FORUM_PUBLISH, "content=帖子" + i);
        PostActivity a = open(PostActivity.class, new Intent().putExtra("uid", other).putExtra("nick", other));
        RecyclerView list = a.findViewById(R.id.rv_post_list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 10, 10000));
        list.smoothScrollToPosition(9);
        // For a friend the eleventh post arrives on the next page. Its row has the same view type
        // as a post row, not the hint row.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 11
                && list.getAdapter().getItemViewType(10) == list.getAdapter().getItemViewType(0), 10000));
    }

    @Test
    public void seeMyFriends() throws Exception {
        befriend();
        FriendActivity a = open(FriendActivity.class, new Intent());
        RecyclerView list = a.findViewById(R.id.rv_friendlist);
        // Child 0 of the friend list is the entry that opens friend requests. The one friend is
        // therefore child 1, and the count is 2.
        assertTrue(waitFor(() -> list.getChildCount() == 2, 10000));
        assertEquals(other, text(list.getChildAt(1).findViewById(R.id.nick)));
        list.getChildAt(1).performClick();
        assertEquals(other, shadowOf(a).getNextStartedActivity().getStringExtra("uid"));
    }

    @Test
    public void acceptAFriendRequest() throws Exception {
        postAs(other, ApiConf.FRIEND_REQUEST, "fuid=" + me);
        FriendActivity f = open(FriendActivity.class, new Intent());
        RecyclerView friends = f.findViewById(R.id.rv_friendlist);
        // With no friends yet, only the requests entry is shown.
        assertTrue(waitFor(() -> friends.getChildCount() == 1, 10000));
        friends.getChildAt(0).performClick();
        FriendRequestActivity a = open(FriendRequestActivity.class, shadowOf(f).getNextStartedActivity());
        RecyclerView list = a.findViewById(R.id.friend_request_list);
        assertTrue(waitFor(() -> list.getChildCount() == 1, 10000));
        assertEquals(other, text(list.getChildAt(0).findViewById(R.id.nick)));
        assertEquals("请求添加你为好友", text(list.getChildAt(0).findViewById(R.id.intro)));
        Button accept = list.getChildAt(0).findViewById(R.id.bt_accept);
        accept.performClick();
        // Accepting disables the button and refreshes the friend list opened earlier. That list
        // then holds the requests entry plus the new friend.
        assertTrue(waitFor(() -> !accept.isEnabled() && friends.getChildCount() == 2, 10000));
        assertEquals(a.getString(R.string.accepted), accept.getText().toString());
        // The server stores the friendship under other and clears my pending-request counter.
        assertTrue(server.map("friends").getAsJsonObject(other).has(me));
        assertEquals(0, server.counter(me, "friendrequest"));
    }

    @Test
    public void setANoteOnAFriend() throws Exception {
        befriend();
        // The profile is opened before the note is set, so both it and the friend list must pick
        // up the new name.
        ProfileActivity p = profile();
        FriendActivity f = open(FriendActivity.class, new Intent());
        RecyclerView list = f.findViewById(R.id.rv_friendlist);
        assertTrue(waitFor(() -> list.getChildCount() == 2, 10000));
        // A long press opens a dialog whose note option starts NoteActivity.
        list.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_note_edit).performClick();
        NoteActivity a = open(NoteActivity.class, shadowOf(f).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.et_note_name)).setText("老王");
        a.findViewById(R.id.saveButton).performClick();
        assertTrue(waitFor(() -> a.isFinishing() && "老王".equals(text(list.getChildAt(1).findViewById(R.id.nick)))
                && "老王".equals(text(p.findViewById(R.id.name))), 10000));
    }

    @Test
    public void aNoteMustNotBeEmptyOrTooLong() throws Exception {
        befriend();
        NoteActivity a = open(NoteActivity.class, new Intent().putExtra("fuid", other).putExtra("nick", other));
        EditText note = a.findViewById(R.id.et_note_name);
        View save = a.findViewById(R.id.saveButton);
        // Tapping close before saving leads to the empty-note refusal.
        a.findViewById(R.id.close).performClick();
        save.performClick();
        assertEquals(a.getString(R.string.note_empty), ShadowToast.getTextOfLatestToast());
        // This note is 21 characters long and is refused with note_too_long.
        note.setText("一二三四五六七八九十一二三四五六七八九十一");
        save.performClick();
        assertEquals(a.getString(R.string.note_too_long), ShadowToast.getTextOfLatestToast());
        note.setText(" ");
        save.performClick();
        // A single space is also refused as empty. This check polls, and the screen must stay open
        // afterwards.
        assertTrue(waitFor(() -> a.getString(R.string.note_empty).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(a.isFinishing());
    }

    @Test
    public void reportAUser() throws Exception {
        befriend();
        ProfileActivity a = profile();
        a.findViewById(R.id.tv_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_report).performClick();
        // Picks the second reason in the list, so the stored report's type is "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(waitFor(() -> a.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("1", server.list("userReports").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void deleteAFriend() throws Exception {
        befriend();
        ProfileActivity a = profile();
        a.findViewById(R.id.tv_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_delete).performClick();
        // positive confirms the deletion in the second dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertTrue(waitFor(a::isFinishing, 10000));
        // After the deletion the profile finishes and opens the friend list, and the server no
        // longer lists other among my friends.
        assertEquals(FriendActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(server.map("friends").getAsJsonObject(me).has(other));
    }
}
