/*
 * Lists the users invited by the signed-in user, under a header that shows first- and second-level
 * invite counts. onCreate wraps InviteeAdapter in MyRecyclerViewAdapter with one header view. It
 * then gives the refresh layout, the list API and the inviteuid argument to BaseSwipeActivity
 * before calling init(). JSON responses come back through two methods: initRecyclerView reconciles
 * mInviteeList in place, and addRecyclerView appends a further page. The header sits at adapter
 * position 0, so every notify call is one more than the list index.
 */
package com.galvabex.work.activity.invite;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.galvabex.work.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请记录
 */

public class InviteeActivity extends BaseSwipeActivity {

    private MyRecyclerViewAdapter mAdapter;

    /**
     * Shared by reference with InviteeAdapter, so every change here must be paired with a matching
     * notify call on mAdapter.
     */
    private List<User> mInviteeList = new ArrayList<>();

    private View mHeader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invitee);

        MySwipeRefreshLayout swipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);

        MyRecyclerView recyclerView = (MyRecyclerView) findViewById(R.id.rv_inviteelist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new MyRecyclerViewAdapter(this, new InviteeAdapter(this, mInviteeList));
        recyclerView.setAdapter(mAdapter);

        // Inflating with a null parent drops the root's layout params, so the full width is set
        // explicitly.
        mHeader = getLayoutInflater().inflate(R.layout.header_invite, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mHeader.setLayoutParams(layoutParams);
        mAdapter.addHeader(mHeader);

        super.setRefreshAndMore(swipeRefreshLayout, recyclerView);
        super.setUrlApi(ApiConf.INVITEE_LIST);

        // The inviter uid comes from the "user" preferences, so this screen lists the current
        // user's own invitees.
        String uid = SharePreferenceUtil.getInstance(this, "user").getUid();
        super.setUrlArg("inviteuid=" + uid);

        init();
    }

    @Override
    public void initRecyclerView(String jsonData) {
        Gson gson = new Gson();
        InviteeListRet inviteeListRet = gson.fromJson(jsonData, InviteeListRet.class);

        User inviteUser = inviteeListRet.getInviteUser();
        TextView firstInvite = (TextView) mHeader.findViewById(R.id.first_invite);
        firstInvite.setText("一级邀请：" + inviteUser.getInvitenum() + "人");
        TextView secondInvite = (TextView) mHeader.findViewById(R.id.second_invite);
        secondInvite.setText("二级邀请：" + inviteUser.getInvitenum2() + "人");

        // Rows are compared only by getKey(), so a row with a matching key keeps its old User even
        // if other fields changed. Example with old keys A,B,C and new keys A,D: index 0 is
        // untouched, and index 1 becomes D (changed at position 2). The loop below then removes
        // index 2 (removed at position 3).
        List<User> newInviteeList = inviteeListRet.getInviteeList();
        for (int i = 0; i < newInviteeList.size(); i++) {
            User newInvitee = newInviteeList.get(i);
            if (i < mInviteeList.size()) {
                User oldInvitee = mInviteeList.get(i);
                if (!oldInvitee.getKey().equals(newInvitee.getKey())) {
                    mInviteeList.set(i, newInvitee);
                    mAdapter.notifyItemChanged(i + 1);
                }
            } else {
                mInviteeList.add(i, newInvitee);
                mAdapter.notifyItemInserted(i + 1);
            }
        }

        int oldSize = mInviteeList.size(), newSize = newInviteeList.size();
        if (oldSize > newSize) {
            // Removes from the end backwards, so each index stays valid and each notify position
            // matches the row being dropped.
            for (int i = oldSize - 1; i >= newSize; i--) {
                mInviteeList.remove(i);
                mAdapter.notifyItemRemoved(i + 1);
            }
        }
    }

    @Override
    public void addRecyclerView(String jsonData) {
        Gson gson = new Gson();
        InviteeListRet inviteeListRet = gson.fromJson(jsonData, InviteeListRet.class);

        // The first new row goes after the header and the existing rows; with 10 rows loaded,
        // positionStart is 11.
        int positionStart = mInviteeList.size() + 1, itemCount = inviteeListRet.getInviteeList().size();
        for (int i = 0; i < itemCount; i++) {
            mInviteeList.add(inviteeListRet.getInviteeList().get(i));
        }
        mAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }
}
