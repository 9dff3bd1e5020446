/*
 * Drives the one-to-one chat screen under Robolectric against the stub server from the test
 * support base. The first test makes two users friends and lets the background service record an
 * unread message in the shared "user" preferences. It then opens DialogueActivity and checks
 * incoming and outgoing rows, and checks that closing the screen brings the unread count back to
 * zero. The second test covers the write box: an empty send and an emoji picked from the grid.
 */
package com.galvabex.work.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.service.MyService;
import com.galvabex.work.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DialogueTest extends AppTestSupport {

    /**
     * Reads the text of the given view inside the list's last child, or an empty string when that
     * child has no such view. A bubble from the other side therefore reads as empty when asked for
     * R.id.text_me. Callers only use it after waiting for the list to have rows.
     */
    private static String last(RecyclerView list, int id) {
        TextView t = list.getChildAt(list.getChildCount() - 1).findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    @Test
    public void chatWithAUser() throws Exception {
        // Gives every media source Robolectric's shadow player sees a 200 ms duration and no
        // preparation delay, so any sound played on an incoming message can prepare without a real
        // file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        String other = registerUser("13700000001", "pass123"), me = signedIn();
        // The friend request and its acceptance come first, then the other user sends one message
        // through the API before any screen is open.
        postAs(other, ApiConf.FRIEND_REQUEST, "fuid=" + me);
        postAs(me, ApiConf.FRIEND_ACCEPT, "fuid=" + other);
        postAs(other, ApiConf.MESSAGE_SEND, "touid=" + me + "&dialogueid=0&content=在吗");
        server.holdMs = 300;
        // Only create() runs on the service; the test then waits on the preferences the service
        // writes rather than on the service itself.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(service.get(), "user");
        assertTrue(waitFor(() -> prefs.getMessageNoticeNum() == 1, 10000));

        ActivityController<DialogueActivity> c = Robolectric.buildActivity(DialogueActivity.class,
                new Intent().putExtra("uid", other)).setup();
        DialogueActivity a = c.get();
        RecyclerView list = a.findViewById(R.id.message_list);
        // The list must show exactly the one message already on the server before anything is
        // sent.
        assertTrue(waitFor(() -> list.getChildCount() == 1, 10000));
        assertEquals(other, ((TextView) a.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("在吗", last(list, R.id.text_other));
        // The send button's label is compared with a fixed string, so changing that resource text
        // breaks this line.
        assertEquals("发送", ((TextView) a.findViewById(R.id.message_send)).getText().toString());
        ((EditText) a.findViewById(R.id.message_content)).setText("在的");
        a.findViewById(R.id.message_send).performClick();
        // Both must hold: the own bubble shows the sent text, and the server has counted one
        // message notice for the other user. Together they show the send went through the API and
        // not only into the list.
        assertTrue(waitFor(() -> "在的".equals(last(list, R.id.text_me)) && server.counter(other, "message") == 1, 10000));

        postAs(other, ApiConf.MESSAGE_SEND, "touid=" + me + "&dialogueid=0&content=好的");
        // A message posted while the screen is open must reach the list without any reload by the
        // test.
        assertTrue(waitFor(() -> "好的".equals(last(list, R.id.text_other)), 10000));
        c.pause().stop().destroy();
        // Pausing, stopping and destroying the screen must bring the stored unread count back to
        // 0.
        assertTrue(waitFor(() -> prefs.getMessageNoticeNum() == 0, 10000));
        service.destroy();
        // Sleeps twice server.holdMs (600 ms with holdMs at 300) after the service is destroyed,
        // before the test ends.
        Thread.sleep(2 * server.holdMs);
    }
    /** WriteBoxView: an empty field sends nothing; an emoji picked from the grid goes out as its token and comes back as its image. */
    @Test
    public void sendAnEmojiInAChat() throws Exception {
        String other = registerUser("13700000001", "pass123"), me = signedIn();
        postAs(other, ApiConf.FRIEND_REQUEST, "fuid=" + me);
        postAs(me, ApiConf.FRIEND_ACCEPT, "fuid=" + other);
        DialogueActivity a = Robolectric.buildActivity(DialogueActivity.class, new Intent().putExtra("uid", other)).setup().get();
        RecyclerView list = a.findViewById(R.id.message_list);
        // This tap happens with the field still empty and must send nothing; the later wait for
        // exactly one row depends on it.
        a.findViewById(R.id.message_send).performClick();
        a.findViewById(R.id.emoticon).performClick();
        GridView grid = a.findViewById(R.id.gv_emoji);
        // The grid gets an explicit measure and an 800 by 800 layout so its child views exist
        // before getChildAt(0) is clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 800, 800);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        a.findViewById(R.id.message_send).performClick();
        // The server must store the emoji as the [smile] token in its dialogues data, not as an
        // image.
        assertTrue(waitFor(() -> list.getChildCount() == 1 && server.map("dialogues").toString().contains("[smile]"), 10000));
        Spanned shown = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.text_me)).getText();
        // The shown bubble must carry an ImageSpan whose source is the token's name without
        // brackets.
        assertEquals("smile", shown.getSpans(0, shown.length(), ImageSpan.class)[0].getSource());
    }
}
