/*
 * Shows the sign-in ranking. The activity owns the row list, hands it to SignRankAdapter wrapped
 * in MyRecyclerViewAdapter, and has BaseSwipeActivity fetch the configured API. Responses arrive
 * either in initRecyclerView, which reconciles the list in place, or in addRecyclerView, which
 * appends. Both notify the wrapper, because that is the adapter attached to the view.
 */
package com.galvabex.work.activity.coffer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.SignRank;
import com.galvabex.work.model.SignRankRet;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到排行榜
 */
public class SignRankActivity extends BaseSwipeActivity{
    /**
     * Shared by reference with SignRankAdapter, so every change here must be followed by a notify
     * call on mRecyclerAdapter.
     */
    private List<SignRank> mSignRankList = new ArrayList<>();
    private MyRecyclerViewAdapter mRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_master);

        MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);
        MyRecyclerView myRecyclerView = (MyRecyclerView) findViewById(R.id.sign_rank_list);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        SignRankAdapter signRankAdapter = new SignRankAdapter(this, mSignRankList);
        mRecyclerAdapter = new MyRecyclerViewAdapter(this, signRankAdapter);
        myRecyclerView.setAdapter(mRecyclerAdapter);

        setRefreshAndMore(myRefreshLayout, myRecyclerView);
        setUrlApi(ApiConf.SIGN_RANK_LIST);
        setLoadMoreFlag(false);
        setNum(20);
        init();
    }

    @Override
    public void initRecyclerView(String jsonData){
        Gson gson = new Gson();
        SignRankRet signRankRet = gson.fromJson(jsonData, SignRankRet.class);
        List<SignRank> newSignRankList = signRankRet.getSignRankList();

        // Rows are compared position by position by key. A different key replaces the row, a
        // matching key keeps the old object as it is, and positions past the current end are
        // appended, because i equals the list size there.
        for(int i=0; i<newSignRankList.size(); i++){
            SignRank newSignRank = newSignRankList.get(i);
            if(i < mSignRankList.size()){
                SignRank oldSignRank = mSignRankList.get(i);
                if(!oldSignRank.getKey().equals(newSignRank.getKey())){
                    mSignRankList.set(i, newSignRank);
                    mRecyclerAdapter.notifyItemChanged(i);
                }
            }else{
                mSignRankList.add(i, newSignRank);
                mRecyclerAdapter.notifyItemInserted(i);
            }
        }

        // Surplus rows are removed from the end backwards so each index is still valid when it is
        // removed; with 5 old rows and 3 new ones, index 4 goes first, then index 3.
        int oldSize = mSignRankList.size();
        int newSize = newSignRankList.size();
        if(oldSize > newSize){
            for (int i=oldSize-1; i>=newSize; i--){
                mSignRankList.remove(i);
                mRecyclerAdapter.notifyItemRemoved(i);
            }
        }
    }

    @Override
    public void addRecyclerView(String jsonData){
        Gson gson = new Gson();
        SignRankRet signRankRet = gson.fromJson(jsonData, SignRankRet.class);
        // sizeLast is taken before appending, so the inserted range starts where the old list
        // ended: 20 rows plus 10 new ones notifies positions 20 to 29.
        int sizeLast = mSignRankList.size();
        int sizeCurrent = signRankRet.getSignRankList().size();
        for(int i=0; i<sizeCurrent; i++){
            mSignRankList.add(signRankRet.getSignRankList().get(i));
        }
        mRecyclerAdapter.notifyItemRangeInserted(sizeLast, sizeCurrent);
    }
}
