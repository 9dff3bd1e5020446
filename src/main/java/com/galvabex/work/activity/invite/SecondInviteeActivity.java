/*
 * Lists the invitees of one of the current user's invitees, opened from an InviteeAdapter row. It
 * reuses the activity_invitee layout and the same list API as InviteeActivity. Unlike that screen,
 * it takes uid and nick from intent extras and adds no header, so adapter positions equal list
 * indexes. initRecyclerView reconciles the list with a refreshed page, and addRecyclerView appends
 * a further page.
 */
package com.galvabex.work.activity.invite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.InviteeListRet;
import com.galvabex.work.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级邀请记录
 */

public class SecondInviteeActivity extends BaseSwipeActivity {

    private MyRecyclerViewAdapter mAdapter;

    private List<User> mInviteeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invitee);

        final Intent intent = getIntent();

        TextView title = (TextView) findViewById(R.id.title);
        // If the nick extra is missing, getStringExtra returns null and the title begins with
        // "null".
        String titleStr = intent.getStringExtra("nick") + "的邀请";
        title.setText(titleStr);

        MySwipeRefreshLayout swipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);

        MyRecyclerView recyclerView = (MyRecyclerView) findViewById(R.id.rv_inviteelist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new MyRecyclerViewAdapter(this, new InviteeAdapter(this, mInviteeList));
        recyclerView.setAdapter(mAdapter);

        super.setRefreshAndMore(swipeRefreshLayout, recyclerView);
        super.setUrlApi(ApiConf.INVITEE_LIST);

        // The uid of the tapped row becomes inviteuid, so the same API returns that user's
        // invitees rather than the current user's.
        String uid = intent.getStringExtra("uid");
        super.setUrlArg("inviteuid=" + uid);

        init();
    }

    @Override
    public void initRecyclerView(String jsonData) {
        Gson gson = new Gson();
        InviteeListRet inviteeListRet = gson.fromJson(jsonData, InviteeListRet.class);

        // The response's inviteUser is not read here, because this screen has no header counts.
        // Rows are matched by getKey() only: with old keys A,B and new key C, index 0 becomes C
        // and index 1 is removed.
        List<User> newInviteeList = inviteeListRet.getInviteeList();
        for (int i = 0; i < newInviteeList.size(); i++) {
            User newInvitee = newInviteeList.get(i);
            if (i < mInviteeList.size()) {
                User oldInvitee = mInviteeList.get(i);
                if (!oldInvitee.getKey().equals(newInvitee.getKey())) {
                    mInviteeList.set(i, newInvitee);
                    mAdapter.notifyItemChanged(i);
                }
            } else {
                mInviteeList.add(i, newInvitee);
                mAdapter.notifyItemInserted(i);
            }
        }

        int oldSize = mInviteeList.size(), newSize = newInviteeList.size();
        if (oldSize > newSize) {
            // Works down from the end, so a removal never shifts an index that is still to be
            // removed.
            for (int i = oldSize - 1; i >= newSize; i--) {
                mInviteeList.remove(i);
                mAdapter.notifyItemRemoved(i);
            }
        }
    }

    @Override
    public void addRecyclerView(String jsonData) {
        Gson gson = new Gson();
        InviteeListRet inviteeListRet = gson.fromJson(jsonData, InviteeListRet.class);

        // With no header, the first appended row sits at the current size; with 20 rows loaded,
        // positionStart is 20.
        int positionStart = mInviteeList.size(), itemCount = inviteeListRet.getInviteeList().size();
        for (int i = 0; i < itemCount; i++) {
            mInviteeList.add(inviteeListRet.getInviteeList().get(i));
        }
        mAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }
}
