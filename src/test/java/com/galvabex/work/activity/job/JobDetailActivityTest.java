/*
 * Checks the job detail screen against the StubServer of AppTestSupport: its job and company tabs,
 * collecting, applying, the company map, sharing and the company photo pagers. openJob builds the
 * screen for a job id and waits for the applicant-count text, which marks the detail as loaded.
 * records counts one user's entries in a server list. Two tests hold the server's monitor while
 * building the screen, so taps and tab switches happen before the detail arrives. One test counts
 * live pager threads to confirm they stop when the screen closes.
 */
package com.galvabex.work.activity.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;
import com.galvabex.work.activity.user.ResumeInfoActivity;
import com.galvabex.work.custom.SharePopup;
import com.galvabex.work.util.SharePreferenceUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class JobDetailActivityTest extends AppTestSupport {

    /** Opens a job's detail as a job row does and waits until it has loaded. */
    static JobDetailActivity openJob(String jobid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class).putExtra("jobid", jobid);
        // The company name extra is added the way a job row passes it. The tests that build the
        // screen themselves leave it out.
        JobDetailActivity a = Robolectric.buildActivity(JobDetailActivity.class, intent.putExtra("companyname", "公司")).setup().get();
        // The count text only ends with its applicant suffix once the detail response has been
        // applied.
        assertTrue(waitFor(() -> text(a, R.id.tv_fragment_job_detail_enrollnum).endsWith("人投递"), 10000));
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A signed-in user whose resume holds a name and a gender. */
    private String userWithResume() throws Exception {
        String uid = registerUser("13911112222", "pass123");
        server.user(uid).addProperty("name", "张三");
        server.user(uid).addProperty("gender", "1");
        logIn("13911112222", "pass123");
        return uid;
    }

    private int records(String list, String uid) {
        // Counts the entries of the named server list whose uid field equals uid. An empty list
        // gives 0, and every entry needs a uid field.
        int n = 0;
        for (int i = 0; i < server.list(list).size(); i++) {
            if (server.list(list).get(i).getAsJsonObject().get("uid").getAsString().equals(uid)) n++;
        }
        return n;
    }

    @Test
    public void viewJobAndCompanyDetail() throws Exception {
        JobDetailActivity a = openJob("3");
        assertEquals("技工", text(a, R.id.tv_fragment_job_detail_jobcatename));
        assertEquals("6000-7500元/月", text(a, R.id.tv_fragment_job_detail_salary));
        assertEquals("工作地址：工业园区星湖街218号", text(a, R.id.tv_fragment_job_detail_address));
        assertEquals("计件，月综合6000-7500元。", text(a, R.id.tv_fragment_job_detail_paydesc));
        ((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        assertTrue(waitFor(() -> a.findViewById(R.id.tv_fragment_company_detail_name) != null, 10000));
        assertEquals("苏州园区精工科技有限公司", text(a, R.id.tv_fragment_company_detail_name));
        assertEquals("机械加工", text(a, R.id.tv_fragment_company_detail_industry));
        assertEquals("500-1000人", text(a, R.id.tv_fragment_company_detail_scale));
        ViewGroup jobs = (ViewGroup) a.findViewById(R.id.rv_fragment_company_detail_joblist);
        assertEquals(2, jobs.getChildCount());
        jobs.getChildAt(1).performClick();
        // The company's second listed job opens job 4.
        assertEquals("4", shadowOf(a).getNextStartedActivity().getStringExtra("jobid"));
    }

    @Test
    public void collectAndUncollectJob() throws Exception {
        String uid = signedIn();
        JobDetailActivity a = openJob("1");
        a.findViewById(R.id.layout_collect).performClick();
        // The label flips at the tap, before the server records the collect.
        assertEquals("已收藏", text(a, R.id.tv_collect));
        assertTrue(waitFor(() -> records("collects", uid) == 1, 10000));
        a.findViewById(R.id.layout_collect).performClick();
        assertEquals("收藏", text(a, R.id.tv_collect));
        assertTrue(waitFor(() -> records("collects", uid) == 0, 10000));
    }

    @Test
    public void applyForJob() throws Exception {
        String uid = userWithResume();
        int gold = server.user(uid).get("nowgold").getAsInt();
        JobDetailActivity a = openJob("1");
        a.findViewById(R.id.bt_enroll).performClick();
        // The button reads as applied and is disabled right away.
        assertEquals("已投递", text(a, R.id.bt_enroll));
        assertFalse(a.findViewById(R.id.bt_enroll).isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the agent's mobile number.
        assertEquals("13800009002", ((TextView) dialog.findViewById(R.id.tv_mobile_agent)).getText().toString());
        // The reward shows up in the stored user preferences once the server answers, and the
        // label then reads +50.
        assertTrue(waitFor(() -> SharePreferenceUtil.getInstance(a, "user").getNowgold() == gold + 50, 10000));
        assertEquals("+50金币", ((TextView) a.findViewById(R.id.tv_num_gold)).getText().toString());
        assertEquals(1, records("deliveries", uid));
        // Applying leaves one delivery record and one job notice counted under 9002.
        assertEquals(1, server.counter("9002", "jobnotice"));
    }

    @Test
    public void applyWithoutNameOrGenderShowsHint() throws Exception {
        String uid = signedIn();
        JobDetailActivity a = openJob("1");
        a.findViewById(R.id.bt_enroll).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        // Without a name and gender in the resume, the apply tap shows this hint instead of
        // applying.
        assertEquals("投递前请先完善简历（姓名和性别）", ((TextView) hint.findViewById(R.id.message)).getText().toString());
        hint.findViewById(R.id.ensure).performClick();
        // Confirming opens the resume editor. The button keeps its apply label and nothing is
        // delivered.
        assertEquals(ResumeInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("一键投递", text(a, R.id.bt_enroll));
        assertEquals(0, records("deliveries", uid));
    }

    @Test
    public void seeCompanyMap() throws Exception {
        JobDetailActivity a = openJob("3");
        a.findViewById(R.id.tv_fragment_job_detail_map).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Job 3's company id is passed on to the map screen.
        assertEquals("2", intent.getStringExtra("companyid"));
        CompanyMapActivity map = Robolectric.buildActivity(CompanyMapActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> text(map, R.id.title).equals("苏州园区精工科技有限公司"), 10000));
        assertEquals("公司地址：工业园区星湖街218号", text(map, R.id.address));
        // The map holds one child view once the company has loaded.
        assertEquals(1, ((MapView) map.findViewById(R.id.bmapView)).getChildCount());
    }

    @Test
    public void shareJob() throws Exception {
        JobDetailActivity a = openJob("3");
        a.findViewById(R.id.tv_share).performClick();
        // SharePopup is a PopupWindow, so it is read from the application shadow.
        SharePopup popup = (SharePopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(R.id.share_qq) != null);
    }

    @Test
    public void tapsBeforeTheDetailArrivesDoNothing() throws Exception {
        String uid = userWithResume();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class).putExtra("jobid", "1");
        JobDetailActivity a;
        synchronized (server) { // the server answers once the taps are done
            a = Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
            // Share, collect, apply and agent are all tapped while the detail is still pending.
            for (int id : new int[] {R.id.tv_share, R.id.layout_collect, R.id.bt_enroll, R.id.bt_agent}) {
                a.findViewById(id).performClick();
            }
        }
        assertTrue(waitFor(() -> text(a, R.id.tv_fragment_job_detail_enrollnum).endsWith("人投递"), 10000));
        // None of the early taps took effect once the detail loads: the collect label is unchanged
        // and there are no collect or delivery records.
        assertEquals("收藏", text(a, R.id.tv_collect));
        assertEquals(0, records("collects", uid) + records("deliveries", uid));
        // Drains every started intent and checks that none opens DialogueActivity.
        for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent().getClassName().endsWith("DialogueActivity"));
        }
    }

    @Test
    public void tabsSwitchedBeforeTheDetailArrivesFillWhenItDoes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class).putExtra("jobid", "3");
        JobDetailActivity a;
        FragmentTabHost tabs;
        synchronized (server) { // the server answers once both tabs have been shown
            a = Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
            tabs = (FragmentTabHost) a.findViewById(android.R.id.tabhost);
            for (int tab : new int[] {1, 0}) {
                tabs.setCurrentTab(tab);
                // Running the pending transactions makes each tab's fragment exist before the
                // detail arrives, so both must be filled in later.
                a.getSupportFragmentManager().executePendingTransactions();
            }
        }
        assertTrue(waitFor(() -> text(a, R.id.tv_fragment_job_detail_enrollnum).endsWith("人投递"), 10000));
        tabs.setCurrentTab(1);
        assertTrue(waitFor(() -> a.findViewById(R.id.tv_fragment_company_detail_name) != null, 10000));
        assertEquals("苏州园区精工科技有限公司", text(a, R.id.tv_fragment_company_detail_name));
    }

    @Test
    public void companyPhotosTurnUntilTheScreenCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class).putExtra("jobid", "7");
        ActivityController<JobDetailActivity> c = Robolectric.buildActivity(JobDetailActivity.class, intent).setup();
        JobDetailActivity a = c.get();
        assertTrue(waitFor(() -> text(a, R.id.tv_fragment_job_detail_enrollnum).endsWith("人投递"), 10000));
        ((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        assertTrue(waitFor(() -> a.findViewById(R.id.tv_fragment_company_detail_name) != null, 10000));
        // Job 7's company has two photos.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewPager_pic)).getAdapter().getCount());
        // Two threads run an auto-scroll loop while the screen is open.
        assertEquals(2, pagerThreads());
        // Destroying the screen must end both threads within 2 seconds.
        c.pause().stop().destroy();
        assertTrue(waitFor(() -> pagerThreads() == 0, 2000));
    }

    /** Live threads running a photo pager's auto-scroll loop of the job detail tabs. */
    private static int pagerThreads() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            // A thread counts once if any of its frames belongs to an anonymous class of
            // TabJobDetailFragment or TabCompanyDetailFragment.
            n += Arrays.stream(stack).anyMatch(e -> e.getClassName().matches(".*\\.Tab(Job|Company)DetailFragment\\$\\d+")) ? 1 : 0;
        }
        return n;
    }
}
