/*
 * Shows a paged grid of visitor icons, six per row, below a header row with the visitor count.
 * onCreate sets up the grid, a VisitorUserAdapter over the shared mVisitorList and the inherited
 * refresh settings for the VISITOR_LIST endpoint, then calls init(). initComplete builds the count
 * header and makes it span a full row. initRecyclerView reconciles the visitors by position, and
 * addRecyclerView appends pages. Since the header holds adapter position 0, each list index i is
 * notified at position i+1.
 */
package com.galvabex.work.activity.my;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorActivity extends BaseSwipeActivity {
    /**
     * Shared with vAdapter, which reads it at position-1; changes here are paired with notify
     * calls shifted by one.
     */
    private List<User> mVisitorList = new ArrayList<User>();
    private VisitorUserAdapter vAdapter;
    private GridLayoutManager gmanager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        MySwipeRefreshLayout mySwipeRefreshLayout = (MySwipeRefreshLayout)findViewById(R.id.swiperefresh);
        MyRecyclerView myRecyclerView = (MyRecyclerView) findViewById(R.id.rv_visitor_list);
        // Six spans per row; each visitor takes one span and the header takes all six.
        gmanager = new GridLayoutManager(this,6);
        myRecyclerView.setLayoutManager(gmanager);
        vAdapter = new VisitorUserAdapter(this,mVisitorList);
        myRecyclerView.setAdapter(vAdapter);

        super.setRefreshAndMore(mySwipeRefreshLayout,myRecyclerView);
        super.setUrlApi(ApiConf.VISITOR_LIST);
        // Requests 100 visitors per load.
        super.setNum(100);

        init();
    }

    @Override
    public void initComplete(String jsonData) {
        try {
            // Parsing or layout errors are caught and printed; super.initComplete still runs
            // afterwards since it is outside the try.
            JSONObject jo = new JSONObject(jsonData);
            final int num = jo.getInt("num");
            View view = LayoutInflater.from(this).inflate(R.layout.activity_visitor_head,null);

            TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
            String str = getString(R.string.visitor_num);
            // Replaces the "{num}" placeholder with the count, e.g. num 7 puts "7" in its place.
            str = str.replace("{num}",String.valueOf(num));
            tvNum.setText(str);

            gmanager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Returns the full span count for the header so it occupies its own row, and 1
                    // for every visitor icon.
                    return vAdapter.isHeader(position)?gmanager.getSpanCount():1;
                }
            });

            vAdapter.setHead(view);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.initComplete(jsonData);
    }

    @Override
    public void initRecyclerView(String jsonData) {
        try {
            // The new list is fully built before mVisitorList changes, so a bad reply leaves the
            // shown list as it was.
            JSONObject jo = new JSONObject(jsonData);
            JSONArray ja = jo.getJSONArray("visitorList");
            List<User> newVisitorList = new ArrayList<User>();
            for (int i=0;i<ja.length();i++){
                User user = new User();
                user.parse((JSONObject)ja.get(i));
                newVisitorList.add(user);
            }

            User oldVisitor,newVisitor;
            // Keeps rows whose key is unchanged, replaces differing ones and appends extras;
            // example: old keys [A,B], new keys [A,C,D] skips A, replaces B with C at position 2
            // and inserts D at position 3.
            for (int i=0;i<newVisitorList.size();i++){
                newVisitor = newVisitorList.get(i);
                if (i<mVisitorList.size()){
                    oldVisitor = mVisitorList.get(i);
                    if (oldVisitor.getKey().equals(newVisitor.getKey())){
                        continue;
                    }
                    mVisitorList.set(i,newVisitor);
                    vAdapter.notifyItemChanged(i+1);
                }else {
                    mVisitorList.add(i,newVisitor);
                    vAdapter.notifyItemInserted(i+1);
                }
            }

            //刷新的数据减少时，删除多余的旧数据
            int oldSize = mVisitorList.size();
            int newSize = newVisitorList.size();
            if(oldSize>newSize){
                // Removes surplus visitors from the end downward; with 5 old and 3 new it removes
                // indexes 4 and 3, notifying positions 5 and 4.
                for(int i=oldSize-1;i>=newSize;i--){
                    mVisitorList.remove(i);
                    vAdapter.notifyItemRemoved(i+1);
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
            JSONArray ja = jo.getJSONArray("visitorList");

            int positionStart = mVisitorList.size();
            int itemCount = ja.length();

            User user;
            for (int i=0;i<itemCount;i++){
                user = new User();
                user.parse((JSONObject) ja.get(i));
                mVisitorList.add(user);
            }

            // Shifted by one for the header, e.g. 100 existing and 5 new notify positions 101 to
            // 105.
            vAdapter.notifyItemRangeInserted(positionStart+1,itemCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
