package com.galvabex.work.activity.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.Inbox;
import com.galvabex.work.model.InboxRet;
import com.galvabex.work.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InboxActivity extends BaseSwipeActivity {

    private List<Inbox> mInboxList = new ArrayList<Inbox>();
    private MyRecyclerViewAdapter mRecyclerAdapter;
    private BroadcastReceiver mReceiver;
    private View mHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()){
                    case "NOTICE_UPDATE":
                        onNoticeUpdate();
                        break;
                    case "MESSAGE_READED":
                        onMessageReaded(intent);
                        break;
                    case "MESSAGE_RECEIVE":
                        onMessageReceive(intent);
                        break;
                    case "DIALOGUE_CLOSE":
                        onDialogueClose(intent);
                        break;
                    case "FRIEND_DEL":
                        init();
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NOTICE_UPDATE");
        intentFilter.addAction("MESSAGE_RECEIVE");
        intentFilter.addAction("MESSAGE_READED");
        intentFilter.addAction("DIALOGUE_CLOSE");
        intentFilter.addAction("FRIEND_DEL");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);

        MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout)findViewById(R.id.swiperefresh);
        MyRecyclerView myRecyclerView = (MyRecyclerView)findViewById(R.id.inbox_list);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        InboxAdapter inboxAdapter = new InboxAdapter(this, mInboxList);
        mRecyclerAdapter = new MyRecyclerViewAdapter(this, inboxAdapter);
        myRecyclerView.setAdapter(mRecyclerAdapter);

        mHeader = getLayoutInflater().inflate(R.layout.header_inbox, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mHeader.setLayoutParams(layoutParams);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_system_notice:
                        Intent intent = new Intent(InboxActivity.this, NoticeSystemActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.layout_job_notice:
                        Intent jIntent = new Intent(InboxActivity.this, NoticeJobActivity.class);
                        startActivity(jIntent);
                        break;
                    case R.id.layout_fourm_notice:
                        Intent fIntent = new Intent(InboxActivity.this, NoticeForumActivity.class);
                        startActivity(fIntent);
                        break;
                }
            }
        };
        RelativeLayout layoutNotice = (RelativeLayout) mHeader.findViewById(R.id.layout_system_notice);
        layoutNotice.setOnClickListener(clickListener);
        RelativeLayout layoutJob = (RelativeLayout) mHeader.findViewById(R.id.layout_job_notice);
        layoutJob.setOnClickListener(clickListener);
        RelativeLayout layoutFourm = (RelativeLayout) mHeader.findViewById(R.id.layout_fourm_notice);
        layoutFourm.setOnClickListener(clickListener);
        mRecyclerAdapter.addHeader(mHeader);

        super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
        super.setUrlApi(ApiConf.MESSAGE_INBOX);

        drawNoticeNum();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

    private void onNoticeUpdate(){
        drawNoticeNum();
    }
    private void onMessageReaded(Intent intent){
        String touid = intent.getStringExtra("touid");
        for (int i = 0; i < mInboxList.size(); i++){
            if (touid.equals(mInboxList.get(i).getToUserInfo().getUid())){
                mInboxList.get(i).setUnreadnum("0");
                mRecyclerAdapter.notifyItemChanged(i+1);
            }
        }
    }
    private void onMessageReceive(Intent intent){
        String info = intent.getStringExtra("info");
        try{
            JSONObject object = new JSONObject(info);
            String touid = object.getString("senduid");
            String content = object.getString("content");
            for (int i = 0; i < mInboxList.size(); i++){
                if (touid.equals(mInboxList.get(i).getToUserInfo().getUid())){
                    int unreadNum = Integer.parseInt(mInboxList.get(i).getUnreadnum());
                    mInboxList.get(i).setUnreadnum(String.valueOf(unreadNum + 1));
                    if (mInboxList.get(i).getMessageInfo() != null) {
                        mInboxList.get(i).getMessageInfo().setContent(content);
                    }
                    Inbox inbox = mInboxList.get(i);
                    mInboxList.remove(mInboxList.get(i));
                    mInboxList.add(0, inbox);
                    // rows from the top down to the old position have shifted
                    mRecyclerAdapter.notifyItemRangeChanged(1, i + 1);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void onDialogueClose(Intent intent){
        String touid = intent.getStringExtra("touid");
        for (int i = 0; i < mInboxList.size(); i++){
            if (touid.equals(mInboxList.get(i).getToUserInfo().getUid())){
                mInboxList.get(i).setUnreadnum("0");
                if (intent.hasExtra("content") && mInboxList.get(i).getMessageInfo() != null) {
                    String content = intent.getStringExtra("content");
                    mInboxList.get(i).getMessageInfo().setContent(content);
                }
                mRecyclerAdapter.notifyItemChanged(i+1);
            }
        }
    }

    private void drawNoticeNum() {
        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(
                this, "user");
        int systemNoticeNum = sharePreferenceUtil.getSystemNoticeNum();
        TextView tvSystemNotice = (TextView)mHeader.findViewById(R.id.tv_system);
        if (systemNoticeNum > 0) {
            tvSystemNotice.setText(String.format("%d", systemNoticeNum));
            tvSystemNotice.setVisibility(View.VISIBLE);
        } else {
            tvSystemNotice.setVisibility(View.GONE);
        }
        int jobNoticeNum = sharePreferenceUtil.getJobNoticeNum();
        TextView tvJobNotice = (TextView)mHeader.findViewById(R.id.tv_job);
        if (jobNoticeNum > 0) {
            tvJobNotice.setText(String.format("%d", jobNoticeNum));
            tvJobNotice.setVisibility(View.VISIBLE);
        } else {
            tvJobNotice.setVisibility(View.GONE);
        }
        int forumNoticeNum = sharePreferenceUtil.getForumNoticeNum();
        TextView tvForumNotice = (TextView)mHeader.findViewById(R.id.tv_forum);
        if (forumNoticeNum > 0) {
            tvForumNotice.setText(String.format("%d", forumNoticeNum));
            tvForumNotice.setVisibility(View.VISIBLE);
        } else {
            tvForumNotice.setVisibility(View.GONE);
        }
    }

    @Override
    public void initRecyclerView(String jsonData) {
        Gson gson = new Gson();
        InboxRet inboxRet = gson.fromJson(jsonData, InboxRet.class);
        List<Inbox> newInboxList = inboxRet.getInbox();
        for (int i = 0; i < newInboxList.size(); i++) {
            Inbox newInbox = newInboxList.get(i);
            if (i < mInboxList.size()) {
                Inbox oldInbox = mInboxList.get(i);
                if (!oldInbox.getKey().equals(newInbox.getKey())) {
                    mInboxList.set(i, newInbox);
                    mRecyclerAdapter.notifyItemChanged(i+1);
                }
            } else {
                mInboxList.add(i, newInbox);
                mRecyclerAdapter.notifyItemInserted(i+1);
            }
        }
        int oldSize = mInboxList.size();
        int newSize = newInboxList.size();
        if (oldSize > newSize) {
            for (int j = oldSize - 1; j >= newSize; j--) {
                mInboxList.remove(j);
                mRecyclerAdapter.notifyItemRemoved(j+1);
            }
        }
    }

    @Override
    public void addRecyclerView(String jsonData) {
        Gson gson = new Gson();
        InboxRet inboxRet = gson.fromJson(jsonData, InboxRet.class);
        int positionStart = mInboxList.size();
        int itemCount = inboxRet.getInbox().size();
        for (int i = 0; i < itemCount; i++) {
            mInboxList.add(inboxRet.getInbox().get(i));
        }
        mRecyclerAdapter.notifyItemRangeInserted(positionStart+1, itemCount);
    }

}
