/*
 * Shows the users who liked one post, loaded from the like-list endpoint with the post id from the
 * launching intent. Following the inherited BaseSwipeActivity flow, initRecyclerView reconciles
 * mLikeList by position against a fresh page and addRecyclerView appends the next page. Each
 * change is paired with a notify call, at the same index, on the wrapping MyRecyclerViewAdapter.
 * Unlike the channel screens, this one registers no broadcast receiver.
 */
package com.galvabex.work.activity.forum;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeListActivity extends BaseSwipeActivity {
    /**
     * Taken from the intent extra; if the extra is missing, concatenation makes the argument
     * "postid=null".
     */
    private String mPostid;
    private List<User> mLikeList = new ArrayList<>();
    private MyRecyclerViewAdapter mRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_list);

        //刷新和更多
        MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);

        //RecyclerView
        MyRecyclerView myRecyclerView = (MyRecyclerView) findViewById(R.id.rv_like_list);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerAdapter = new MyRecyclerViewAdapter(this,new LikeListAdapter(this,mLikeList));
        myRecyclerView.setAdapter(mRecyclerAdapter);

        super.setRefreshAndMore(myRefreshLayout,myRecyclerView);

        //初始界面
        super.setUrlApi(ApiConf.LIKE_LIST);
        super.setNum(20);
        mPostid = getIntent().getStringExtra("postid");
        // Set before init(), matching the set-then-init order of the other list screens.
        super.setUrlArg("postid=" + mPostid);
        init();
    }

    @Override
    public void initRecyclerView(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray array = jsonObject.getJSONArray("likeUserList");
            List<User> newLikeList = new ArrayList<>();
            // Every user is parsed before the list is touched, so a malformed response leaves the
            // current rows unchanged.
            for (int i = 0; i < array.length(); i++){
                User user = new User();
                user.parse((JSONObject) array.get(i));
                newLikeList.add(user);
            }

            for (int i = 0; i < newLikeList.size(); i++){
                User newLike = newLikeList.get(i);
                if (i < mLikeList.size()) {
                    User oldLike = mLikeList.get(i);
                    // Rows are matched by key at the same index: old [U1,U2,U3] and new [U1,U3]
                    // replace index 1 with U3, and the trailing loop then removes index 2.
                    if (!oldLike.getKey().equals(newLike.getKey())) {
                        mLikeList.set(i, newLike);
                        mRecyclerAdapter.notifyItemChanged(i);
                    }
                } else {
                    mLikeList.add(i, newLike);
                    mRecyclerAdapter.notifyItemInserted(i);
                }
            }

            int oldSize = mLikeList.size();
            int newSize = newLikeList.size();
            if (oldSize > newSize){
                // Removes from the end so the indices still to be removed stay valid.
                for (int j = oldSize - 1; j >= newSize; j--) {
                    mLikeList.remove(j);
                    mRecyclerAdapter.notifyItemRemoved(j);
                }
            }
        }catch (Exception ex){
            // Any exception, including a missing "likeUserList" key, is only printed.
            ex.printStackTrace();
        }
    }

    @Override
    public void addRecyclerView(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray array = jsonObject.getJSONArray("likeUserList");
            // Captured before appending: 20 existing users plus 5 new ones insert positions 20
            // through 24.
            int positionStart = mLikeList.size();
            int itemCount = array.length();
            for (int i = 0; i < array.length(); i++){
                User user = new User();
                user.parse((JSONObject) array.get(i));
                mLikeList.add(user);
            }
            mRecyclerAdapter.notifyItemRangeInserted(positionStart,itemCount);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
