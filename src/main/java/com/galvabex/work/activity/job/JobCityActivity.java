/*
 * Shows the current city name and a list of cities from the CITY_ONLINE API. The refresh and
 * load-more flags are both set to false before init() is called. initRecyclerView turns the reply
 * into cityid and cityname maps for JobCityAdapter.
 */
package com.galvabex.work.activity.job;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobCityActivity extends BaseSwipeActivity {

    private JobCityAdapter mAdapter;

    /**
     * Each entry holds two keys, "cityid" and "cityname". JobCityAdapter holds this same list.
     */
    private ArrayList<HashMap<String, String>> mCityList = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_city);

        TextView currentCity = (TextView) findViewById(R.id.current_city);
        String cityName = SharePreferenceUtil.getInstance(this, "user").getCityName();
        // An empty saved name falls back to the default city name string.
        if (cityName.equals("")) {
            cityName = getString(R.string.default_city_name);
        }
        currentCity.setText(cityName);

        MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) this.findViewById(R.id.swiperefresh);

        MyRecyclerView myRecyclerView = (MyRecyclerView) findViewById(R.id.city_list);

        mAdapter = new JobCityAdapter(mCityList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        myRecyclerView.setLayoutManager(layoutManager);
        myRecyclerView.setAdapter(mAdapter);

        super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
        super.setUrlApi(ApiConf.CITY_ONLINE);
        super.setRefreshFlag(false);
        super.setLoadMoreFlag(false);

        init();
    }


    @Override
    public void initRecyclerView(String jsonData) {
        try {
            JSONObject object = new JSONObject(jsonData);
            JSONArray cityList = object.getJSONArray("cityList");
            // Entries are appended to whatever mCityList already holds, and nothing is cleared
            // first.
            for (int i = 0; i < cityList.length(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("cityid", cityList.getJSONObject(i).getString("cityid"));
                map.put("cityname", cityList.getJSONObject(i).getString("cityname"));
                mCityList.add(map);
            }

            // One full refresh runs after the loop, since the rows were added without per-item
            // notifications.
            mAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
