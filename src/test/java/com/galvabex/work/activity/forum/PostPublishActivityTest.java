/*
 * Drives the post-publishing screen under Robolectric against the StubServer held by
 * ForumTestSupport. Each test opens the screen and fills it through the helpers. It then polls the
 * server's stored posts and photos, or the shown toasts, until they match. Photos go in through
 * pick, which fakes a gallery round trip, and each one is uploaded before publish is tapped. The
 * failed-upload test swaps in a failing upload route and re-registers the forum routes when it is
 * done.
 */
package com.galvabex.work.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.activity.IndexActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.server.ForumApi;
import com.galvabex.work.server.StubServer;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostPublishActivityTest extends ForumTestSupport {

    /**
     * Controller and activity of the screen under test, both set by open. pick and the lifecycle
     * steps in later tests work on this same pair, so open must run first.
     */
    private ActivityController<PostPublishActivity> c;
    private PostPublishActivity p;

    private void open(Intent i) {
        // setup takes the activity through create, start and resume, so its views exist when this
        // returns.
        c = Robolectric.buildActivity(PostPublishActivity.class, i).setup();
        p = c.get();
    }

    private void open() {
        open(new Intent(RuntimeEnvironment.getApplication(), PostPublishActivity.class));
    }

    /** Taps the add-photo tile and picks a new photo in the gallery. */
    private void pick() throws Exception {
        // Creates a real MediaStore row and writes JPEG bytes to the file path that row reports,
        // so the screen can open the picked image from the returned content URI.
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = p.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        try (Cursor q = p.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            q.moveToFirst();
            File f = new File(q.getString(0));
            // The folders of the reported DATA path may not exist yet, so they are made before
            // writing.
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), jpeg());
        }
        ViewGroup grid = p.findViewById(R.id.image_list);
        // The add tile is the grid's last child: with no photos it is child 0, and after nine
        // photos it is child 9.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent gallery = shadowOf(p).getNextStartedActivityForResult().intent;
        // Pausing before the result is delivered and resuming afterwards mirrors an activity
        // coming back from the gallery.
        c.pause();
        shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        c.resume();
    }

    private void publish(String content) {
        ((EditText) p.findViewById(R.id.content)).setText(content);
        p.findViewById(R.id.publish).performClick();
    }

    private boolean toasts(int text, int count) {
        // Checking the total count as well as the text tells a new toast apart from an older one
        // with the same message. The count runs for the whole test, so the second refusal expects
        // 2.
        return p.getString(text).equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == count;
    }

    @Test
    public void publishAPostWithPhotos() throws Exception {
        String me = signedIn();
        // Another user's post goes in first, which is why the new post is read at index 1 of the
        // server list.
        publish(user(), "content=别人的帖子");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.new_post).performClick();
        // The screen is opened from the intent IndexActivity started, so the test follows the same
        // path as a tap on the new-post button.
        open(shadowOf(index).peekNextStartedActivity());
        pick();
        await(() -> server.map("photos").size() == 1);
        publish("第一次发帖");
        await(() -> toasts(R.string.post_success, 1));
        JsonObject post = server.list("posts").get(1).getAsJsonObject();
        assertEquals("第一次发帖", StubServer.str(post, "content"));
        assertEquals(1, post.getAsJsonArray("photoList").size());
        assertEquals(830, server.user(me).get("nowgold").getAsInt());
        ViewPager vp = index.findViewById(R.id.viewPager_fourm);
        // The list of the first forum page. The new post is expected at its row 1 and is polled
        // for, since the list fills after the server answers.
        RecyclerView good = ((ForumAdapter) vp.getAdapter()).getItem(0).getView().findViewById(R.id.rv_post_list);
        await(() -> "第一次发帖".equals(text(good, 1, R.id.content)));
    }

    @Test
    public void pickALocationForThePost() throws Exception {
        signedIn();
        open();
        TextView label = p.findViewById(R.id.location_text);
        // The label is filled from a location lookup before any tap, so it is awaited.
        await(() -> "上海市•黄浦区".equals(label.getText().toString()));
        p.findViewById(R.id.location).performClick();
        PostLocationActivity l = Robolectric.buildActivity(PostLocationActivity.class, shadowOf(p).peekNextStartedActivity()).setup().get();
        RecyclerView rv = l.findViewById(R.id.location_list);
        await(() -> "上海市".equals(text(rv, 1, R.id.location)));
        // Row 0 is the no-location choice, so the first place is row 1.
        assertEquals(l.getString(R.string.no_location), text(rv, 0, R.id.location));
        row(rv, 1).performClick();
        // Choosing a row finishes the location screen at once, and the chosen city then reaches
        // the label.
        assertTrue(l.isFinishing());
        await(() -> "上海市".equals(label.getText().toString()));
        publish("定位测试");
        await(() -> server.list("posts").size() == 1);
        JsonObject post = server.list("posts").get(0).getAsJsonObject();
        assertEquals("上海市", StubServer.str(post, "address"));
        assertEquals("121.47,31.23", StubServer.str(post, "pos"));
    }

    @Test
    public void emptyOrTooLongPostIsRefused() throws Exception {
        signedIn();
        open();
        publish(" ");
        await(() -> toasts(R.string.post_content_empty, 1));
        // Builds 201 copies of one character by replacing the NUL characters of a fresh char
        // array. The count is 2 because the empty refusal already showed one toast.
        publish(new String(new char[201]).replace('\0', '长'));
        await(() -> toasts(R.string.post_content_too_long, 2));
        // Neither refused attempt reaches the server.
        assertEquals(0, server.list("posts").size());
    }

    @Test
    public void aFailedPhotoUploadGivesUpTheWaitingPublish() throws Exception {
        signedIn();
        open();
        // From here every upload fails. The finally block re-registers the forum routes even when
        // an assertion throws.
        server.route(ApiConf.FORUM_IMG_UPLOAD, r -> StubServer.fail("upload failed"));
        try {
            synchronized (server) { // the upload is answered once publish waits for it
                pick();
                publish("等图片");
                // The progress dialog shows while publish waits on the unanswered upload.
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
            }
            await(() -> toasts(R.string.upload_img_fail, 1));
        } finally {
            ForumApi.register(server);
        }
        // The waiting dialog has closed once the failure toast is out.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPickedPictureTheGalleryCannotFindIsLeftOut() throws Exception {
        signedIn();
        open();
        ViewGroup grid = p.findViewById(R.id.image_list);
        grid.getChildAt(0).performClick();
        Intent gallery = shadowOf(p).getNextStartedActivityForResult().intent;
        c.pause();
        shadowOf(p).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999)));
        c.resume();
        // Only the add tile is left in the grid.
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void noMoreThanNinePhotos() throws Exception {
        signedIn();
        open();
        for (int i = 0; i < 9; i++) pick();
        await(() -> server.map("photos").size() == 9);
        while (shadowOf(p).getNextStartedActivity() != null) continue;
        ViewGroup grid = p.findViewById(R.id.image_list);
        // After nine photos, child 9 is the add tile. Tapping it must show the limit toast and
        // start no gallery.
        grid.getChildAt(9).performClick();
        assertEquals(p.getString(R.string.post_img_num), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivity());
    }
}
