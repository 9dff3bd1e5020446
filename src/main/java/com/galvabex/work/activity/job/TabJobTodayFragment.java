/*
 * Shows a swipe-refreshable list of today's jobs for the city id kept in the "job" preferences. It
 * builds on BaseSwipeFragment. The view and adapters are created once and given to the base class
 * along with the API and query string. The two overrides take JSON: initRecyclerView brings the
 * shared mJobList in line with a fresh page, and addRecyclerView appends one. The adapters read
 * mJobList directly, so each change to it is paired with a matching notify call.
 */
package com.galvabex.work.activity.job;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeFragment;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.HintDialog;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.Job;
import com.galvabex.work.model.JobListRet;
import com.galvabex.work.util.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TabJobTodayFragment extends BaseSwipeFragment{

    // template
    private View mFragmentView;
    private MyRecyclerViewAdapter mRecyclerAdapter;
    // data
    private List<Job> mJobList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached for the life of the fragment, so this setup and the city id
        // lookup run only the first time; later calls reuse the same view and query arguments.
        if(mFragmentView == null){
            mFragmentView = inflater.inflate(R.layout.fragment_today_job, null);

            final MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) mFragmentView.findViewById(R.id.swiperefresh);
            myRefreshLayout.setEmptyStr(this.getString(R.string.today_job_empty));

            final MyRecyclerView myRecyclerView = (MyRecyclerView) mFragmentView.findViewById(R.id.rv_joblist);
            myRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
            JobAdapter jobAdapter = new JobAdapter(this.getActivity(), mJobList);
            mRecyclerAdapter = new MyRecyclerViewAdapter(this.getActivity(), jobAdapter);

            myRecyclerView.setAdapter(mRecyclerAdapter);

            super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
            super.setUrlApi(ApiConf.JOB_LIST);
            SharePreferenceUtil sp = SharePreferenceUtil.getInstance(getContext(),"job");
            String cityid = sp.getCityid();
            super.setUrlArg("cityid="+cityid+"&type=today");
        }
        super.init();
        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view is detached from its old parent so the next onCreateView can return it
        // again, since a view cannot be added to a second container while it still has a parent.
        if (mFragmentView != null) {
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
        }
    }

    /********************   override method  *******************/

    @Override
    public void initRecyclerView(String jsonData){
        Gson gson = new Gson();
        JobListRet jobListRet = gson.fromJson(jsonData, JobListRet.class);
        // 新增数据
        List<Job> newJobList = jobListRet.getJobList();
        //1. update
        for(int i=0; i<newJobList.size(); i++){
            Job newJob = newJobList.get(i);
            // Positions that exist in both lists are compared by key, and a row is replaced only
            // when the keys differ; positions past the old size are appended. Example: old keys
            // [A,B] and new keys [A,C,D] give a change at 1 and an insert at 2.
            if(i<mJobList.size()){
                Job oldJob = mJobList.get(i);
                // 有差异更换数据
                if(!oldJob.getKey().equals(newJob.getKey())){
                    mJobList.set(i, newJob);
                    mRecyclerAdapter.notifyItemChanged(i);
                }
            }else{
                mJobList.add(i, newJob);
                mRecyclerAdapter.notifyItemInserted(i);
            }
        }
        //2. delete
        int oldSize = mJobList.size();
        int newSize = newJobList.size();
        // The surplus tail is removed from the last index downward, so each notified index is
        // still the current end of the list. Example: old size 4 and new size 2 remove index 3,
        // then 2.
        if(oldSize > newSize){
            for (int i=oldSize-1; i>=newSize; i--){
                mJobList.remove(i);
                mRecyclerAdapter.notifyItemRemoved(i);
            }
        }
    }

    @Override
    public void addRecyclerView(String jsonData){
        Gson gson = new Gson();
        JobListRet jobListRet = gson.fromJson(jsonData, JobListRet.class);
        // New items start where the current list ends. For example, 10 existing items and 5 new
        // ones give a single range insert covering positions 10 to 14.
        int positionStart = mJobList.size();
        int itemCount = jobListRet.getJobList().size();
        for(int i=0; i<itemCount; i++){
            mJobList.add(jobListRet.getJobList().get(i));
        }
        mRecyclerAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    private void timeOutDialog(){
        // 时间判断
        Date now = new Date();
        SimpleDateFormat simpleFormat = new SimpleDateFormat("HH", Locale.getDefault());
        String hour = simpleFormat.format(now);
        // HH is the 24-hour hour, 00 to 23. At 15:30 it gives 15, which is at least 14, so the
        // dialog shows; at 09:00 it parses to 9 and nothing is shown.
        if(Integer.parseInt(hour) >= 14){
            String message = this.getString(R.string.time_out_today_job);
            final String sure = this.getString(R.string.known);
            final HintDialog dialog = new HintDialog(this.getActivity(), message, sure);
            dialog.setOnPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
