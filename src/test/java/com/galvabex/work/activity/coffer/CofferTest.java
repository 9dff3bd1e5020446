/*
 * Robolectric tests of the gold features, driving real screens against the stub server. The coffer
 * helper hosts the coffer fragment in a bare FragmentActivity kept in host, and tap and open check
 * which screen a click starts and then build it. The text helper flattens a view tree into
 * pipe-separated strings, and shows polls it until the expected text appears. The win and sign
 * helpers write prizes and sign-in streaks straight into the server's data. Each test then checks
 * balances, rankings, lottery draws, red packets, tasks, records and sign-in rewards, both on
 * screen and in the server's data.
 */
package com.galvabex.work.activity.coffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;
import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.activity.job.JobTodayActivity;
import com.galvabex.work.activity.login.LoginActivity;
import com.galvabex.work.activity.user.UserInfoActivity;
import com.galvabex.work.server.StubServer;
import com.galvabex.work.util.SharePreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CofferTest extends AppTestSupport {

    /**
     * Each coffer call sets this, and helpers read it as the activity whose started intents are
     * checked; a second coffer call replaces the earlier host.
     */
    private FragmentActivity host;

    /** The coffer tab, attached in a plain FragmentActivity; with a uid whose gold the server changed since login,
     *  once the index reply shows that gold. */
    private View coffer(String uid) throws Exception {
        // A bare FragmentActivity hosts the fragment on its own, without the home screen's tabs.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CofferFragment()).commitNow();
        // The root view reaches the whole window from a view known to be inside the fragment.
        View v = host.findViewById(R.id.layout_coffer_lottery).getRootView();
        // With a uid, this passes only once the shown accumulated gold equals the server's value.
        // Because that value changed after login, a match proves the index reply was applied. A
        // null uid skips the wait entirely.
        assertTrue(uid == null || shows(v.findViewById(R.id.tv_accgold), server.user(uid).get("accgold") + "|"));
        return v;
    }

    /** Taps the control and checks the screen it starts. */
    private static Intent tap(Activity from, View v, Class<?> c) throws Exception {
        // Earlier starts are cleared, so the wait below sees only what this click starts.
        shadowOf(from).clearNextStartedActivities();
        v.performClick();
        // peek leaves the intent queued, so the next line can take it and check it.
        assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000));
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Taps the control and returns the screen it opens, created and shown. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> c) throws Exception {
        // The new screen gets the tapped intent, so it receives the same extras its caller set.
        return Robolectric.buildActivity(c, tap(from, from.findViewById(id), c)).setup().get();
    }

    private static String text(View v) {
        // Each TextView contributes its text and a pipe, so an assertion like "900|" matches a
        // whole field and not the start of "9000".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        // Children are visited in order, so the string follows layout order; leaves that are not
        // TextViews add nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static boolean shows(View v, String s) throws Exception {
        // This polls because most text changes only after a server reply.
        return waitFor(() -> text(v).contains(s), 10000);
    }

    private static boolean shows(Activity a, String s) throws Exception { return shows(a.getWindow().getDecorView(), s); }

    /**
     * Only the most recent toast is compared, so a toast shown later hides an earlier match.
     */
    private static boolean toast(String s) throws Exception { return waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()), 10000); }

    /** A 50元 phone-credit prize won by uid days ago. */
    private JsonObject win(String uid, int days) {
        JsonObject p = new JsonObject();
        // nextId gives each prize its own id.
        p.addProperty("prizeid", server.nextId("prize"));
        p.addProperty("uid", uid);
        p.addProperty("prizeIntro", "50元话费");
        p.addProperty("status", "0");
        // LocalDate prints as ten characters, yyyy-MM-dd, and that date replaces the first ten
        // characters of the server's current timestamp. The rest of the timestamp is kept, so a
        // prize won 1 day ago reads as yesterday at the current time.
        p.addProperty("ctime", LocalDate.now().minusDays(days) + StubServer.now().substring(10));
        server.list("wonPrizes").add(p);
        return p;
    }

    private void sign(String uid, int num, int daysAgo) {
        JsonObject o = new JsonObject();
        o.addProperty("num", num);
        o.addProperty("date", LocalDate.now().minusDays(daysAgo).toString());
        // The entry is stored under the uid. A second call for the same uid replaces it, because
        // JsonObject.add overwrites the key. In signInRules, num 6 dated yesterday makes today's
        // sign-in the 7th day.
        server.map("signs").add(uid, o);
    }

    /**
     * This is the spendable balance, which changes with draws, sign-ins and red packets.
     */
    private int gold(String uid) { return server.user(uid).get("nowgold").getAsInt(); }

    /** Draws today's red packet from the coffer tab and returns the result page it opens. */
    private Intent drawRedPacket(View v) throws Exception {
        v.findViewById(R.id.layout_red_packet).performClick();
        // The red packet first opens a dialog; only clicking its envelope draws the packet, and
        // the draw starts RedPacketActivity.
        return tap(host, ShadowDialog.getLatestDialog().findViewById(R.id.red_envelope), RedPacketActivity.class);
    }

    @Test
    public void seeMyCoffer() throws Exception {
        String other = registerUser("13911110000", "pass123");
        // The other user gets 500 more gold than a new user, so this user ranks above the
        // signed-in one.
        server.payGold(other, 500, "test");
        win(other, 0);
        String uid = signedIn();
        server.payGold(uid, 100, "test");
        View v = coffer(uid);
        // A new user's 800 gold plus the 100 paid here gives 900, and the other user's 1300 puts
        // this user second.
        assertEquals("900|", text(v.findViewById(R.id.tv_accgold)));
        assertEquals("2|", text(v.findViewById(R.id.tv_rank)));
        assertEquals("今日红包未领取|", text(v.findViewById(R.id.tv_today_redpacket)));
        // Advancing the looper 1.5 s lets the ticker's timer run, so it shows the other user's
        // prize.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("恭喜 " + other + " 抽中了 50元话费|", text(v.findViewById(R.id.sliding_textview)));
        // The later wait watches this same list object, so the fragment must add the new prize to
        // it rather than replace it.
        List<?> ticker = ReflectionHelpers.getField(v.findViewById(R.id.sliding_textview), "showTexts");
        int prizes = ticker.size();
        win(uid, 0);
        Fragment tab = host.getSupportFragmentManager().getFragments().get(0);
        // Detaching and reattaching the fragment mimics leaving the tab and coming back, which
        // must reload the prize ticker.
        host.getSupportFragmentManager().beginTransaction().detach(tab).commitNow(); // another tab, then back
        host.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertTrue(waitFor(() -> ticker.toString().contains(" " + uid + " "), 10000));
        // Exactly one entry is added, so the prizes already listed are not duplicated on reload.
        assertEquals(prizes + 1, ticker.size());
        // what each task's sender does (LIKE, COMMENT, ... replies with taskret)
        SharePreferenceUtil.getInstance(host, "user").earnGold(5);
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("TASK_COMPLETE"));
        // The balance is reread on TASK_COMPLETE: 900 plus the 5 earned gives 905.
        assertTrue(shows(v.findViewById(R.id.tv_nowgold), "905|"));
    }

    @Test
    public void loggedOutCofferLeadsToLogin() throws Exception {
        View v = coffer(null);
        assertEquals(View.VISIBLE, v.findViewById(R.id.login_reg).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.layout_about_me).getVisibility());
        tap(host, v.findViewById(R.id.login_reg), LoginActivity.class);
        // Even the lottery entry sends a logged-out user to login.
        tap(host, v.findViewById(R.id.layout_coffer_lottery), LoginActivity.class);
    }

    @Test
    public void readCofferRules() throws Exception {
        signedIn();
        // The user is signed in, but a null uid skips the gold wait, because the server's gold did
        // not change after login.
        coffer(null);
        assertTrue(shows(open(host, R.id.tv_coffer_detail, CofferIntroActivity.class), "金币可通过签到"));
    }

    @Test
    public void seeGoldRanking() throws Exception {
        String other = registerUser("13911110000", "pass123");
        server.payGold(other, 500, "test");
        signedIn();
        coffer(null);
        CofferRankActivity a = open(host, R.id.layout_coffer_rank, CofferRankActivity.class);
        // The other user's 800 plus 500 gives 1300, listed first with its uid; this user's 800
        // follows.
        assertTrue(shows(a, other + "|1300个|"));
        assertTrue(shows(a, "800个|"));
        View row = ((RecyclerView) a.findViewById(R.id.rank_list)).getChildAt(0);
        // Row 0 is the top-ranked user, so tapping its icon must open that user's profile.
        assertEquals(other, tap(a, row.findViewById(R.id.icon), ProfileActivity.class).getStringExtra("uid"));
    }

    @Test
    public void drawTheLottery() throws Exception {
        String uid = signedIn();
        // 800 plus 1200 gives 2000 gold.
        server.payGold(uid, 1200, "test");
        JsonArray prizes = server.db.getAsJsonArray("prizes");
        while (prizes.size() > 1) prizes.remove(1);
        View v = coffer(uid);
        assertEquals("2000|", text(v.findViewById(R.id.tv_nowgold)));
        LotteryActivity a = open(host, R.id.layout_coffer_lottery, LotteryActivity.class);
        // 2000 gold allows two draws, so one draw costs 1000; notEnoughGoldToDraw's 800 allows
        // none.
        assertTrue(shows(a, "剩余抽奖次数：2|额外抽奖次数：0|"));
        a.findViewById(R.id.bt_lottery).performClick();
        assertTrue(shows(a, "剩余抽奖次数：1|"));
        // The server has already charged 1000 by the time the count drops.
        assertEquals(1000, gold(uid));
        assertTrue(shows(v.findViewById(R.id.tv_nowgold), "1000|"));
        // Advancing three seconds of looper time lets the delayed result dialog appear.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("50元话费|", text(d.findViewById(R.id.message)));
        tap(a, d.findViewById(R.id.ensure), PrizeActivity.class);
    }

    @Test
    public void notEnoughGoldToDraw() throws Exception {
        String uid = signedIn();
        LotteryActivity a = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        assertTrue(shows(a, "剩余抽奖次数：0|"));
        a.findViewById(R.id.bt_lottery).performClick();
        // With 800 gold the draw is refused, and the next line checks that no gold was deducted.
        assertTrue(toast("金币不足"));
        assertEquals(800, gold(uid));
    }

    @Test
    public void seeMyPrizes() throws Exception {
        win(signedIn(), 1);
        LotteryActivity a = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        PrizeActivity p = open(a, R.id.bt_my_prize, PrizeActivity.class);
        // The prize's date, one day back, and its description appear as adjacent fields.
        assertTrue(shows(p, LocalDate.now().minusDays(1) + "|50元话费|"));
    }

    @Test
    public void readPrizeRules() throws Exception {
        signedIn();
        PrizeActivity p = Robolectric.buildActivity(PrizeActivity.class).setup().get();
        assertTrue(shows(open(p, R.id.bt_prize_intro, PrizeIntroActivity.class), "话费奖品填写手机号后发放"));
    }

    @Test
    public void claimAPrize() throws Exception {
        JsonObject prize = win(signedIn(), 0);
        PrizeActivity p = Robolectric.buildActivity(PrizeActivity.class).setup().get();
        assertTrue(shows(p, "50元话费"));
        PrizeReceiveActivity r = open(p, R.id.layout_prize, PrizeReceiveActivity.class);
        ((EditText) r.findViewById(R.id.et_phone)).setText("13812345678");
        r.findViewById(R.id.bt_receiver).performClick();
        // The button disables only after the server reply, so its state marks that the claim
        // finished.
        assertTrue(waitFor(() -> !r.findViewById(R.id.bt_receiver).isEnabled(), 10000));
        assertEquals("已领取|", text(r.findViewById(R.id.bt_receiver)));
        // The server's own prize record changes to status 1, not just the screen.
        assertEquals("1", StubServer.str(prize, "status"));
        // The lambda both re-taps the row and checks it, repeating until the list has reloaded
        // from the server and passes status 1 along.
        assertTrue(waitFor(() -> {
            p.findViewById(R.id.layout_prize).performClick();
            return "1".equals(shadowOf(p).getNextStartedActivity().getStringExtra("status"));
        }, 10000));
    }

    @Test
    public void claimRules() throws Exception {
        String uid = signedIn();
        // Yesterday's prize is already claimed, while today's is open.
        win(uid, 1).addProperty("status", "1");
        JsonObject prize = win(uid, 0);
        PrizeActivity p = Robolectric.buildActivity(PrizeActivity.class).setup().get();
        assertTrue(shows(p, LocalDate.now().minusDays(1).toString()));
        // findViewById returns row 0, today's unclaimed prize; row 1 below is yesterday's claimed
        // one, so the list runs newest first.
        PrizeReceiveActivity r = open(p, R.id.layout_prize, PrizeReceiveActivity.class);
        r.findViewById(R.id.bt_receiver).performClick();
        // An empty phone number is rejected with a toast before any request is sent.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) r.findViewById(R.id.et_phone)).setText("2381234567");
        r.findViewById(R.id.bt_receiver).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt changed the server record.
        assertEquals("0", StubServer.str(prize, "status"));
        View claimed = ((ViewGroup) ((RecyclerView) p.findViewById(R.id.rv_prize_list)).getChildAt(1)).findViewById(R.id.layout_prize);
        PrizeReceiveActivity r2 = Robolectric.buildActivity(PrizeReceiveActivity.class, tap(p, claimed, PrizeReceiveActivity.class)).setup().get();
        // Opening an already claimed prize shows the claim button disabled from the start.
        assertFalse(r2.findViewById(R.id.bt_receiver).isEnabled());
        assertEquals("已领取|", text(r2.findViewById(R.id.bt_receiver)));
    }

    @Test
    public void drawTodaysRedPacket() throws Exception {
        String uid = signedIn();
        server.payGold(uid, 100, "test");
        View v = coffer(uid);
        drawRedPacket(v);
        int gold = gold(uid);
        // Only a lower bound is checked: more than the 900 held before the draw proves gold was
        // added.
        assertTrue(gold > 900);
        assertEquals(gold + "|", text(v.findViewById(R.id.tv_nowgold)));
        assertEquals("今日红包已领取|", text(v.findViewById(R.id.tv_today_redpacket)));
        // A second tap after drawing must go straight to the result page without opening another
        // envelope dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(host, v.findViewById(R.id.layout_red_packet), RedPacketActivity.class);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void secondRedPacketSameDay() throws Exception {
        String uid = signedIn();
        server.payGold(uid, 100, "test");
        drawRedPacket(coffer(uid));
        int gold = gold(uid);
        // A second coffer tab is opened and its envelope clicked again on the same day.
        coffer(null).findViewById(R.id.layout_red_packet).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.red_envelope).performClick();
        assertTrue(toast("今天的红包已经领过了"));
        // The refused draw leaves the server balance unchanged.
        assertEquals(gold, gold(uid));
    }

    @Test
    public void seeRedPacketResult() throws Exception {
        String uid = signedIn();
        server.payGold(uid, 100, "test");
        RedPacketActivity a = Robolectric.buildActivity(RedPacketActivity.class, drawRedPacket(coffer(uid))).setup().get();
        // The shown amount is the gain over the 900 held before the draw.
        assertTrue(shows(a.findViewById(R.id.tv_coffer_num), (gold(uid) - 900) + "|"));
        tap(a, a.findViewById(R.id.layout_earn_gold), TaskActivity.class);
        tap(a, a.findViewById(R.id.layout_cost_gold), LotteryActivity.class);
        tap(a, a.findViewById(R.id.tv_coffer_detail), RecordActivity.class);
        tap(a, a.findViewById(R.id.user_icon), UserInfoActivity.class);
    }

    @Test
    public void doGoldTasks() throws Exception {
        String uid = signedIn();
        // Two completions recorded on the server before the screen opens produce the 2/5 progress
        // checked below.
        server.payTask(new JsonObject(), uid, 1108);
        server.payTask(new JsonObject(), uid, 1108);
        coffer(null);
        TaskActivity a = open(host, R.id.layout_coffer_task, TaskActivity.class);
        assertTrue(shows(a, "给帖子点赞|5|"));
        assertTrue(shows(a, "已完成2/5|"));
        assertTrue(shows(a, "无上限|"));
        server.payTask(new JsonObject(), uid, 1108);
        // The third completion appears only after TASK_COMPLETE makes the list reload.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("TASK_COMPLETE"));
        assertTrue(shows(a, "已完成3/5|"));
        View row = ((RecyclerView) a.findViewById(R.id.task_list)).getChildAt(0);
        // Clicking a row expands its intro and its jump link.
        row.performClick();
        assertTrue(shows(row, "每天投递一个职位，可得50金币。|去投递|"));
        // Row 0's link leads to today's jobs.
        tap(a, row.findViewById(R.id.jump), JobTodayActivity.class);
    }

    @Test
    public void aTaskRowReusedForAnotherTaskShowsThatTask() throws Exception {
        // Giving task 2 a jump label makes its link visible, so the test can check what that link
        // does after the row is rebound.
        server.db.getAsJsonArray("tasks").get(2).getAsJsonObject().addProperty("jump", "去邀请");
        signedIn();
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.task_list);
        // All five task rows must be laid out before holders are looked up by position.
        assertTrue(waitFor(() -> list.getChildCount() == 5, 10000));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        row.itemView.performClick(); // 投递职位 opened, its link leads to today's jobs
        list.getAdapter().bindViewHolder(row, 2); // the row scrolled off and came back as 邀请好友
        // Rebinding to another task must collapse the intro that was expanded for the previous
        // task.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.layout_task_intro).getVisibility());
        row.itemView.performClick();
        assertTrue(shows(row.itemView, "好友填写你的手机号注册，每邀请一人得100金币。|去邀请|"));
        shadowOf(a).clearNextStartedActivities();
        row.itemView.findViewById(R.id.jump).performClick();
        // The rebound row's link must not still start today's jobs from its earlier binding.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void seeMyGoldRecord() throws Exception {
        String uid = signedIn();
        // The -1000 lottery entry is written directly on the server, without a real draw.
        server.payGold(uid, -1000, "幸运抽奖");
        coffer(null);
        RecordActivity a = open(host, R.id.layout_coffer_detail, RecordActivity.class);
        assertTrue(shows(a, LocalDate.now() + "|幸运抽奖|-1000|"));
        // The +800 record is the grant a new user starts with.
        assertTrue(shows(a, "+800|"));
    }

    @Test
    public void signInForMyStreak() throws Exception {
        String uid = signedIn();
        coffer(null);
        SignActivity a = open(host, R.id.layout_sign_obtain_fee, SignActivity.class);
        assertTrue(shows(a, "已连续签到1天"));
        // One sign-in adds 10 gold to the 800 a new user starts with.
        assertEquals(810, gold(uid));
    }

    @Test
    public void signInRules() throws Exception {
        String uid = signedIn();
        // Six days ending yesterday make today's sign-in the 7th, which grants an extra lottery
        // chance.
        sign(uid, 6, 1);
        SignActivity a = Robolectric.buildActivity(SignActivity.class).setup().get();
        assertTrue(shows(a, "已连续签到7天"));
        assertTrue(toast("恭喜获得1次抽奖机会"));
        assertEquals("已领取|", text(a.findViewById(R.id.tv_obtain_state_seven)));
        // The reward toast must not repeat when the screen is reopened the same day.
        int toasts = ShadowToast.shownToastCount();
        assertTrue(shows(Robolectric.buildActivity(SignActivity.class).setup().get(), "已连续签到7天"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Only the single sign-in's 10 gold was added; reopening paid nothing more.
        assertEquals(810, gold(uid));
        // This replaces the streak with one that ended two days ago, so the missed day resets
        // today's count to 1.
        sign(uid, 6, 2);
        assertTrue(shows(Robolectric.buildActivity(SignActivity.class).setup().get(), "已连续签到1天"));
    }

    @Test
    public void seeWeeklyLuckyStars() throws Exception {
        String other = registerUser("13911110000", "pass123");
        // The prize from eight days ago falls outside the week and must not appear; the one from
        // two days ago must.
        win(other, 8).addProperty("prizeIntro", "10元话费");
        win(other, 2);
        coffer(null);
        PrizeRankActivity a = open(host, R.id.layout_week_lucky_chart, PrizeRankActivity.class);
        assertTrue(shows(a, other + "|50元话费|"));
        assertFalse(text(a.getWindow().getDecorView()).contains("10元话费"));
    }

    @Test
    public void seeSignInMasters() throws Exception {
        String other = registerUser("13911110000", "pass123");
        sign(other, 3, 0);
        // The other user's streak is 3 and this user's is 5, so the signed-in user ranks first and
        // the other user lands in row 1.
        sign(signedIn(), 5, 1);
        coffer(null);
        SignRankActivity a = open(host, R.id.layout_sign_masters, SignRankActivity.class);
        assertTrue(shows(a, "|5|"));
        View row = ((RecyclerView) a.findViewById(R.id.sign_rank_list)).getChildAt(1);
        assertTrue(text(row).contains(other + "|3|"));
        // Tapping a ranking row opens that row's user's profile.
        assertEquals(other, tap(a, row, ProfileActivity.class).getStringExtra("uid"));
    }
}
