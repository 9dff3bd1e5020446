/*
 * Shows the list of tomorrow's jobs for the city id kept in the "job" preferences, built the same
 * way as the today tab on BaseSwipeFragment. The view, adapters and request arguments are set up
 * once, while mFragmentView is still null, and init runs on every onCreateView. initRecyclerView
 * matches the shared mJobList to a fresh JSON page by position and key, and addRecyclerView
 * appends a page. Each change is paired with a notify call on mRecyclerAdapter.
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
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.Job;
import com.galvabex.work.model.JobListRet;
import com.galvabex.work.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class TabJobTomorrowFragment extends BaseSwipeFragment{
    // template
    private View mFragmentView;
    private MyRecyclerViewAdapter mRecyclerAdapter;
    // data
    private List<Job> mJobList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only for the first view; later calls reuse the cached view along with the
        // city id read at that time.
        if(mFragmentView == null){
            mFragmentView = inflater.inflate(R.layout.fragment_tomorrow_job, null);
            MySwipeRefreshLayout myRefreshLayout= (MySwipeRefreshLayout)  mFragmentView.findViewById(R.id.swiperefresh);
            myRefreshLayout.setEmptyStr(getString(R.string.tomorrow_job_empty));

            MyRecyclerView myRecyclerView= (MyRecyclerView)  mFragmentView.findViewById(R.id.rv_joblist);
            myRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            JobAdapter jobAdapter = new JobAdapter(getActivity(), mJobList);
            mRecyclerAdapter = new MyRecyclerViewAdapter(getActivity(), jobAdapter);
            myRecyclerView.setAdapter(mRecyclerAdapter);

            super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
            super.setUrlApi(ApiConf.JOB_LIST);
            SharePreferenceUtil sp = SharePreferenceUtil.getInstance(getContext(),"job");
            String cityid = sp.getCityid();
            super.setUrlArg("cityid="+cityid+"&type=tomorrow");
        }
        super.init();
        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view is removed from its previous parent so onCreateView can hand back the
        // same instance.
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
            // Items at the same index are replaced only when their keys differ, so unchanged rows
            // are not rebound; extra new items are appended at their index.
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
        // Surplus old rows are removed from the end downward, which keeps each notified index
        // valid; a new size of 0 clears the whole list.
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
        // New items begin at the old size, so one range insert covers all of them.
        int positionStart = mJobList.size();
        int itemCount = jobListRet.getJobList().size();
        for(int i=0; i<itemCount; i++){
            mJobList.add(jobListRet.getJobList().get(i));
        }
        mRecyclerAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }
}
