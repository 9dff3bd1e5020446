/*
 * Checks the inbox's system, job and forum notice screens against the stub server. Each test seeds
 * a notice with server.notice and reaches the screen from an InboxActivity header row or builds it
 * directly. It then checks the text shown, that the server's unread counter for that kind drops to
 * 0, and where a tapped row leads. The forum tests also cover the reply box: a reply that is too
 * long, a good reply, and a reply to one's own notice.
 */
package com.galvabex.work.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;
import com.galvabex.work.activity.forum.PostDetailActivity;
import com.galvabex.work.activity.job.JobDetailActivity;
import com.galvabex.work.conf.ApiConf;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends AppTestSupport {

    /** Opens the inbox and taps one of its header rows; returns the screen that opens. */
    private Activity fromInbox(int row) throws Exception {
        Activity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        // The header row may not exist right after setup, so the test waits for it before
        // clicking.
        assertTrue(waitFor(() -> inbox.findViewById(row) != null, 10000));
        inbox.findViewById(row).performClick();
        return next(inbox);
    }

    private boolean shows(Activity a, String text) throws InterruptedException {
        // Searches the whole decor view for the text, retrying within the 10000 ms limit because
        // notices arrive from the server after the screen opens.
        return waitFor(() -> hasText(a.getWindow().getDecorView(), text), 10000);
    }

    /** A forum notice from the user `from` about post 1. */
    private JsonObject forumNotice(String from, String type) {
        // content1 and content2 are plain strings. content is a nested object holding only the
        // post id, and userInfo is the sender's entry as the stub server builds it.
        JsonObject n = new JsonObject(), post = new JsonObject();
        post.addProperty("postid", "1");
        n.addProperty("type", type);
        n.addProperty("content1", "回复了你");
        n.addProperty("content2", "说得好");
        n.add("content", post);
        n.add("userInfo", server.userInfo(from));
        return n;
    }

    /** Taps the first row of the forum notices; returns the dialog it shows. */
    private Dialog tapForumNotice(Activity a) throws InterruptedException {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.rv_post_list);
        // The list fills after the load, so the test waits for a row. The dialog returned is
        // simply the latest one shown, so a later dialog would replace it.
        assertTrue(waitFor(() -> list.getChildCount() > 0, 10000));
        list.getChildAt(0).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void readSystemNotices() throws Exception {
        String uid = signedIn();
        JsonObject n = new JsonObject();
        n.addProperty("content", "欢迎加入打工宝");
        server.notice(uid, "sysnotice", n);
        assertTrue(shows(fromInbox(R.id.layout_system_notice), "欢迎加入打工宝"));
        // Opening the list must mark the system notices read on the server.
        assertEquals(0, server.counter(uid, "sysnotice"));
    }

    @Test
    public void noSystemNoticesShowsEmptyText() throws Exception {
        signedIn();
        Activity a = fromInbox(R.id.layout_system_notice);
        // With nothing seeded, the screen must show its empty-list text.
        assertTrue(shows(a, a.getString(R.string.system_notice_empty)));
    }

    @Test
    public void readJobNotices() throws Exception {
        String uid = signedIn();
        JsonObject n = new JsonObject();
        n.addProperty("jobid", "3");
        n.addProperty("content", "投递了你的职位");
        n.add("userInfo", server.userInfo("9001"));
        server.notice(uid, "jobnotice", n);
        Activity a = fromInbox(R.id.layout_job_notice);
        assertTrue(shows(a, "投递了你的职位"));
        assertEquals(0, server.counter(uid, "jobnotice"));
        ((RecyclerView) a.findViewById(R.id.rv_job_message_list)).getChildAt(0).performClick();
        // Tapping the row must start JobDetailActivity with the notice's jobid, 3, as a string
        // extra.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("3", i.getStringExtra("jobid"));
    }

    @Test
    public void readForumNotices() throws Exception {
        String uid = signedIn();
        // The dialog for this 1301 notice is expected to hide its reply button.
        server.notice(uid, "forumnotice", forumNotice("9001", "1301"));
        Activity a = fromInbox(R.id.layout_fourm_notice);
        assertTrue(shows(a, "说得好"));
        assertEquals(0, server.counter(uid, "forumnotice"));
        Dialog d = tapForumNotice(a);
        assertEquals(View.GONE, d.findViewById(R.id.reply).getVisibility());
        // The detail button opens the post named in the notice's nested content, postid 1.
        d.findViewById(R.id.detail).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("postid"));
    }

    @Test
    public void replyToForumNotice() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        String uid = signedIn(), b = registerUser("13800000077", "pass123");
        // User b publishes a post before the notice from b is seeded.
        postAs(b, ApiConf.FORUM_PUBLISH, "content=招普工");
        // A 1302 notice sent by b gives a dialog whose reply button is tapped below.
        server.notice(uid, "forumnotice", forumNotice(b, "1302"));
        Activity a = Robolectric.buildActivity(NoticeForumActivity.class).setup().get();
        tapForumNotice(a).findViewById(R.id.reply).performClick();
        // The reply box is shown in a PopupWindow, so it is found through the application shadow's
        // latest popup rather than through the activity's views.
        View box = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        // new char[301] holds 301 '\0' characters, and each is replaced by the same character,
        // giving a 301-character reply that is expected to be refused.
        String tooLong = new String(new char[301]).replace('\0', '长');
        ((EditText) box.findViewById(R.id.message_content)).setText(tooLong);
        box.findViewById(R.id.message_send).performClick();
        assertEquals(a.getString(R.string.comment_too_long), ShadowToast.getTextOfLatestToast());
        // A refused reply must keep the popup open and leave the typed text in place.
        assertTrue(shadowOf(a.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(tooLong, ((EditText) box.findViewById(R.id.message_content)).getText().toString());
        ((EditText) box.findViewById(R.id.message_content)).setText("工资多少");
        box.findViewById(R.id.message_send).performClick();
        assertTrue(waitFor(() -> a.getString(R.string.reply_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A good reply gives b one unread forum notice on the server.
        assertEquals(1, server.counter(b, "forumnotice"));
    }

    @Test
    public void replyingToYourOwnNoticeIsRefused() throws Exception {
        String uid = signedIn();
        // The sender is the signed-in user, so tapping reply must be refused with reply_error.
        server.notice(uid, "forumnotice", forumNotice(uid, "1302"));
        Activity a = Robolectric.buildActivity(NoticeForumActivity.class).setup().get();
        tapForumNotice(a).findViewById(R.id.reply).performClick();
        assertEquals(a.getString(R.string.reply_error), ShadowToast.getTextOfLatestToast());
    }
}
