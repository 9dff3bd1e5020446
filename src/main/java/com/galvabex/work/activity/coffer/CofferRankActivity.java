/*
 * Shows the coffer rank list on top of BaseSwipeActivity. onCreate wires the refresh layout,
 * recycler view and adapter, sets the COFFER_RANK API with load-more off, and then calls init.
 * initRecyclerView parses a JSON reply with Gson and merges it into mRankList in place, notifying
 * the adapter one row at a time, so unchanged rows are not redrawn.
 */
package com.galvabex.work.activity.coffer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.Rank;
import com.galvabex.work.model.RankListRet;

import java.util.ArrayList;
import java.util.List;

public class CofferRankActivity extends BaseSwipeActivity {
    /**
     * Given to the adapter once and then changed in place with a notification for each row.
     */
    private List<Rank> mRankList = new ArrayList<>();
    private CofferRankAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coffer_rank);

        MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);
        myRefreshLayout.setEmptyStr(getString(R.string.coffer_rank_empty));

        MyRecyclerView myRecyclerView = (MyRecyclerView) findViewById(R.id.rank_list);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CofferRankAdapter(mRankList, this);
        myRecyclerView.setAdapter(mAdapter);

        super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
        super.setUrlApi(ApiConf.COFFER_RANK);
        // With load-more off, each reply is the whole list and replaces the rows position by
        // position.
        super.setLoadMoreFlag(false);

        init();
    }

    @Override
    public void initRecyclerView(String obj) {
        Gson gson = new Gson();
        RankListRet rankListRet = gson.fromJson(obj, RankListRet.class);
        List<Rank> newRankList = rankListRet.getRankList();
        // Example: old keys [a,b,c] and new keys [a,d] replace row 1 with d, then the loop below
        // trims row 2. Old [a] and new [a,b] insert b at row 1.
        for (int i = 0; i < newRankList.size(); i++) {
            Rank newRank = newRankList.get(i);
            if (i < mRankList.size()) {
                Rank oldRank = mRankList.get(i);
                // Rows compare only by key, so a row with the same key keeps its old object even
                // if its other fields changed.
                if (!TextUtils.equals(oldRank.getKey(), newRank.getKey())) {
                    mRankList.set(i, newRank);
                    mAdapter.notifyItemChanged(i);
                }
            } else {
                mRankList.add(i, newRank);
                mAdapter.notifyItemInserted(i);
            }
        }

        // Read after the merge, so it already counts appended rows; it is larger than newSize only
        // when the old list was longer.
        int oldSize = mRankList.size();
        int newSize = newRankList.size();
        if (oldSize > newSize) {
            // Removing from the end keeps the remaining indices valid for each notifyItemRemoved.
            for (int i = oldSize - 1; i >= newSize; i --) {
                mRankList.remove(i);
                mAdapter.notifyItemRemoved(i);
            }
        }
    }
}
