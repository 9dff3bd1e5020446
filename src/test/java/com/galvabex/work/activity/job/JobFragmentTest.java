/*
 * Drives JobFragment, the Job tab, inside a bare FragmentActivity under Robolectric and checks
 * what it lists and which screens it opens. Each test first runs openJobTab or repeats its steps:
 * MainActivity runs until the "job" preferences hold a city id, then the fragment is attached and
 * the test waits for four category rows. Rows are read by walking the view tree for item_job_cate
 * text views, so assertions compare ordered category lists. The helpers tap views found by their
 * text, pick items from the latest popup window, and build the activity named by the next started
 * intent. Waits go through waitFor with a 10000 ms limit, and each one sits inside assertTrue, so
 * a wait that never comes true fails the test.
 */
package com.galvabex.work.activity.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;
import com.galvabex.work.activity.MainActivity;
import com.galvabex.work.activity.notice.DialogueActivity;
import com.galvabex.work.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The h1600dp qualifier makes the screen 1600dp tall. categories and tapNav see only rows that
 * exist as child views, so a shorter screen could leave rows out of what they find.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class JobFragmentTest extends AppTestSupport {

    /**
     * Set by openJobTab, or directly by the last test. tapSelector and tapNav read it, so they may
     * only run after it is set.
     */
    private FragmentActivity host;

    /** Starts the app (MainActivity keeps INDEX_MAIN's city and welfare tags), then shows the Job tab. */
    private void openJobTab() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // JobFragment is created only after this wait, which ends as soon as getCityid() on the
        // "job" preferences returns a non-empty string.
        assertTrue(waitFor(() -> !SharePreferenceUtil.getInstance(main, "job").getCityid().isEmpty(), 10000));
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found in host as soon
        // as this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new JobFragment()).commitNow();
        // Four rows means the first list load is on screen, and every expected list in the tests
        // below starts from these four rows.
        assertTrue(waitFor(() -> categories(host).size() == 4, 10000));
    }

    /** The job categories of the rows shown, top to bottom. */
    private static List<String> categories(Activity a) {
        // The order is that of a depth-first walk from the decor view, so rows of every list in
        // the window count, not just one RecyclerView.
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), R.id.item_job_cate, out);
        return out;
    }

    /**
     * Pre-order walk: a view whose id matches is added before its children are visited, and
     * children are visited in index order. A matching view must be a TextView, or the cast throws.
     */
    private static void collect(View v, int id, List<String> out) {
        if (v.getId() == id) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /** The view showing that text under root (its row when the text itself takes no taps), or null. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            // When the text view takes no clicks, its parent is returned instead, and the parent's
            // clickability is not checked.
            return root.isClickable() ? root : (View) root.getParent();
        }
        // Children are searched in index order and the first hit wins, so when two views show the
        // same text the earlier one in the tree is returned.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    private static void tapWhenShown(View root, String text) throws Exception {
        // The search runs again after the wait, and the view found by that second search is the
        // one tapped. A timed-out wait fails the assert before any click.
        assertTrue(waitFor(() -> withText(root, text) != null, 10000));
        withText(root, text).performClick();
    }

    private void tapSelector(int id, String item) {
        // The click must open a popup, because the item is looked up in the content view of the
        // latest popup window the application shadow has recorded.
        host.findViewById(id).performClick();
        withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item).performClick();
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the oldest pending intent from the shadow's queue. The same
        // intent is then used to build the activity, so its extras reach the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void tapNav(int position) {
        GridView nav = (GridView) host.findViewById(R.id.gv_fragment_job);
        // The child view, position and id all come from position. getChildAt counts only laid-out
        // children, so the item must be on screen.
        nav.performItemClick(nav.getChildAt(position), position, position);
    }

    @Test
    public void browseJobHomeList() throws Exception {
        openJobTab();
        assertEquals(Arrays.asList("仓管", "技工", "质检", "普工"), categories(host));
        // Child 0 of rv_joblist is the top row, 精工科技 in 工业园区. Tapping it must start
        // JobDetailActivity with jobid "4"; only the intent is checked, and no activity is built.
        View row = ((ViewGroup) host.findViewById(R.id.rv_joblist)).getChildAt(0);
        assertEquals("精工科技", ((TextView) row.findViewById(R.id.item_job_company)).getText().toString());
        assertEquals("工业园区", ((TextView) row.findViewById(R.id.dist)).getText().toString());
        row.performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("jobid"));
    }

    @Test
    public void switchCity() throws Exception {
        openJobTab();
        host.findViewById(R.id.city_selecter).performClick();
        JobCityActivity cities = next(host, JobCityActivity.class);
        // After 上海 is picked, JobCityActivity finishes itself, and host's list must become exactly
        // 司机, 分拣 with 上海 as the city label.
        tapWhenShown(cities.findViewById(R.id.city_list), "上海");
        assertTrue(cities.isFinishing());
        assertTrue(waitFor(() -> categories(host).equals(Arrays.asList("司机", "分拣")), 10000));
        assertEquals("上海", ((TextView) host.findViewById(R.id.current_city)).getText().toString());
    }

    @Test
    public void filterJobsByDistrictAndWelfare() throws Exception {
        openJobTab();
        // District 工业园区 narrows the four rows to 仓管, 技工. Welfare 五险一金 then narrows them further to
        // 技工 alone, so the second filter is applied on top of the first rather than replacing it.
        tapSelector(R.id.dist, "工业园区");
        assertTrue(waitFor(() -> categories(host).equals(Arrays.asList("仓管", "技工")), 10000));
        // The dist selector's child 0 is its label, whose colour must turn green once a district
        // is picked.
        TextView dist = (TextView) ((ViewGroup) host.findViewById(R.id.dist)).getChildAt(0);
        assertEquals(host.getColor(R.color.green), dist.getCurrentTextColor()); // the filter shows as on
        tapSelector(R.id.welfare, "五险一金");
        assertTrue(waitFor(() -> categories(host).equals(Arrays.asList("技工")), 10000));
    }

    @Test
    public void sortJobsByPayThenByDistance() throws Exception {
        openJobTab();
        // Sorting by salary must give 技工, 质检, 仓管, 普工 from the same four rows.
        host.findViewById(R.id.salary).performClick();
        assertTrue(waitFor(() -> categories(host).equals(Arrays.asList("技工", "质检", "仓管", "普工")), 10000));
        host.findViewById(R.id.distance).performClick(); // the stored position is at 富达电子 (质检, 普工)
        assertTrue(waitFor(() -> categories(host).equals(Arrays.asList("质检", "普工", "仓管", "技工")), 10000));
    }

    @Test
    public void browseFullJobList() throws Exception {
        openJobTab();
        // job_more must open JobActivity, which loads the same four categories in the same order
        // as the tab.
        host.findViewById(R.id.job_more).performClick();
        JobActivity list = next(host, JobActivity.class);
        assertTrue(waitFor(() -> categories(list).equals(Arrays.asList("仓管", "技工", "质检", "普工")), 10000));
    }

    @Test
    public void searchJobsWithSuggestion() throws Exception {
        openJobTab();
        host.findViewById(R.id.item_seacher_seacher).performClick();
        JobSearchActivity search = next(host, JobSearchActivity.class);
        // Tapping the 普工 suggestion finishes JobSearchActivity and starts JobActivity, whose
        // results are two rows, both 普工.
        tapWhenShown(search.findViewById(R.id.search_suggest), "普工");
        assertTrue(search.isFinishing());
        JobActivity found = next(search, JobActivity.class);
        assertTrue(waitFor(() -> categories(found).equals(Arrays.asList("普工", "普工")), 10000));
    }

    @Test
    public void searchWithNoKeywordOrOneMatchingNothing() throws Exception {
        openJobTab();
        host.findViewById(R.id.item_seacher_seacher).performClick();
        JobSearchActivity search = next(host, JobSearchActivity.class);
        // With an empty keyword the search button only toasts, and the test carries on with the
        // same search activity.
        search.findViewById(R.id.search).performClick();
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_keyword)).setText("厨师");
        search.findViewById(R.id.search).performClick();
        JobActivity found = next(search, JobActivity.class);
        // The lookup repeats on each check, since list_empty is only expected to appear once the
        // empty reply for 厨师 has arrived.
        assertTrue(waitFor(() -> found.findViewById(R.id.list_empty) != null, 10000));
        assertEquals("暂无职位", ((TextView) found.findViewById(R.id.list_empty)).getText().toString());
    }

    @Test
    public void seeTodaysAndTomorrowsJobs() throws Exception {
        openJobTab();
        // Nav item 0 opens JobTodayActivity. Its first tab must list 技工, 普工, and tab 1 must list
        // 仓管, 质检.
        tapNav(0);
        JobTodayActivity days = next(host, JobTodayActivity.class);
        assertTrue(waitFor(() -> categories(days).equals(Arrays.asList("技工", "普工")), 10000));
        ((FragmentTabHost) days.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        assertTrue(waitFor(() -> categories(days).equals(Arrays.asList("仓管", "质检")), 10000));
    }

    @Test
    public void seeNearbyCompaniesOnMap() throws Exception {
        openJobTab();
        // Nav item 1 opens JobNearbyActivity. Tapping map child 1 must show the name and address
        // views for 精工科技 inside mapView.
        tapNav(1);
        JobNearbyActivity map = next(host, JobNearbyActivity.class);
        MapView mapView = (MapView) map.findViewById(R.id.bmapView);
        assertTrue(waitFor(() -> mapView.getChildCount() == 2, 10000)); // 富达电子 and 精工科技, 上海 is too far
        mapView.getChildAt(1).performClick();
        assertEquals("精工科技", ((TextView) mapView.findViewById(R.id.name)).getText().toString());
        assertEquals("公司地址：工业园区星湖街218号", ((TextView) mapView.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void browseAgentsAndCustomerService() throws Exception {
        // signedIn runs before the tab is opened. Nav item 3 then opens AgentActivity with two
        // rows: the first has intro 客服 and the second is named 经纪人小王.
        signedIn();
        openJobTab();
        tapNav(3);
        AgentActivity agents = next(host, AgentActivity.class);
        RecyclerView list = (RecyclerView) agents.findViewById(R.id.agent_list);
        assertTrue(waitFor(() -> list.getChildCount() == 2, 10000));
        assertEquals("客服", ((TextView) list.getChildAt(0).findViewById(R.id.intro)).getText().toString());
        assertEquals("经纪人小王", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        // Tapping the second row must start DialogueActivity with uid "9002".
        list.getChildAt(1).performClick();
        Intent chat = shadowOf(agents).getNextStartedActivity();
        assertEquals(DialogueActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("9002", chat.getStringExtra("uid"));
    }

    @Test
    public void sortWhileTheListLoadsAndLeaveBeforeItArrives() throws Exception {
        // These steps repeat openJobTab by hand so the ActivityController can be kept, which lets
        // the host be destroyed later.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> !SharePreferenceUtil.getInstance(main, "job").getCityid().isEmpty(), 10000));
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = c.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new JobFragment()).commitNow();
        host.findViewById(R.id.salary).performClick(); // the first load is still on its way
        assertTrue(waitFor(() -> categories(host).size() == 4, 10000));
        // Once four rows show, no loading view may remain in host.
        assertEquals(null, host.findViewById(R.id.loading));
        host.findViewById(R.id.salary).performClick();
        c.pause().stop().destroy(); // the reply comes to a fragment that has left its activity
        // The condition is never true, so this only lets 1000 ms pass for the pending reply to
        // arrive. The result is ignored, and the test passes if nothing throws in that time.
        waitFor(() -> false, 1000);
    }
}
