/*
 * Covers the invite screens reached from the index's tab 3: the hub, the QR card, the invite link
 * and the invitee lists. fromInvite builds the hub, taps one row and returns the screen that row
 * starts. invited registers users through an inviter's link to build first- and second-level
 * chains. The QR test decodes the shown bitmap with ZXing and compares its text with the invite
 * link.
 */
package com.galvabex.work.activity.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;
import com.galvabex.work.activity.IndexActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.conf.MConf;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteTest extends AppTestSupport {

    /** Opens the invite hub and taps one of its rows; returns the screen that opens. */
    private Activity fromInvite(int row) throws Exception {
        Activity hub = Robolectric.buildActivity(InviteActivity.class).setup().get();
        hub.findViewById(row).performClick();
        return next(hub);
    }

    private boolean shows(Activity a, String text) throws InterruptedException {
        // Polls the whole window for the text for up to 10 seconds.
        return waitFor(() -> hasText(a.getWindow().getDecorView(), text), 10000);
    }

    /** Registers a user through an invite link of the inviter (REG with inviteruid); returns the uid. */
    private String invited(String mobile, String inviter) throws Exception {
        post(ApiConf.REG_CODE, "mobile=" + mobile);
        // The code comes from the server for that mobile number, so registration passes.
        // inviteruid links the new user to the inviter.
        post(ApiConf.REG, "mobile=" + mobile + "&pass=pass123&code=" + server.codeFor(mobile) + "&inviteruid=" + inviter);
        return server.userByMobile(mobile).get("uid").getAsString();
    }

    @Test
    public void openInviteHub() throws Exception {
        signedIn();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Index 3 selects the tab holding the invite entry. Its row only appears after that tab
        // has loaded, so it is waited for.
        index.selectTabHost(3);
        assertTrue(waitFor(() -> index.findViewById(R.id.layout_invite) != null, 10000));
        index.findViewById(R.id.layout_invite).performClick();
        Activity hub = next(index);
        assertTrue(hub instanceof InviteActivity);
        hub.findViewById(R.id.layout_qrcode).performClick();
        assertTrue(next(hub) instanceof QrcodeActivity);
    }

    @Test
    public void showInviteQrCard() throws Exception {
        String uid = signedIn();
        ImageView qr = (ImageView) fromInvite(R.id.layout_qrcode).findViewById(R.id.qrcode);
        // ImageLoader hands replies over 100 ms later (main looper time), so the clock is moved on
        assertTrue(waitFor(() -> {
            // Each poll moves the main looper clock on by 100 ms so that delayed deliveries run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return qr.getDrawable() instanceof BitmapDrawable;
        }, 10000));
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Reads the bitmap as ARGB ints, row by row with a stride equal to the width, which is the
        // form RGBLuminanceSource takes.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        // The decoded text must be the invite registration address with my uid as inviteruid.
        assertEquals(MConf.REG_INVITE + "?inviteruid=" + uid, text);
    }

    @Test
    public void copyInviteLink() throws Exception {
        String uid = signedIn();
        Activity a = fromInvite(R.id.layout_url);
        a.findViewById(R.id.copy).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is copied as a URI clip item, not as plain text, and a toast confirms the copy.
        assertEquals(MConf.REG_INVITE + "?inviteruid=" + uid, clip.getPrimaryClip().getItemAt(0).getUri().toString());
        assertEquals(a.getString(R.string.primary_clip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareInviteLink() throws Exception {
        signedIn();
        Activity a = fromInvite(R.id.layout_url);
        a.findViewById(R.id.share).performClick();
        // The share sheet is a PopupWindow, not a dialog, so it is read from the application
        // shadow.
        PopupWindow p = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        p.getContentView().findViewById(R.id.share_weixin).performClick();
        assertEquals(a.getString(R.string.weixin_not_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seeWhomIInvited() throws Exception {
        String uid = signedIn(), b = invited("13800000071", uid);
        invited("13800000072", b);
        Activity a = fromInvite(R.id.layout_invitee);
        assertTrue(shows(a, "一级邀请：1人"));
        assertTrue(shows(a, "二级邀请：1人"));
        assertTrue(shows(a, b));
    }

    @Test
    public void seeSecondLevelInvitees() throws Exception {
        String uid = signedIn(), b = invited("13800000071", uid), c = invited("13800000072", b);
        Activity a = fromInvite(R.id.layout_invitee);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.rv_inviteelist);
        assertTrue(waitFor(() -> list.getChildCount() > 1, 10000));
        // b is my only invitee, yet the list needs more than one child and b's row is child 1, so
        // child 0 is not an invitee row.
        list.getChildAt(1).performClick();
        Activity second = next(a);
        assertNotNull(second);
        // The second screen names b in its title and lists c.
        assertTrue(shows(second, b + "的邀请"));
        assertTrue(shows(second, c));
    }
}
