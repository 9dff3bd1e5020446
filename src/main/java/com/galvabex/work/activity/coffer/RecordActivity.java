/*
 * Shows the coffer record history as a list of day groups drawn by RecordAdapter inside
 * MyRecyclerViewAdapter, with refresh and more-loading handed to BaseSwipeActivity against
 * COFFER_RECORD. Parsed JSON batches go into mCofferRecordDateList, the same list object the inner
 * adapter reads.
 */
package com.galvabex.work.activity.coffer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.CofferRecordDate;
import com.galvabex.work.model.CofferRecordRet;

import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends BaseSwipeActivity {
  private List<CofferRecordDate> mCofferRecordDateList = new ArrayList<>();

  private MyRecyclerViewAdapter mRecyclerAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_record_detail);

    MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);
    myRefreshLayout.setEmptyStr(getString(R.string.coffer_record_empty));
    MyRecyclerView myRecyclerView = (MyRecyclerView) findViewById(R.id.rv_coffer_record_list);

    myRecyclerView.setHasFixedSize(true);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
    myRecyclerView.setLayoutManager(layoutManager);
    // The wrapping adapter is the one attached and notified, and RecordAdapter sees changes only
    // because it shares mCofferRecordDateList.
    mRecyclerAdapter = new MyRecyclerViewAdapter(this, new RecordAdapter(this, mCofferRecordDateList));
    myRecyclerView.setAdapter(mRecyclerAdapter);

    // The views, API and number are handed to the base class before init() is called.
    super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
    super.setUrlApi(ApiConf.COFFER_RECORD);
    super.setNum(20);
    init();
  }

  @Override
  public void initRecyclerView(String jsonData) {
    // Clearing first makes this replace the list, while addRecyclerView alone appends.
    mCofferRecordDateList.clear();
    addRecyclerView(jsonData);
  }

  @Override
  public void addRecyclerView(String jsonData) {
    Gson gson = new Gson();
    // Each recordList entry is one day's group, and entries are added in response order before a
    // single notifyDataSetChanged.
    CofferRecordRet cofferRecord = gson.fromJson(jsonData, CofferRecordRet.class);
    for (int i = 0; i < cofferRecord.getRecordList().size(); i++) {
      mCofferRecordDateList.add(cofferRecord.getRecordList().get(i));
    }
    mRecyclerAdapter.notifyDataSetChanged();
  }
}
