/*
 * Checks MyJobActivity's two lists, collected jobs and applications. onJob opens JobDetailActivity
 * for a job id and waits until the enroll count text ends with "人投递". It then taps the collect or
 * enroll control and waits until the named server list ("collects" or "deliveries") grows.
 * MyJobActivity is built after that, and its RecyclerViews are read row by row.
 */
package com.galvabex.work.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galvabex.work.AppTestSupport;
import com.galvabex.work.R;
import com.galvabex.work.activity.job.JobDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyJobActivityTest extends AppTestSupport {

    /** Taps a control of a job's detail once it has loaded (collect or apply), and waits for the reply. */
    private void onJob(String jobid, int control, String list) throws Exception {
        // Only the "jobid" extra is set on the intent used to build the detail screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class).putExtra("jobid", jobid);
        Activity a = Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> ((TextView) a.findViewById(R.id.tv_fragment_job_detail_enrollnum)).getText().toString().endsWith("人投递"), 10000));
        // The size is taken before the tap and compared only by count, so any new entry in that
        // list ends the wait.
        int before = server.list(list).size();
        a.findViewById(control).performClick();
        assertTrue(waitFor(() -> server.list(list).size() > before, 10000));
    }

    private static String text(RecyclerView list, int row, int id) {
        // row is an index among laid-out child views, not an adapter position.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void seeMyCollectedJobs() throws Exception {
        signedIn();
        // Job "3" is collected first, then job "1". The list must show 富达电子 in row 0 and 精工科技 in
        // row 1, and row 1 must open job "3".
        onJob("3", R.id.layout_collect, "collects");
        onJob("1", R.id.layout_collect, "collects");
        Activity my = Robolectric.buildActivity(MyJobActivity.class).setup().get();
        RecyclerView list = (RecyclerView) my.findViewById(R.id.rv_collectlist);
        assertTrue(waitFor(() -> list.getChildCount() == 2, 10000));
        assertEquals("富达电子", text(list, 0, R.id.item_job_company));
        assertEquals("精工科技", text(list, 1, R.id.item_job_company));
        list.getChildAt(1).performClick();
        assertEquals("3", shadowOf(my).getNextStartedActivity().getStringExtra("jobid"));
    }

    @Test
    public void removeJobFromMyCollection() throws Exception {
        signedIn();
        onJob("1", R.id.layout_collect, "collects");
        Activity my = Robolectric.buildActivity(MyJobActivity.class).setup().get();
        RecyclerView list = (RecyclerView) my.findViewById(R.id.rv_collectlist);
        assertTrue(waitFor(() -> list.getChildCount() == 1, 10000));
        list.getChildAt(0).findViewById(R.id.layout_uncollect).performClick();
        // The removal only goes through after the dialog's positive button is tapped. The wait
        // uses the adapter's item count, and the server's collects list must end up empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 0, 10000));
        assertEquals(0, server.list("collects").size());
    }

    @Test
    public void seeMyApplications() throws Exception {
        // This test uses its own account, with name 李四 and gender "2" set on the server before
        // login, rather than signedIn.
        String uid = registerUser("13911113333", "pass123");
        server.user(uid).addProperty("name", "李四");
        server.user(uid).addProperty("gender", "2");
        logIn("13911113333", "pass123");
        onJob("5", R.id.bt_enroll, "deliveries");
        Activity my = Robolectric.buildActivity(MyJobActivity.class).setup().get();
        ((ViewPager) my.findViewById(R.id.viewpager_my_job)).setCurrentItem(1);
        // rv_deliverylist may not exist until page 1 of the ViewPager is created, so the wait
        // checks for null before counting rows.
        assertTrue(waitFor(() -> my.findViewById(R.id.rv_deliverylist) != null
                && ((RecyclerView) my.findViewById(R.id.rv_deliverylist)).getChildCount() == 1, 10000));
        RecyclerView list = (RecyclerView) my.findViewById(R.id.rv_deliverylist);
        assertEquals("恒信物流", text(list, 0, R.id.item_job_company));
        // Only the "投递时间：20" prefix of the delivery time text is checked.
        assertTrue(text(list, 0, R.id.item_job_delivery_time).startsWith("投递时间：20"));
    }
}
