package com.galvabex.work.activity.forum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.server.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Forum tests (on a tall screen, so that list rows are laid out): other users' actions as their devices send them. */
@Config(qualifiers = "h2000dp")
abstract class ForumTestSupport extends AppTestSupport {
    /**
     * Static, so mobile numbers stay unique across all tests in the JVM: 13600000001, 13600000002,
     * and so on.
     */
    private static int mobiles;

    @Before
    public void sounds() {
        // Every media source gets a 200 ms duration and no preparation delay, so any sound the app
        // plays has media info under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Waits (idling the main looper) until done holds; fails after 20 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(waitFor(done, 20000));
    }

    /** Another user, registered as the app does it; returns the uid. */
    String user() throws Exception {
        // The pre-increment makes the first number 13600000001.
        return registerUser(String.valueOf(13600000000L + ++mobiles), "pass123");
    }

    /** A call from uid's device: the form with its uid and user_token; returns the reply. */
    JsonObject call(String uid, String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiConf.api(endpoint, "")).openConnection();
        // Writing a body makes this a POST.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            // Form values are sent as given, not URL-encoded. Callers encode where it matters:
            // photo() encodes its Base64, whose '+' would otherwise be read as a space.
            o.write((form + "&uid=" + uid + "&user_token=" + StubServer.str(server.user(uid), "user_token")).getBytes(StandardCharsets.UTF_8));
        }
        // The reply must be a JSON object. An HTTP error status makes getInputStream throw
        // instead.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** uid publishes a post (form: content=..&channelid=..); returns its postid. */
    String publish(String uid, String form) throws Exception {
        call(uid, ApiConf.FORUM_PUBLISH, form);
        // Relies on the server appending each new post at the end of "posts".
        return StubServer.str(server.list("posts").get(server.list("posts").size() - 1).getAsJsonObject(), "postid");
    }

    /** A 40x30 JPEG. */
    static byte[] jpeg() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // TYPE_INT_RGB has no alpha channel, which JPEG cannot store; a new image is all black.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", b);
        return b.toByteArray();
    }

    /** uid uploads a photo; returns its photoid. */
    String photo(String uid) throws Exception {
        String img = URLEncoder.encode(Base64.getEncoder().encodeToString(jpeg()), "UTF-8");
        return StubServer.str(call(uid, ApiConf.FORUM_IMG_UPLOAD, "path=x&img=" + img), "photoid");
    }

    /** The row view at an adapter position, or null while it is not laid out. */
    static View row(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    /** Whether a TextView under root shows text. */
    static boolean shows(View root, String text) {
        // Matches the whole text only, searching the tree depth-first.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The class name of the activity started last. */
    static String nextName(Activity a) {
        // Peeking leaves the intent queued, so a later getNextStartedActivity still returns it.
        Intent i = shadowOf(a).peekNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The text of a view inside the row at position, or null. */
    static String text(RecyclerView rv, int position, int id) {
        View v = row(rv, position);
        // id must name a TextView inside that row.
        return v == null ? null : ((TextView) v.findViewById(id)).getText().toString();
    }
}
