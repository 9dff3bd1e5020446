/*
 * Settings screen: one click listener dispatches on view id to open the password, feedback or
 * about screens, clear the cache, check for a new version or log out. The version check is a GET
 * whose reply returns through MyHandler as message 0 to getNewVersionComplete. That method
 * compares the server version with the installed one and either shows an up-to-date toast or opens
 * the update dialog. Logout empties the "user" preferences, sends a local "LOGOUT" broadcast and
 * closes this screen. On start the installed version is shown as "v" plus the version name.
 */
package com.galvabex.work.activity.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.LoginOnClickListener;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.DataCleanManager;
import com.galvabex.work.util.SharePreferenceUtil;
import com.galvabex.work.util.VersionManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {
    /**
     * Passed with the version request so the reply reaches this handler; code 0 is routed to
     * getNewVersionComplete.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // One listener is shared by the six clickable views wired below; the switch picks the
        // action from the clicked view's id, and unknown ids fall to default and do nothing.
        View.OnClickListener clickListener = new LoginOnClickListener() {
            @Override
            public void click(View v) {
                switch (v.getId()) {
                    // 修改密码
                    case R.id.layout_activity_setting_reset_pass:
                        Intent intent = new Intent(SettingActivity.this, PassModActivity.class);
                        startActivity(intent);
                        break;

                    // 清除缓存
                    case R.id.layout_data_clean:
                        // The success toast is shown as soon as clearAllCache returns; no result
                        // is checked.
                        DataCleanManager.clearAllCache(SettingActivity.this);
                        Toast.makeText(SettingActivity.this, SettingActivity.this.getString(R.string.data_clean_success), Toast.LENGTH_SHORT).show();
                        break;

                    // 检验版本更新
                    case R.id.activity_setting_version_check:
                        // Only sends the request; the result is handled later in
                        // getNewVersionComplete.
                        getNewVersion();
                        break;

                    // 意见反馈
                    case R.id.activity_setting_feedback:
                        Intent feedback = new Intent(SettingActivity.this, FeedbackActivity.class);
                        startActivity(feedback);
                        break;

                    // 关于我们
                    case R.id.activity_setting_about:
                        Intent about = new Intent(SettingActivity.this, AboutUsActivity.class);
                        startActivity(about);
                        break;

                    // 注销
                    case R.id.activity_setting_logoutbutton:
                        logout();
                        break;

                    default:
                        break;
                }
            }

        };

        // 修改密码按钮
        LinearLayout layoutPassReset = (LinearLayout) findViewById(R.id.layout_activity_setting_reset_pass);
        layoutPassReset.setOnClickListener(clickListener);

        // 清除缓存按钮
        LinearLayout layoutClearData = (LinearLayout) findViewById(R.id.layout_data_clean);
        layoutClearData.setOnClickListener(clickListener);

        // 版本查询
        LinearLayout versionCheck = (LinearLayout) findViewById(R.id.activity_setting_version_check);
        versionCheck.setOnClickListener(clickListener);

        // 意见反馈
        LinearLayout feedback = (LinearLayout) findViewById(R.id.activity_setting_feedback);
        feedback.setOnClickListener(clickListener);

        // 关于我们
        LinearLayout about = (LinearLayout) findViewById(R.id.activity_setting_about);
        about.setOnClickListener(clickListener);

        // 退出按钮
        Button btLogout = (Button) findViewById(R.id.activity_setting_logoutbutton);
        btLogout.setOnClickListener(clickListener);

        // version
        TextView tvCurrentVersion = (TextView) findViewById(R.id.current_version);
        // A versionName of "1.2" is shown as "v1.2"; if the lookup fails, getVersion returns a
        // fallback text instead.
        tvCurrentVersion.setText(this.getVersion());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取最新版本信息
     */
    private void getNewVersion() {

        // 查看版本最新信息
        try {
            // The code 0 must match the case in MyHandler.handleMessage; an exception while
            // queueing is only logged and nothing is shown.
            ActivityApiRequest.getInstance(this).addGetRequestQueue(ApiConf.api(ApiConf.VERSION_ANDROID, ""), 0, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取Android最新版本completed
     */
    private void getNewVersionComplete(String obj) {

        String newestVersion = this.getString(R.string.newest_version);

        try {
            // The installed name comes from VersionManager, not from getVersion, so it has no "v"
            // prefix and can be compared with the server value.
            String localVersion = VersionManager.getVersionName(this);
            JSONObject jsonObject = new JSONObject(obj);
            // getString throws if "version" or "downloadUrl" is absent, so a reply without a
            // download URL ends in the catch even when the versions match, and no toast appears.
            String serverVersion = jsonObject.getString("version");
            String downloadUrl = jsonObject.getString("downloadUrl");

            // This is plain string equality, not an ordering: any difference, such as "1.2"
            // installed and "1.2.0" from the server, or an older server version, opens the update
            // dialog.
            if (serverVersion.equals(localVersion)) {
                Toast.makeText(this, newestVersion, Toast.LENGTH_SHORT).show();
            }
            else {
                // The download URL from the reply is handed to the dialog, which is shown only in
                // this mismatch branch.
                VersionManager versionManager = new VersionManager(this, downloadUrl);
                versionManager.showUpdateDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 注销
     */
    private void logout() {
        // Every profile field listed is set to "" and every counter to 0 in the same "user" store
        // the other screens read the uid from.
        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");
        sharePreferenceUtil.setUid("");
        sharePreferenceUtil.setUserToken("");
        sharePreferenceUtil.setNick("");
        sharePreferenceUtil.setGender("");
        sharePreferenceUtil.setBirthday("");
        sharePreferenceUtil.setIconurl("");
        sharePreferenceUtil.setIcon("");
        sharePreferenceUtil.setIntro("");
        sharePreferenceUtil.setName("");
        sharePreferenceUtil.setMobile("");
        sharePreferenceUtil.setDegree("");
        sharePreferenceUtil.setHometown("");
        sharePreferenceUtil.setJobstate("");
        sharePreferenceUtil.setCurrentplace("");
        sharePreferenceUtil.setWishplace("");
        sharePreferenceUtil.setGenderstr("");
        sharePreferenceUtil.setJobstatestr("");
        sharePreferenceUtil.setDegreestr("");
        sharePreferenceUtil.setHometownstr("");
        sharePreferenceUtil.setCurrentplacestr("");
        sharePreferenceUtil.setWishplacestr("");
        sharePreferenceUtil.setNoticeNum(0);
        sharePreferenceUtil.setSystemNoticeNum(0);
        sharePreferenceUtil.setJobNoticeNum(0);
        sharePreferenceUtil.setForumNoticeNum(0);
        sharePreferenceUtil.setMessageNoticeNum(0);
        sharePreferenceUtil.setFriendRequestNum(0);
        sharePreferenceUtil.setAccgold(0);
        sharePreferenceUtil.setNowgold(0);
        sharePreferenceUtil.setRank(0);

        // The broadcast goes out after the preferences are cleared, so a "LOGOUT" receiver that
        // reads them sees empty values; LocalBroadcastManager keeps it inside this app's process.
        Intent intent = new Intent();
        intent.setAction("LOGOUT");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // 发送广播
        localBroadcastManager.sendBroadcast(intent);

        // Only this activity is finished here.
        this.finish();
    }


    /**
     * Reads versionName of the installed package; a failed lookup is logged and replaced by the
     * can_not_find_version_name text instead of throwing.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return "v" + version;
        } catch (Exception e) {
            e.printStackTrace();
            return this.getString(R.string.can_not_find_version_name);
        }
    }


    // ---------------------------------------- inner handler class start ----------------------------------------
    private static class MyHandler extends Handler {
        /**
         * Held weakly so a pending version reply does not keep a closed settings screen in memory.
         */
        private final WeakReference<SettingActivity> mActivity;

        public MyHandler(SettingActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                // Only code 0 is handled; other what values are ignored.
                switch (msg.what) {
                    case 0:
                        mActivity.get().getNewVersionComplete((String) msg.obj);
                        break;

                }
            }
        }
    }
    // ---------------------------------------- inner handler class end ----------------------------------------


}
