/*
 * Lists the daily point tasks. BaseSwipeActivity loads the configured API with its refresh and
 * load-more flags both off, and the response lands in initRecyclerView, which reconciles the list
 * it shares with TaskAdapter. A local "TASK_COMPLETE" broadcast is registered in onCreate and
 * unregistered in onDestroy, and whenever it arrives the receiver calls init to reload the list.
 */
package com.galvabex.work.activity.coffer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.CofferTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分任务
 */
public class TaskActivity extends BaseSwipeActivity {
    private TaskAdapter mAdapter;
    private List<CofferTask> mDailyTaskList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coffer_task);

        // mReceiver is set by a field initializer, so it already exists here even though it is
        // declared lower in the class.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TASK_COMPLETE");
        broadcastManager.registerReceiver(mReceiver, intentFilter);

        MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);
        MyRecyclerView myRecyclerView = (MyRecyclerView) findViewById(R.id.task_list);
        mAdapter = new TaskAdapter(mDailyTaskList, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        myRecyclerView.setLayoutManager(layoutManager);
        myRecyclerView.setAdapter(mAdapter);

        setRefreshAndMore(myRefreshLayout, myRecyclerView);
        setUrlApi(ApiConf.COFFER_TASK);
        setRefreshFlag(false);
        setLoadMoreFlag(false);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Pairs with the registration in onCreate; without it the receiver would keep a reference
        // to this finished activity and still call init on it.
        broadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void initRecyclerView(String jsonData){
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            JSONArray dailyTaskListJson = jsonObj.getJSONArray("dailyTaskList");
            // Every task is parsed into a temporary list first, so a JSON error partway through is
            // caught before mDailyTaskList or the adapter is touched.
            List<CofferTask> tempList = new ArrayList<>();
            for(int i=0; i<dailyTaskListJson.length(); i++){
                CofferTask cofferTask = new CofferTask();
                cofferTask.parse((JSONObject) dailyTaskListJson.get(i));
                tempList.add(cofferTask);
            }

            // The same position-by-key reconcile is used here: a different key replaces the row, a
            // matching key keeps the old object, and indices past the end append.
            for(int i=0; i<tempList.size(); i++){
                CofferTask newTask = tempList.get(i);
                if(i < mDailyTaskList.size()){
                    CofferTask oldTask = mDailyTaskList.get(i);
                    if(!oldTask.getKey().equals(newTask.getKey())){
                        mDailyTaskList.set(i, newTask);
                        mAdapter.notifyItemChanged(i);
                    }
                }else{
                    mDailyTaskList.add(i, newTask);
                    mAdapter.notifyItemInserted(i);
                }
            }

            // Surplus rows are removed from the end backwards so indices stay valid; with 6 old
            // rows and 4 new ones, index 5 goes first, then index 4.
            int oldSize = mDailyTaskList.size();
            int newSize = tempList.size();
            if(oldSize > newSize){
                for (int i=oldSize-1; i>=newSize; i--){
                    mDailyTaskList.remove(i);
                    mAdapter.notifyItemRemoved(i);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 通过广播刷新列表
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        // Only "TASK_COMPLETE" is registered, so that is the only action that reaches this switch.
        switch(intent.getAction()){
            case "TASK_COMPLETE":
                init();
                break;
        }
        }
    };
}
