/*
 * Shows a list of User entries from the AGENT_LIST API inside a swipe-refresh layout, using the
 * refresh methods inherited from BaseSwipeActivity. onCreate wires the views, gives the URL to the
 * base class and calls init(). JSON replies come back through initRecyclerView, which reconciles
 * the list in place, and through addRecyclerView, which appends to it. mAgentList is the same list
 * object that AgentAdapter reads, so each change here is followed by a notify call on mAdapter,
 * the MyRecyclerViewAdapter that wraps it.
 */
package com.galvabex.work.activity.job;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.AgentListRet;
import com.galvabex.work.model.User;

import java.util.ArrayList;
import java.util.List;

public class AgentActivity extends BaseSwipeActivity {

    private MyRecyclerViewAdapter mAdapter;
    /**
     * AgentAdapter holds this same list by reference, so only the methods below should change it,
     * and each change needs a matching notify on mAdapter.
     */
    private List<User> mAgentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agent);

        MySwipeRefreshLayout mySwipeRefreshLayout = (MySwipeRefreshLayout) this.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setEmptyStr(getString(R.string.agent_list_empty));

        MyRecyclerView myRecyclerView = (MyRecyclerView) findViewById(R.id.agent_list);
        AgentAdapter agentAdapter = new AgentAdapter(this, mAgentList);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MyRecyclerViewAdapter(this, agentAdapter);
        myRecyclerView.setAdapter(mAdapter);

        super.setRefreshAndMore(mySwipeRefreshLayout, myRecyclerView);
        super.setUrlApi(ApiConf.AGENT_LIST);
        super.setLoadMoreFlag(false);

        init();
    }

    @Override
    public void initRecyclerView(String jsonData) {
        Gson gson = new Gson();
        AgentListRet agentListRet = gson.fromJson(jsonData, AgentListRet.class);
        List<User> newAgentList = agentListRet.getAgentList();

        // Reconciles by position. A slot whose key differs is replaced and redrawn, and a slot
        // past the old end is appended. A slot with the same key keeps the old User even if other
        // fields changed. Example: old keys [a,b,c] and new [a,d] replace index 1, and the loop
        // below then removes index 2.
        for (int i = 0; i < newAgentList.size(); i++) {
            User newAgent = newAgentList.get(i);
            if (i < mAgentList.size()) {
                User oldAgent = mAgentList.get(i);
                if (!oldAgent.getKey().equals(newAgent.getKey())) {
                    mAgentList.set(i, newAgent);
                    mAdapter.notifyItemChanged(i);
                }
            } else {
                mAgentList.add(i, newAgent);
                mAdapter.notifyItemInserted(i);
            }
        }

        // delete extra data
        int oldSize = mAgentList.size();
        int newSize = newAgentList.size();
        if (oldSize > newSize) {
            // Removes from the end backwards so the lower indices stay valid while items go.
            for (int i = oldSize - 1; i >= newSize; i--) {
                mAgentList.remove(i);
                mAdapter.notifyItemRemoved(i);
            }
        }
    }

    @Override
    public void addRecyclerView(String jsonData) {
        Gson gson = new Gson();
        AgentListRet agentListRet = gson.fromJson(jsonData, AgentListRet.class);

        // Taken before the append, so 20 existing rows plus 10 new ones notify an inserted range
        // that starts at 20 with a count of 10.
        int positionStart = mAgentList.size();
        int itemCount = agentListRet.getAgentList().size();
        for (int i = 0; i < itemCount; i++) {
            mAgentList.add(agentListRet.getAgentList().get(i));
        }

        mAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }
}
