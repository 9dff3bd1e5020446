/*
 * Robolectric tests of a single channel's page, driven by posts that other users publish to the
 * stub server beforehand. open() starts the activity from an intent carrying channelid and name,
 * then stores the activity and its post list in fields that each test reads afterwards. One test
 * checks that the list holds only the opened channel's posts below a header row, and that a post
 * published from that page shows up back in its list. The other test checks paging.
 */
package com.galvabex.work.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.galvabex.work.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelDetailActivityTest extends ForumTestSupport {

    private ChannelDetailActivity c;
    private RecyclerView rv;

    private void open(String channelid, String name) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChannelDetailActivity.class);
        // setup() takes the activity through create, start and resume, so its views exist before
        // rv is looked up.
        c = Robolectric.buildActivity(ChannelDetailActivity.class, i.putExtra("channelid", channelid).putExtra("name", name)).setup().get();
        rv = c.findViewById(R.id.rv_post_list);
    }

    @Test
    public void browseOneChannelAndPublishIntoIt() throws Exception {
        signedIn();
        String a = user();
        publish(a, "content=老乡在哪&channelid=3");
        // This post is in another channel and must stay out, so the list counts 2: the header plus
        // the one channel-3 post.
        publish(a, "content=别的频道&channelid=1");
        open("3", "老乡会");
        // Posts load asynchronously, so the test waits for them. Row 0 is the header with the
        // channel intro, and posts start at row 1.
        await(() -> "老乡在哪".equals(text(rv, 1, R.id.content)));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("在外打工，找找老乡", text(rv, 0, R.id.intro));
        c.findViewById(R.id.new_post).performClick();
        // peekNextStartedActivity leaves the intent queued. The publish screen is built from the
        // exact intent the button sent, so it gets the channel name.
        PostPublishActivity p = Robolectric.buildActivity(PostPublishActivity.class, shadowOf(c).peekNextStartedActivity()).setup().get();
        assertEquals("老乡会", ((TextView) p.findViewById(R.id.tv_channel)).getText().toString());
        ((EditText) p.findViewById(R.id.content)).setText("我也是河南的");
        p.findViewById(R.id.publish).performClick();
        // The new post takes row 1, above the older one, so the newest post comes first.
        await(() -> "我也是河南的".equals(text(rv, 1, R.id.content)));
        assertEquals("老乡会", text(rv, 1, R.id.tv_channel));
    }

    @Test
    public void loadMoreAppendsTheNextPage() throws Exception {
        String a = user();
        // With 12 posts, the first page shows 11 rows (header plus 10 posts). After load-more it
        // shows 13, with the oldest post at position 12.
        for (int i = 1; i <= 12; i++) publish(a, "content=第" + i + "帖&channelid=1");
        open("1", "打工日常");
        await(() -> rv.getAdapter().getItemCount() == 11);
        // Scrolling far past the end and then reporting an idle scroll state is what triggers
        // load-more.
        rv.scrollBy(0, 100000);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        await(() -> rv.getAdapter().getItemCount() == 13);
        // This second scroll lays out the last row; until then row() returns null and text()
        // cannot read it.
        rv.scrollBy(0, 100000);
        assertEquals("第1帖", text(rv, 12, R.id.content));
    }
}
