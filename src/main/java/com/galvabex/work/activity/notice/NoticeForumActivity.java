package com.galvabex.work.activity.notice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.ForumNotice;
import com.galvabex.work.model.ForumNoticeRet;

import java.util.ArrayList;
import java.util.List;

public class NoticeForumActivity extends BaseSwipeActivity {

    private List<ForumNotice> mPostNoticeList = new ArrayList<ForumNotice>();
    private MyRecyclerViewAdapter mRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_notice);

        MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout)findViewById(R.id.swiperefresh);
        myRefreshLayout.setEmptyStr(getString(R.string.forum_notice_empty));

        MyRecyclerView myRecyclerView = (MyRecyclerView)findViewById(R.id.rv_post_list);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        NoticeForumAdapter noticeForumAdapter = new NoticeForumAdapter(this, mPostNoticeList);
        mRecyclerAdapter = new MyRecyclerViewAdapter(this, noticeForumAdapter);
        myRecyclerView.setAdapter(mRecyclerAdapter);

        super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
        super.setUrlApi(ApiConf.FORUM_NOTICE_LIST);

        init();
    }

    @Override
    public void initRecyclerView(String jsonData) {
        Gson gson = new Gson();
        ForumNoticeRet forumNoticeRet = gson.fromJson(jsonData, ForumNoticeRet.class);
        List<ForumNotice> newNoticeList = forumNoticeRet.getNoticeList();
        for (int i = 0; i < newNoticeList.size(); i++) {
            ForumNotice newForumNotice = newNoticeList.get(i);
            if (i < mPostNoticeList.size()) {
                ForumNotice oldForumNotice = mPostNoticeList.get(i);
                if (!oldForumNotice.getKey().equals(newForumNotice.getKey())) {
                    mPostNoticeList.set(i, newForumNotice);
                    mRecyclerAdapter.notifyItemChanged(i);
                }
            } else {
                mPostNoticeList.add(i, newForumNotice);
                mRecyclerAdapter.notifyItemInserted(i);
            }
        }
        int oldSize = mPostNoticeList.size();
        int newSize = newNoticeList.size();
        if (oldSize > newSize) {
            for (int j = oldSize - 1; j >= newSize; j--) {
                mPostNoticeList.remove(j);
                mRecyclerAdapter.notifyItemRemoved(j);
            }
        }
    }

    @Override
    public void addRecyclerView(String jsonData) {
        Gson gson = new Gson();
        ForumNoticeRet forumNoticeRet = gson.fromJson(jsonData, ForumNoticeRet.class);
        int positionStart = mPostNoticeList.size();
        int itemCount = forumNoticeRet.getNoticeList().size();
        for (int i = 0; i < itemCount; i++) {
            mPostNoticeList.add(forumNoticeRet.getNoticeList().get(i));
        }
        mRecyclerAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }

}
