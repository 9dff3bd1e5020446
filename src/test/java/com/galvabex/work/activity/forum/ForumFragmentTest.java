/*
 * Tests of the three forum tabs inside IndexActivity's ViewPager, with data seeded beforehand
 * through posts, likes and friend links from other users on the stub server. tab() builds a fresh
 * IndexActivity, selects one page and returns its fragment's view. It keeps the activity in index,
 * so tests can check which activity a click starts. Each test waits for rows to load, then checks
 * their order, the header content and the intents fired. The failure test swaps a route for one
 * that returns null and restores every forum route with ForumApi.register in finally, so later
 * steps see a working server.
 */
package com.galvabex.work.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.activity.IndexActivity;
import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.server.ForumApi;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForumFragmentTest extends ForumTestSupport {

    private IndexActivity index;

    /** The view of forum tab i (0 featured, 1 friends, 2 nearby), shown. */
    private View tab(int i) {
        // Each call builds a new activity, so index always refers to the one from the latest tab()
        // call.
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ViewPager vp = index.findViewById(R.id.viewPager_fourm);
        vp.setCurrentItem(i);
        return ((ForumAdapter) vp.getAdapter()).getItem(i).getView();
    }

    @Test
    public void browseFeaturedPostsAndChannels() throws Exception {
        String a = user(), b = user();
        String older = publish(a, "content=老帖子&channelid=2");
        publish(b, "content=新帖子");
        // A like with otype=6 targets a post. The featured tab is expected to put this older liked
        // post at row 1, above the newer unliked one at row 2. Row 0 is the header.
        call(b, ApiConf.LIKE, "oid=" + older + "&otype=6");
        View good = tab(0);
        RecyclerView rv = good.findViewById(R.id.rv_post_list);
        await(() -> "新帖子".equals(text(rv, 2, R.id.content)));
        assertEquals("老帖子", text(rv, 1, R.id.content));
        assertEquals("求职交流", text(rv, 1, R.id.tv_channel));
        ViewGroup channels = good.findViewById(R.id.channel_list);
        // The header lists four channels. Child 1 is channel 2, whose count comes from the
        // feed_num template with {num} replaced by its single post.
        assertEquals(4, channels.getChildCount());
        assertEquals(index.getString(R.string.feed_num).replace("{num}", "1"), ((TextView) channels.getChildAt(1).findViewById(R.id.post_num)).getText().toString());
        channels.getChildAt(1).findViewById(R.id.layout_channel_item).performClick();
        // getNextStartedActivity consumes the queued intent, unlike peek.
        Intent i = shadowOf(index).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("channelid"));
    }

    @Test
    public void openForumBanner() throws Exception {
        String a = user(), b = user();
        publish(a, "content=无图");
        // Only this post has both a photo and a like, and the banner is expected to open exactly
        // this post.
        String postid = publish(a, "content=有图&photoids=" + photo(a));
        call(b, ApiConf.LIKE, "oid=" + postid + "&otype=6");
        View good = tab(0);
        await(() -> good.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
        good.findViewById(R.id.banner_img).performClick();
        Intent i = shadowOf(index).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(postid, i.getStringExtra("postid"));
        synchronized (server) { // the forum is left before the server answers
            // While the lock is held, the second IndexActivity is created and destroyed with its
            // forum request still unanswered.
            Robolectric.buildActivity(IndexActivity.class).setup().pause().stop().destroy();
        }
        // Once the lock is released, this idles for a second so the late reply reaches the
        // destroyed screen; the test only requires that nothing throws.
        waitFor(() -> false, 1000);
    }

    @Test
    public void failedLoadsOfFeaturedPostsLoseNoPage() throws Exception {
        String a = user();
        // 25 posts give 11 rows at first (header plus 10 posts) and 26 at the end (header plus 25
        // posts).
        for (int i = 1; i <= 25; i++) publish(a, "content=第" + i + "帖");
        View good = tab(0);
        MyRecyclerView rv = good.findViewById(R.id.rv_post_list);
        await(() -> rv.getAdapter().getItemCount() == 11);
        // Reflection fetches the load-more and pull-to-refresh listeners so the test can call them
        // directly instead of simulating gestures.
        MyRecyclerView.LoadMoreListener more = ReflectionHelpers.getField(rv, "mLoadMoreListener");
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(good.findViewById(R.id.swiperefresh), "mListener");
        // One round fails load-more and the next fails refresh. After each failure, the route is
        // restored and a normal load-more must clear the fail text.
        for (Runnable failing : new Runnable[] {more::onLoadMore, pull::onRefresh}) {
            server.route(ApiConf.FORUM_GOOD, r -> null);
            try {
                failing.run();
                await(() -> shows(good, "加载失败，下拉重试"));
            } finally {
                ForumApi.register(server);
            }
            more.onLoadMore();
            await(() -> !shows(good, "加载失败，下拉重试"));
        }
        // The list reaches 26 only if neither failure dropped a page or repeated one.
        await(() -> rv.getAdapter().getItemCount() == 26);
        rv.scrollToPosition(25);
        await(() -> "第1帖".equals(text(rv, 25, R.id.content)));
    }

    @Test
    public void browseAllChannels() throws Exception {
        publish(user(), "content=打工第一天&channelid=1");
        View good = tab(0);
        good.findViewById(R.id.more_channel).performClick();
        // nextName peeks, so the intent stays queued; the list activity is then built without it.
        assertEquals(ChannelListActivity.class.getName(), nextName(index));
        ChannelListActivity list = Robolectric.buildActivity(ChannelListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_all_channel_list);
        // The test waits for both the four rows and channel 1's count of 1, since the count can
        // arrive after the rows.
        await(() -> rv.getAdapter().getItemCount() == 4 && "1".equals(text(rv, 0, R.id.view_num)));
        assertEquals("打工日常", text(rv, 0, R.id.title));
        // Row 3 is the fourth channel, and its intent carries both the id and the name.
        row(rv, 3).performClick();
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals("4", i.getStringExtra("channelid"));
        assertEquals("吐槽大会", i.getStringExtra("name"));
    }

    @Test
    public void browseFriendsPostsAndRecommendedFriends() throws Exception {
        String me = signedIn(), friend = user(), other = user();
        JsonObject mine = new JsonObject(), theirs = new JsonObject();
        // The friends map is keyed by uid, with each friend's uid as a property. The link is
        // written in both directions.
        mine.addProperty(friend, "");
        theirs.addProperty(me, "");
        server.map("friends").add(me, mine);
        server.map("friends").add(friend, theirs);
        publish(friend, "content=好友的帖子");
        publish(other, "content=别人的帖子");
        View tab = tab(1);
        RecyclerView rv = tab.findViewById(R.id.rv_post_list);
        await(() -> "好友的帖子".equals(text(rv, 1, R.id.content)));
        // Only the friend's post appears: the header plus one row.
        assertEquals(2, rv.getAdapter().getItemCount());
        ViewGroup recommended = tab.findViewById(R.id.friend_recommend);
        // Exactly one user is recommended: the one who is neither the signed-in user nor a friend.
        assertEquals(1, recommended.getChildCount());
        assertEquals(other, ((TextView) recommended.findViewById(R.id.nick)).getText().toString());
        recommended.findViewById(R.id.item_friend_recommend).performClick();
        Intent i = shadowOf(index).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(other, i.getStringExtra("uid"));
        // A second load whose recommendations differ refills the header that is shown.
        String third = user();
        // This makes the other user a friend and adds a new user with a post, so the next load
        // should recommend only that new user.
        mine.addProperty(other, "");
        publish(third, "content=新人的帖子");
        ((TabFriendFragment) ((ForumAdapter) ((ViewPager) index.findViewById(R.id.viewPager_fourm)).getAdapter()).getItem(1)).init();
        await(() -> third.equals(((TextView) tab.findViewById(R.id.friend_recommend).findViewById(R.id.nick)).getText().toString()));
        // The header is refilled rather than appended to, so it still holds a single
        // recommendation.
        assertEquals(1, ((ViewGroup) tab.findViewById(R.id.friend_recommend)).getChildCount());
    }

    @Test
    public void noFriendsPostsShowsEmptyText() throws Exception {
        signedIn();
        View tab = tab(1);
        await(() -> shows(tab, index.getString(R.string.fourm_empty_good)));
    }

    @Test
    public void browseNearbyPostsNearestFirst() throws Exception {
        String me = signedIn(), a = user();
        // Positions are sent as two comma-separated numbers. The expected order is the signed-in
        // user's own post first, then the nearer post, then the farther one, and finally the post
        // without a position.
        publish(a, "content=远&pos=120.0,30.0");
        publish(a, "content=没有位置");
        publish(a, "content=近&pos=121.5,31.2");
        publish(me, "content=我在这&pos=121.47,31.23");
        RecyclerView rv = tab(2).findViewById(R.id.rv_post_list);
        // The test waits for the last row so that all four rows are laid out before their order is
        // checked.
        await(() -> "没有位置".equals(text(rv, 3, R.id.content)));
        String[] order = {"我在这", "近", "远", "没有位置"};
        for (int i = 0; i < 4; i++) assertEquals(order[i], text(rv, i, R.id.content));
    }

    @Test
    public void likeAndUnlikeAPost() throws Exception {
        String me = signedIn(), a = user();
        String postid = publish(a, "content=点个赞");
        RecyclerView rv = tab(0).findViewById(R.id.rv_post_list);
        await(() -> row(rv, 1) != null);
        row(rv, 1).findViewById(R.id.like).performClick();
        // The count is checked without waiting, so the screen updates before the server replies.
        // The notice, the like record and the gold balance are awaited afterwards.
        assertEquals("1", text(rv, 1, R.id.like_num));
        await(() -> server.counter(a, "forumnotice") == 1);
        assertEquals(1, server.list("likes").size());
        await(() -> server.user(me).get("nowgold").getAsInt() == 805);
        // A second click undoes the like, both on screen and in the stub server's likes list.
        row(rv, 1).findViewById(R.id.like).performClick();
        assertEquals("0", text(rv, 1, R.id.like_num));
        await(() -> server.list("likes").size() == 0);
    }
}
