/*
 * Main job-list screen: a searchable, filterable list of Job entries loaded from the JOB_LIST API
 * through the BaseSwipeActivity refresh methods. onCreate wires the header buttons, requests the
 * district list for the saved city, builds the list and sets up the JobSelectorView filter bar.
 * District data comes back asynchronously through MyHandler and is passed to the selector. Picking
 * a filter replaces the URL arguments and calls init() again. Reply JSON is reconciled into
 * mJobList, which JobAdapter reads by reference, and each change is reported to the wrapping
 * mRecyclerAdapter.
 */
package com.galvabex.work.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.JobSelectorView;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.custom.TouchLayout;
import com.galvabex.work.model.Job;
import com.galvabex.work.model.JobListRet;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class JobActivity extends BaseSwipeActivity {

    /**
     * This is the same list object that JobAdapter holds, so every change below is paired with a
     * notify on mRecyclerAdapter.
     */
    private List<Job> mJobList = new ArrayList<Job>();
    private MyRecyclerViewAdapter mRecyclerAdapter;
    private JobSelectorView mJobSelect;
    /**
     * Built with the activity on the main thread, so its messages are handled on that thread.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_job_list);

        initHead();
        // The district request goes out before initJobSelect sets mJobSelect. This works because
        // the reply goes through mHandler on the main thread, which handles it only after onCreate
        // returns.
        initDistList();
        initJobList();
        initJobSelect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mJobSelect.initData();
        mJobSelect.wipePopup();
    }

    private void initHead() {
        TextView mapIcon = (TextView) findViewById(R.id.tv_map);
        mapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JobActivity.this, JobNearbyActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout searchBox = (LinearLayout) findViewById(R.id.searchbox);
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JobActivity.this, JobSearchActivity.class);
                startActivity(intent);
                // Because this activity finishes here, backing out of the search screen does not
                // return to this list.
                finish();
            }
        });
    }

    private void initDistList() {
        String cityid = SharePreferenceUtil.getInstance(this, "job").getCityid();
        // The query part is "cityid=" followed by the cityid saved in the "job" preferences, for
        // example "cityid=12".
        String url = ApiConf.api(ApiConf.DISTRICT_LIST, "cityid=" + cityid);

        // the district list arrives in MyHandler with what == 3
        ActivityApiRequest.getInstance(this).addGetRequestQueue(url, 3, mHandler);
    }

    private void initJobList() {
        MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) this.findViewById(R.id.swiperefresh);
        myRefreshLayout.setEmptyStr(getString(R.string.job_list_empty));

        MyRecyclerView myRecyclerView = (MyRecyclerView) this.findViewById(R.id.rv_joblist);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        JobAdapter jobAdapter = new JobAdapter(this, mJobList);
        mRecyclerAdapter = new MyRecyclerViewAdapter(this, jobAdapter);
        myRecyclerView.setAdapter(mRecyclerAdapter);

        super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
        super.setUrlApi(ApiConf.JOB_LIST);

        String arg;
        Intent intent = getIntent();
        // An "arg" extra from the caller replaces the default filter completely. Without it, the
        // list is filtered only by the saved city.
        if (intent.hasExtra("arg")) {
            arg = intent.getStringExtra("arg");
        } else {
            String cityid = SharePreferenceUtil.getInstance(this, "job").getCityid();
            arg = "cityid=" + cityid;
        }

        super.setUrlArg(arg);

        init();
    }

    private void initJobSelect() {
        mJobSelect = (JobSelectorView) findViewById(R.id.job_select);
        mJobSelect.setOnSelectListener(new JobSelectorView.OnSelectListener() {
            @Override
            public void onSelect(String args) {
                // Each selection replaces the whole argument string set in initJobList and then
                // calls init() again.
                setUrlArg(args);
                init();
            }
        });
        mJobSelect.setOnPopupShowListener(new JobSelectorView.OnPopupShowListener() {
            @Override
            public void onPopupShow() {
                // While a popup is open, the mask is shown and the list container is set to
                // intercept touches.
                findViewById(R.id.mask).setVisibility(View.VISIBLE);
                ((TouchLayout)findViewById(R.id.joblist_container)).setIsIntercept(true);
            }
        });
        mJobSelect.setOnPopupDismissListener(new JobSelectorView.OnPopupDismissListener() {
            @Override
            public void onPopupDismiss() {
                // Undoes onPopupShow: hides the mask, turns interception off and removes any touch
                // listener on the container.
                findViewById(R.id.mask).setVisibility(View.GONE);
                TouchLayout touchLayout = (TouchLayout) findViewById(R.id.joblist_container);
                touchLayout.setIsIntercept(false);
                touchLayout.setOnTouchListener(null);
            }
        });
    }

    @Override
    public void initRecyclerView(String jsonData) {
        Gson gson = new Gson();
        JobListRet jobListRet = gson.fromJson(jsonData, JobListRet.class);
        List<Job> newJobList = jobListRet.getJobList();

        // Positional reconcile: a differing key replaces the slot, extra new items are appended,
        // and an equal key keeps the old Job. Example: old [j1,j2,j3] and new [j1,j4,j3,j5] change
        // index 1 and insert index 3, and nothing is removed.
        for (int i = 0; i < newJobList.size(); i++) {
            Job newJob = newJobList.get(i);
            if (i < mJobList.size()) {
                Job oldJob = mJobList.get(i);
                if (!oldJob.getKey().equals(newJob.getKey())) {
                    mJobList.set(i, newJob);
                    mRecyclerAdapter.notifyItemChanged(i);
                }
            } else {
                mJobList.add(i, newJob);
                mRecyclerAdapter.notifyItemInserted(i);
            }
        }

        // delete extra data
        int oldSize = mJobList.size();
        int newSize = newJobList.size();
        if (oldSize > newSize) {
            // Walks down from the last index so each removal leaves the lower indices valid. An
            // old size of 5 and a new size of 3 remove index 4, then index 3.
            for (int i = oldSize - 1; i >= newSize; i--) {
                mJobList.remove(i);
                mRecyclerAdapter.notifyItemRemoved(i);
            }
        }
    }

    @Override
    public void addRecyclerView(String jsonData) {
        Gson gson = new Gson();
        JobListRet jobListRet = gson.fromJson(jsonData, JobListRet.class);

        // Taken before the append, so the inserted range starts right after the existing rows.
        int positionStart = mJobList.size();
        int itemCount = jobListRet.getJobList().size();
        for (int i = 0; i < itemCount; i++) {
            mJobList.add(jobListRet.getJobList().get(i));
        }

        mRecyclerAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Static, so it holds no implicit reference to JobActivity. The WeakReference lets a finished
     * activity be collected while a request is still pending.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<JobActivity> mActivity;

        public MyHandler(JobActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null referent means the activity is gone, and the message is dropped.
            if (mActivity.get() != null) {
                switch (msg.what) {
                    // what == 3 is the district-list reply requested in initDistList, and msg.obj
                    // is cast to its response string.
                    case 3:
                        mActivity.get().mJobSelect.setDistList((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
