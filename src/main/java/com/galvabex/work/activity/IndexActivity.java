/*
 * Hosts the home screen: a bottom bar of four fragment tabs, a red dot on the fourth tab while
 * notices or friend requests are counted, and a location fix saved to the "job" preferences.
 * onCreate builds the tabs first, because onNoticeUpdate attaches the dot to the fourth tab's
 * indicator view. It then starts location and, when the launch extras ask for it, shows the update
 * dialog. Local "NOTICE_UPDATE" and "LOGOUT" broadcasts re-run the dot check between onCreate,
 * where the receiver is registered, and onDestroy, where it is removed. A second back press within
 * two seconds ends the process.
 */
package com.galvabex.work.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galvabex.work.R;
import com.galvabex.work.activity.coffer.CofferFragment;
import com.galvabex.work.activity.forum.ForumFragment;
import com.galvabex.work.activity.job.JobFragment;
import com.galvabex.work.activity.my.MyFragment;
import com.galvabex.work.custom.IconTextView;
import com.galvabex.work.util.SharePreferenceUtil;
import com.galvabex.work.util.VersionManager;

/**
 * 首页Activity
 *
 */

public class IndexActivity extends BaseFragmentActivity {
    private FragmentTabHost mTabHost;
    /**
     * mFragmentList, mIconList and mTextList are read in parallel by tab position. The tab count
     * comes from mFragmentList, so R.array.tabhost_index must hold at least four labels.
     */
    private Class[] mFragmentList = {ForumFragment.class, JobFragment.class, CofferFragment.class, MyFragment.class};
    private int[] mIconList = {R.string.ico_forum, R.string.ico_job, R.string.ico_coffer, R.string.ico_my};
    private String[] mTextList;
    /**
     * The dot attached to the fourth tab's indicator. Null means no dot is attached, which lets
     * onNoticeUpdate add it at most once.
     */
    private IconTextView reddot;
    /**
     * Time in ms of the last back press that showed the exit toast. Starting at 0 means the first
     * press always shows the toast.
     */
    private long exitTime = 0;
    /**
     * Created in getLocation and cleared in onStop if it is running. Only onCreate calls
     * getLocation, so updates are not resumed after the activity returns to the foreground.
     */
    private LocationClient mLocationClient;
    private boolean mIsUpdate;

    /*
	 * 广播接收器
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // APP_UPDATE is accepted but does nothing here. LOGOUT re-runs the same count check as
            // NOTICE_UPDATE.
            switch (intent.getAction()) {
                case "APP_UPDATE":
                    break;
                case "NOTICE_UPDATE":
                    Log.e(" ", "notice_update");
                    onNoticeUpdate();
                    break;
                case "LOGOUT":
                    onNoticeUpdate();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_index);

        // The tabs must exist before onNoticeUpdate runs, because it reaches into the TabWidget's
        // fourth child.
        initBottomTabHost();

        // Reflects counts already stored before any broadcast arrives.
        onNoticeUpdate();

        getLocation();

        // MainActivity supplies isUpdate and downloadUrl as launch extras. When isUpdate is true,
        // the dialog is shown from onCreate.
        if (getIntent().getBooleanExtra("isUpdate", false)) {
            mIsUpdate = false;
            VersionManager versionManager = new VersionManager(this, getIntent().getStringExtra("downloadUrl"));
            versionManager.showUpdateDialog();
        }

		/*
		 * 注册广播接收
		 */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("APP_UPDATE");
        intentFilter.addAction("NOTICE_UPDATE");
        intentFilter.addAction("LOGOUT");
        // Only broadcasts sent through LocalBroadcastManager reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mIsUpdate) {
            Intent intent = new Intent();
            intent.setAction("APP_UPDATE");
            sendBroadcast(intent);
            mIsUpdate = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        /*
		 * 注销广播
		 */
        // This pairs with the registration in onCreate. Without it the local manager would keep a
        // reference to this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

    }

    /**
     * Each tab's tag is its label from mTextList, and its indicator comes from getTabItemView for
     * the same index.
     */
    private void initBottomTabHost() {
        mTextList = getResources().getStringArray(R.array.tabhost_index);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.activity_index_tabcontent);

        int count = mFragmentList.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextList[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, mFragmentList[i], null);
        }
        mTabHost.getTabWidget().setDividerDrawable(null);
        // Every indicator is recoloured on each change: the current tab green and the rest gray.
        // The views keep whatever colour was set last, so all of them must be reset.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                TabWidget tabWidget = mTabHost.getTabWidget();
                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    View view = tabWidget.getChildAt(i);
                    TextView icon = (TextView) view.findViewById(R.id.icon);
                    TextView label = (TextView) view.findViewById(R.id.label);
                    if (i == mTabHost.getCurrentTab()) {
                        label.setTextColor(ContextCompat.getColor(IndexActivity.this, R.color.green));
                        icon.setTextColor(ContextCompat.getColor(IndexActivity.this, R.color.green));
                    } else {
                        label.setTextColor(ContextCompat.getColor(IndexActivity.this, R.color.gray_999));
                        icon.setTextColor(ContextCompat.getColor(IndexActivity.this, R.color.gray_999));
                    }
                }
            }
        });
    }

    /**
     * The icon glyph comes from mIconList and the label from mTextList. Only index 0 starts green
     * because tab 0 is current after setup and the change listener has not run yet.
     */
    private View getTabItemView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.tabhost_item_index, null);

        TextView icon = (TextView) view.findViewById(R.id.icon);
        icon.setText(mIconList[index]);

        TextView title = (TextView) view.findViewById(R.id.label);
        title.setText(mTextList[index]);
        if (index == 0) {
            title.setTextColor(ContextCompat.getColor(this, R.color.green));
            icon.setTextColor(ContextCompat.getColor(this, R.color.green));
        }

        return view;
    }

    /**
     * Sums the notice and friend-request counts from the "user" preferences. A positive total
     * attaches the dot, and zero or less removes it. Repeated calls with the same outcome change
     * nothing. For example, 2 notices plus 0 requests gives 2, so the dot is added once.
     */
    private void onNoticeUpdate() {
        SharePreferenceUtil util = SharePreferenceUtil.getInstance(this, "user");
        int num = util.getNoticeNum() + util.getFriendRequestNum();
        if (num > 0) {
            if (reddot == null) {
                reddot = new IconTextView(this);
                reddot.setText(getString(R.string.ico_dot));
                reddot.setTextColor(ContextCompat.getColor(this, R.color.red));
                reddot.setTextSize(8);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // This rule takes effect only if the indicator's root view is a RelativeLayout.
                params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.icon);
                reddot.setLayoutParams(params);
                TabWidget tabWidget = mTabHost.getTabWidget();
                // Index 3 is the fourth tab, the MyFragment position in mFragmentList.
                ViewGroup v = (ViewGroup) tabWidget.getChildAt(3);
                v.addView(reddot);
            }
        } else {
            if (reddot != null) {
                TabWidget tabWidget = mTabHost.getTabWidget();
                ViewGroup v = (ViewGroup) tabWidget.getChildAt(3);
                v.removeView(reddot);
                reddot = null;
            }
        }
    }

    /**
     * Requests network-first positioning with GPS allowed, address data, and coordinates in
     * bd09ll.
     */
    private void getLocation() {
        mLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setOpenGps(true);              //是否打开GPS
        option.setCoorType("bd09ll");         //设置返回值的坐标类型。
        option.setPriority(LocationClientOption.NetWorkFirst);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    // Saved as "longitude,latitude". For example, longitude 116.4 and latitude
                    // 39.9 become "116.4,39.9".
                    String position = location.getLongitude() + "," + location.getLatitude();
                    SharePreferenceUtil.getInstance(IndexActivity.this, "job").setPosition(position);
                }
            }
        });
        mLocationClient.start();
    }

    /**
     * fragment跳转
     *
     * @param index
     */
    public void selectTabHost(int index) {
        // index must be 0 to 3. The tag passed to onTabChanged is the tab's label, matching the
        // tag set in initBottomTabHost.
        mTabHost.setCurrentTab(index);
        mTabHost.onTabChanged(mTextList[index]);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here without calling super, so exit alone decides whether the
        // activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下返回键
            exit();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出确认
     */
    public void exit() {
        // A press more than 2000 ms after the last recorded one shows the toast and records the
        // time. A press within 2000 ms finishes and exits the process. For example, presses at
        // 10000 and 11500 ms differ by 1500, so the second press exits.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), getString(R.string.exit_pro), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

}
