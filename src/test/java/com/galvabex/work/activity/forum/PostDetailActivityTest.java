/*
 * Tests of the post detail screen, whose list always starts with three rows. Row 0 is the post,
 * row 1 holds the comment, comment-count and "…" controls, and row 2 is the like area. Comments
 * follow from row 3, newest first. open() waits until the post's content is filled in. box() and
 * send() work on the most recent popup window, where the write box lives. echo() and share() open
 * the post's dialog and the share popup. failing() runs an action while one endpoint returns null,
 * waits for the fail text, and always restores the forum routes.
 */
package com.galvabex.work.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galvabex.work.R;
import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.activity.my.MyPostActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.SharePopup;
import com.galvabex.work.server.ForumApi;
import com.galvabex.work.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest extends ForumTestSupport {

    private PostDetailActivity d;
    private RecyclerView rv;

    /** Opens the post's detail and waits for its content. */
    private void open(String postid) throws Exception {
        d = Robolectric.buildActivity(PostDetailActivity.class, detail(postid)).setup().get();
        rv = d.findViewById(R.id.comment_list);
        // Row 0 can be laid out before the post loads, so the test also waits for its content to
        // be non-empty.
        await(() -> row(rv, 0) != null && !text(rv, 0, R.id.content).isEmpty());
    }

    private void comment(String uid, String postid, String touid, String content) throws Exception {
        // touid "0" comments on the post itself, while a uid makes the comment a reply, which is
        // shown as "回复<uid>：<content>".
        call(uid, ApiConf.COMMENT, "oid=" + postid + "&otype=6&touid=" + touid + "&content=" + content);
    }

    private static Intent detail(String postid) {
        return new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("postid", postid);
    }

    /** The text field of the write box that popped up last. */
    private EditText box() {
        // The write box is a PopupWindow rather than part of the activity's layout, so it is found
        // through the application shadow.
        return shadowOf(d.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.message_content);
    }

    /** Types into the write box and sends it. */
    private void send(String content) {
        box().setText(content);
        shadowOf(d.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.message_send).performClick();
    }

    /** Opens the "…" dialog of the post. */
    private Dialog echo() {
        row(rv, 1).findViewById(R.id.echo).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private PopupWindow share() throws Exception {
        open(publish(user(), "content=分享我"));
        // Clearing this static lets the QQ test tell that its click set it again.
        SharePopup.mTencent = null;
        echo().findViewById(R.id.share).performClick();
        return shadowOf(d.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void readPostAndItsComments() throws Exception {
        String a = user(), b = user();
        String postid = publish(a, "content=今天发工资了");
        comment(b, postid, "0", "恭喜");
        comment(a, postid, b, "谢谢");
        call(b, ApiConf.LIKE, "oid=" + postid + "&otype=6");
        open(postid);
        assertEquals("今天发工资了", text(rv, 0, R.id.content));
        // The reply sent last appears at row 3, above the earlier comment at row 4.
        assertEquals("回复" + b + "：谢谢", text(rv, 3, R.id.content));
        assertEquals("恭喜", text(rv, 4, R.id.content));
        // The like area shows because the post has one like.
        assertEquals(View.VISIBLE, row(rv, 2).findViewById(R.id.like_container).getVisibility());
    }

    @Test
    public void failedRequestShowsFailView() throws Exception {
        String postid = publish(user(), "content=重试");
        server.route(ApiConf.FORUM_DETAIL, r -> null);
        try {
            d = Robolectric.buildActivity(PostDetailActivity.class, detail(postid)).setup().get();
            // Because the detail route returns null, the screen shows only the fail text.
            await(() -> shows(d.getWindow().getDecorView(), "加载失败，下拉重试"));
        } finally {
            ForumApi.register(server);
        }
        // Once the route is restored, a pull must reload the same screen.
        pull();
        rv = d.findViewById(R.id.comment_list);
        await(() -> row(rv, 0) != null && "重试".equals(text(rv, 0, R.id.content)));
    }

    /** Pulls the list down to refresh it. */
    private void pull() {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(d.findViewById(R.id.swiperefresh), "mListener")).onRefresh();
    }

    /** Scrolls to the end of the comments, which loads the next page. */
    private void scrollToEnd() {
        ((MyRecyclerView.LoadMoreListener) ReflectionHelpers.getField(rv, "mLoadMoreListener")).onLoadMore();
    }

    /** Does what the action asks of the endpoint while the server fails it, until the fail view shows. */
    private void failing(String endpoint, Runnable action) throws Exception {
        server.route(endpoint, r -> null);
        try {
            action.run();
            await(() -> shows(d.getWindow().getDecorView(), "加载失败，下拉重试"));
        } finally {
            ForumApi.register(server);
        }
    }

    @Test
    public void failedLoadMoreOrRefreshLosesNoPage() throws Exception {
        String a = user(), postid = publish(a, "content=楼");
        for (int i = 1; i <= 25; i++) comment(a, postid, "0", "第" + i + "楼");
        open(postid);
        // 25 comments load as three fixed rows plus pages of 10, giving 13 rows, then 23, then 28.
        await(() -> rv.getAdapter().getItemCount() == 13);
        failing(ApiConf.FORUM_COMMENT, this::scrollToEnd);
        // After the failed load-more, a retry appends the same next page, which brings the list to
        // 23.
        scrollToEnd();
        await(() -> rv.getAdapter().getItemCount() == 23);
        failing(ApiConf.FORUM_DETAIL, this::pull);
        // The failed refresh kept the loaded pages, so this load-more fetches only the last 5
        // comments.
        scrollToEnd();
        await(() -> rv.getAdapter().getItemCount() == 28);
        rv.scrollToPosition(27);
        // The oldest comment ends up last, at position 27.
        await(() -> "第1楼".equals(text(rv, 27, R.id.content)));
    }

    @Test
    public void seeWhoLikedAPost() throws Exception {
        signedIn();
        String a = user(), b = user(), postid = publish(a, "content=求赞");
        call(b, ApiConf.LIKE, "oid=" + postid + "&otype=6");
        open(postid);
        // Clicking the like area starts LikeListActivity with the post's id. Its rows open the
        // liker's profile.
        row(rv, 2).findViewById(R.id.like_container).performClick();
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(postid, i.getStringExtra("postid"));
        LikeListActivity likes = Robolectric.buildActivity(LikeListActivity.class, i).setup().get();
        RecyclerView list = likes.findViewById(R.id.rv_like_list);
        await(() -> b.equals(text(list, 0, R.id.nick)));
        row(list, 0).performClick();
        i = shadowOf(likes).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(b, i.getStringExtra("uid"));
    }

    @Test
    public void commentOnAPostAndReplyToAComment() throws Exception {
        String me = signedIn(), a = user(), b = user(), postid = publish(a, "content=大家好");
        comment(b, postid, "0", "沙发");
        open(postid);
        // The comment button opens the write box with a generic hint. It is dismissed before
        // clicking a comment, which opens a box with a reply hint.
        row(rv, 1).findViewById(R.id.comment).performClick();
        assertEquals(d.getString(R.string.write_something), box().getHint().toString());
        shadowOf(d.getApplication()).getLatestPopupWindow().dismiss();
        row(rv, 3).performClick();
        assertEquals("回复" + b, box().getHint().toString());
        send("谢谢");
        await(() -> ("回复" + b + "：谢谢").equals(text(rv, 3, R.id.content)));
        // The post's comment count rises to 2 in row 1.
        assertEquals("2", text(rv, 1, R.id.comment_num));
        // The author gets a notice for both comments on the post, and b gets one for the reply.
        // The gold balance must then equal the value the test expects.
        await(() -> server.counter(a, "forumnotice") == 2 && server.counter(b, "forumnotice") == 1);
        assertEquals(810, server.user(me).get("nowgold").getAsInt());
        // Clicking one's own comment shows a toast about long-click deletion instead of opening a
        // reply box.
        row(rv, 3).performClick();
        assertEquals(d.getString(R.string.long_click_delete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrTooLongCommentIsNotSent() throws Exception {
        signedIn();
        open(publish(user(), "content=评论规则"));
        row(rv, 1).findViewById(R.id.comment).performClick();
        send("");
        // 301 characters must be rejected with a toast. The empty send shows none, so one toast is
        // counted in total.
        String tooLong = new String(new char[301]).replace('\0', '长');
        send(tooLong);
        assertEquals(d.getString(R.string.comment_too_long), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(shadowOf(d.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(tooLong, box().getText().toString());
        // The test waits half a second so any request that was sent could reach the server, then
        // checks that none was stored.
        waitFor(() -> false, 500);
        assertEquals(0, server.list("comments").size());
    }

    @Test
    public void deleteMyComment() throws Exception {
        String me = signedIn(), postid = publish(user(), "content=删评论");
        comment(me, postid, "0", "说错了");
        open(postid);
        await(() -> row(rv, 3) != null);
        row(rv, 3).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        // Only the three fixed rows remain right after the click, before the server confirms with
        // the success toast.
        assertEquals(3, rv.getAdapter().getItemCount());
        await(() -> d.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.list("comments").size());
    }

    @Test
    public void deleteMyPost() throws Exception {
        String me = signedIn();
        open(publish(me, "content=删帖子"));
        Dialog dialog = echo();
        // The report option is hidden on one's own post, and deleting it opens MyPostActivity.
        assertEquals(View.GONE, dialog.findViewById(R.id.report).getVisibility());
        dialog.findViewById(R.id.delete).performClick();
        await(() -> server.list("posts").size() == 0);
        await(() -> MyPostActivity.class.getName().equals(nextName(d)));
    }

    @Test
    public void onlyMyOwnCommentsAndPostsCanBeDeleted() throws Exception {
        signedIn();
        String a = user(), postid = publish(a, "content=别人的");
        comment(a, postid, "0", "别人的评论");
        open(postid);
        await(() -> row(rv, 3) != null);
        row(rv, 3).performLongClick();
        // A long click on someone else's comment opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        Dialog dialog = echo();
        assertEquals(View.GONE, dialog.findViewById(R.id.delete).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.report).getVisibility());
    }

    @Test
    public void reportAPost() throws Exception {
        signedIn();
        open(publish(user(), "content=广告"));
        echo().findViewById(R.id.report).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(d.getString(R.string.report_reason), shadowOf(alert).getTitle().toString());
        // The item clicked at index 2 is stored as report type "2".
        shadowOf(alert).clickOnItem(2);
        await(() -> d.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", StubServer.str(server.list("postReports").get(0).getAsJsonObject(), "type"));
    }

    @Test
    public void shareAPost() throws Exception {
        signedIn();
        PopupWindow popup = share();
        assertTrue(popup.isShowing());
        // The window is dimmed to 0.7 while the share popup shows, and cancelling restores full
        // opacity.
        assertEquals(0.7f, d.getWindow().getAttributes().alpha, 0.01f);
        popup.getContentView().findViewById(R.id.cancel).performClick();
        assertEquals(1f, d.getWindow().getAttributes().alpha, 0.01f);
    }

    @Test
    public void shareToAQQFriendOrQzone() throws Exception {
        signedIn();
        for (int id : new int[]{R.id.share_qq, R.id.share_qzone}) {
            PopupWindow popup = share();
            popup.getContentView().findViewById(id).performClick();
            // Each target must set the QQ client and close the popup. share() clears the client
            // before each round.
            assertTrue(SharePopup.mTencent != null && !popup.isShowing());
        }
    }

    @Test
    public void shareToWeChatFriendOrMoments() throws Exception {
        signedIn();
        for (int id : new int[]{R.id.share_weixin, R.id.share_moments}) {
            // Toasts are reset each round, so the assertion reads this round's toast only.
            ShadowToast.reset();
            share().getContentView().findViewById(id).performClick();
            assertEquals(d.getString(R.string.weixin_not_install), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareToWeibo() throws Exception {
        signedIn();
        PopupWindow popup = share();
        popup.getContentView().findViewById(R.id.share_weibo).performClick();
        // Sharing to Weibo closes the popup and restores the window's opacity.
        assertTrue(!popup.isShowing() && d.getWindow().getAttributes().alpha == 1f);
    }

    @Test
    public void viewPostPhotosFullScreen() throws Exception {
        String a = user();
        open(publish(a, "content=两张图&photoids=" + photo(a) + "," + photo(a)));
        ViewGroup photos = row(rv, 0).findViewById(R.id.post_photo_list);
        // Clicking the second photo sends both photos, and the viewer opens on it as "2/2".
        photos.getChildAt(1).performClick();
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(2, i.getStringArrayListExtra("imgList").size());
        PostPhotoActivity p = Robolectric.buildActivity(PostPhotoActivity.class, i).setup().get();
        assertEquals("2/2", ((android.widget.TextView) p.findViewById(R.id.tv_position)).getText().toString());
    }
}
