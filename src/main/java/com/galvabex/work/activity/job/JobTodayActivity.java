/*
 * Hosts two fragment tabs, TabJobTodayFragment and TabJobTomorrowFragment, in a FragmentTabHost,
 * with labels taken from a string array. A map icon in the header opens JobNearbyActivity. The
 * selected tab's label is coloured green and every other label gray.
 */
package com.galvabex.work.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseFragmentActivity;

public class JobTodayActivity extends BaseFragmentActivity {

    private FragmentTabHost mTabHost;
    /**
     * Fragment i is paired with mTextList[i], so the string array needs at least as many entries
     * as this array has classes.
     */
    private Class[] mFragmentList = {TabJobTodayFragment.class, TabJobTomorrowFragment.class};
    private String[] mTextList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_job);
        initHead();
        initBody();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initHead() {
        TextView mapIcon = (TextView) findViewById(R.id.tv_map);
        mapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JobTodayActivity.this, JobNearbyActivity.class);
                JobTodayActivity.this.startActivity(intent);
            }
        });
    }

    private void initBody() {
        mTextList = getResources().getStringArray(R.array.tabhost_dayjob);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab call; fragments are placed in the tabcontent
        // container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);
        for (int i = 0, count = mFragmentList.length; i < count; i++) {
            // Each label also serves as the tab's tag.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextList[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, mFragmentList[i], null);
        }
        // On every change, all labels are recoloured by comparing each child index with the
        // current tab index.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                TabWidget tabWidget = mTabHost.getTabWidget();
                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(R.id.label);
                    if (i == mTabHost.getCurrentTab()) {
                        tv.setTextColor(ContextCompat.getColor(JobTodayActivity.this, R.color.green));
                    } else {
                        tv.setTextColor(ContextCompat.getColor(JobTodayActivity.this, R.color.gray_999));
                    }
                }
            }
        });
    }


    /**
     * 给tabhost item添加文字
     */
    private View getTabItemView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.tabhost_item_job, null);
        TextView tv = (TextView) view.findViewById(R.id.label);
        tv.setText(mTextList[index]);
        // The change listener is attached only after the tabs are added, so the initial selection
        // of tab 0 never reaches it; its label is coloured here instead.
        if(index == 0) {
            tv.setTextColor(ContextCompat.getColor(this, R.color.green));
        }
        return view;
    }

}
