/*
 * Splash screen that requests launch info from the server and, at the same time, waits 2900 ms
 * before moving on. The response reaches initComplete through MyHandler. It records the download
 * URL and whether the server version differs, and stores job tags and the city in the "job"
 * preferences. When the timer fires, stored user data picks the next screen: gender setup, icon
 * and nick setup, or the home screen with the update extras. A response arriving after the timer
 * no longer affects those extras.
 */
package com.galvabex.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galvabex.work.R;
import com.galvabex.work.activity.user.GenderActivity;
import com.galvabex.work.activity.user.IconNickActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.SharePreferenceUtil;
import com.galvabex.work.util.VersionManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动页
 */
public class MainActivity extends BaseActivity {

    private String mDownloadUrl;
    private boolean mIsUpdate = false;
    /**
     * Receives the launch-request response. It holds the activity only weakly, so a pending
     * message does not keep a finished activity alive.
     */
    private MyHandler mHandler = new MyHandler(this);
    /** Moves on from the splash after 2900 ms, unless the user has left it (onDestroy). */
    private Handler mLaunchHandler = new Handler();

    private static final int INIT_LAUNCHER = 1;   // 获取启动页信息

    private static class MyHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message once the activity has been collected.
            if (mActivity.get() != null) {
                switch (msg.what) {
                    case INIT_LAUNCHER:
                        mActivity.get().initComplete((String) msg.obj);
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The response reaches mHandler with what = INIT_LAUNCHER and the body string in obj,
        // which handleMessage casts.
        ActivityApiRequest.getInstance(this).addGetRequestQueue(ApiConf.api(ApiConf.INDEX_MAIN, ""), INIT_LAUNCHER, mHandler);

        mLaunchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharePreferenceUtil util = SharePreferenceUtil.getInstance(MainActivity.this, "user");
                String uid = util.getUid();
                String gender = util.getGender();
                String nick = util.getNick();
                String icon = util.getIcon();

                // A user with a uid must first finish their profile: gender "0" goes to gender
                // setup, then icon "0" with nick still equal to uid goes to icon and nick setup.
                // Anyone else, including users without a uid, goes to IndexActivity.
                if (!TextUtils.isEmpty(uid)) {
                    if (gender.equals("0")) {
                        Intent intent = new Intent(MainActivity.this, GenderActivity.class);
                        intent.putExtra("option", "main");
                        startActivity(intent);
                        finish();
                    } else if (icon.equals("0") && nick.equals(uid)) {
                        Intent intent = new Intent(MainActivity.this, IconNickActivity.class);
                        intent.putExtra("option", "main");
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(MainActivity.this, IndexActivity.class);
                        // These hold whatever initComplete has set so far: a null URL and false if
                        // no response has arrived yet.
                        intent.putExtra("downloadUrl", mDownloadUrl);
                        intent.putExtra("isUpdate", mIsUpdate);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(MainActivity.this, IndexActivity.class);
                    intent.putExtra("downloadUrl", mDownloadUrl);
                    intent.putExtra("isUpdate", mIsUpdate);
                    startActivity(intent);
                    finish();
                }
            }
        }, 2900);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending routing, so leaving the splash early does not start the next screen.
        mLaunchHandler.removeCallbacksAndMessages(null);
    }

    private void initComplete(String msg) {
        // "error" marks a failed request, and anything else is parsed as JSON. A parse error or
        // missing key is printed, and every field after it is skipped.
        if (!msg.equals("error")) {
            try {
                SharePreferenceUtil util = SharePreferenceUtil.getInstance(this, "job");
                JSONObject jsonObject = new JSONObject(msg);
                int ret = jsonObject.getInt("ret");
                if (ret == 1) {
                    mDownloadUrl = jsonObject.getString("downloadUrl");  // 版本更新地址
                    String version = jsonObject.getString("version");
                    // Any difference from the installed version name sets the flag, not only a
                    // newer version.
                    if (!version.equals(VersionManager.getVersionName(this))) {
                        mIsUpdate = true;
                    }

                    JSONArray tagList = jsonObject.getJSONArray("tagList");
                    // Maps tag name to jobtagid. If a name appears twice, the later id wins.
                    HashMap<String, Integer> tagIds = new HashMap<>();
                    for (int i = 0; i < tagList.length(); i++) {
                        JSONObject tag = tagList.getJSONObject(i);
                        tagIds.put(tag.getString("name"), tag.getInt("jobtagid"));
                    }
                    util.setJobTag(tagIds);

                    String cityid = jsonObject.getString("cityid");
                    util.setCityid(cityid);
                    String cityName = jsonObject.getString("cityName");
                    util.setCityName(cityName);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
