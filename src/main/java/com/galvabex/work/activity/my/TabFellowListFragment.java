/*
 * Shows the fellow list as a six-column grid of user icons under a header row that carries the
 * total count. onCreateView builds the view, adapter and base-class settings once, caches the
 * view, and calls init() each time it runs. The reply to init comes through initComplete, which
 * builds the header and makes it span the whole row, and initRecyclerView, which reconciles the
 * users by position. addRecyclerView appends later pages. Every adapter position is one higher
 * than its index in mFellowList, because the header takes position 0.
 */
package com.galvabex.work.activity.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeFragment;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabFellowListFragment extends BaseSwipeFragment {
    /**
     * Backing list handed to FellowUserAdapter; list index i is shown at adapter position i+1
     * because of the header.
     */
    private List<User> mFellowList = new ArrayList<User>();
    private FellowUserAdapter mAdapter;
    private GridLayoutManager manager;
    private View mFragmentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call and reused afterwards, so the adapter and
        // the base-class settings are also set up once, while init() below runs on every call.
        if(mFragmentView==null){
            mFragmentView = inflater.inflate(R.layout.fragment_tab_fellow_list, null);

            MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout)mFragmentView.findViewById(R.id.swiperefresh);
            MyRecyclerView myRecyclerView = (MyRecyclerView) mFragmentView.findViewById(R.id.rv_fellow_list);
            // Six spans per row, so each user icon, taking one span, fills a sixth of the width.
            manager = new GridLayoutManager(getContext(),6);
            myRecyclerView.setLayoutManager(manager);
            mAdapter = new FellowUserAdapter(getContext(),mFellowList);
            myRecyclerView.setAdapter(mAdapter);

            super.setRefreshAndMore(myRefreshLayout,myRecyclerView);
            super.setUrlApi(ApiConf.FELLOW_LIST);
            // Asks the base class for 100 items at a time.
            super.setNum(100);
        }
        init();
        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A View can have only one parent, so the cached view is detached here to allow the next
        // onCreateView to return it to a new container.
        if(mFragmentView!=null){
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
        }
    }

    @Override
    public void initComplete(String jsonData) {
        try {
            // Any failure here, including a missing "num" field, is caught and printed, and
            // super.initComplete below still runs because it sits outside the try.
            JSONObject jo = new JSONObject(jsonData);
            final int num = jo.getInt("num");
            View view = LayoutInflater.from(getContext()).inflate(R.layout.head_tab_fellow_list, null);

            TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
            String str = getString(R.string.fellow_num);
            // Fills the "{num}" placeholder of the string resource, e.g. num 42 puts "42" in its
            // place.
            str = str.replace("{num}",String.valueOf(num));
            tvNum.setText(str);

            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header takes all six spans so it sits alone on the first row; every
                    // other position takes one span.
                    return mAdapter.isHeader(position)?manager.getSpanCount():1;
                }
            });

            mAdapter.setHead(view);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.initComplete(jsonData);
    }

    @Override
    public void initRecyclerView(String jsonData) {
        try {
            // The whole reply is parsed into newFellowList before mFellowList is touched, so a
            // parse error leaves the shown list unchanged.
            JSONObject jo = new JSONObject(jsonData);
            JSONArray ja = jo.getJSONArray("fellowList");
            List<User> newFellowList = new ArrayList<User>();
            for (int i=0;i<ja.length();i++){
                User user = new User();
                user.parse((JSONObject)ja.get(i));
                newFellowList.add(user);
            }

            User newFellow, oldFellow;
            // Same positional reconciliation as for posts, shifted by one for the header: a
            // changed user at index 2 is notified at adapter position 3.
            for (int i=0;i<newFellowList.size();i++){
                newFellow = newFellowList.get(i);
                if (i<mFellowList.size()){
                    oldFellow = mFellowList.get(i);
                    if (oldFellow.getKey().equals(newFellow.getKey())){
                        continue;
                    }
                    mFellowList.set(i,newFellow);
                    mAdapter.notifyItemChanged(i+1);
                }else {
                    mFellowList.add(i,newFellow);
                    mAdapter.notifyItemInserted(i+1);
                }
            }
            //刷新的数据减少时，删除多余的旧数据
            int oldSize = mFellowList.size();
            int newSize = newFellowList.size();
            if(oldSize>newSize){
                // Trims surplus old users from the end downward; with 8 old and 6 new it removes
                // indexes 7 and 6 and notifies positions 8 and 7.
                for(int i=oldSize-1;i>=newSize;i--){
                    mFellowList.remove(i);
                    mAdapter.notifyItemRemoved(i+1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void addRecyclerView(String jsonData) {
        try {
            JSONObject jo = new JSONObject(jsonData);
            JSONArray ja = jo.getJSONArray("fellowList");

            int positionStart = mFellowList.size();
            int itemCount = ja.length();
            User user;
            for (int i=0;i<itemCount;i++){
                user = new User();
                user.parse((JSONObject) ja.get(i));
                mFellowList.add(user);
            }
            // The +1 skips the header, e.g. 100 existing users and 20 new notify adapter positions
            // 101 to 120.
            mAdapter.notifyItemRangeInserted(positionStart+1,itemCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
