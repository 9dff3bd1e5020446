/*
 * Password change screen: submit checks the three fields locally, then posts uid, old, new and
 * repeated password to the password-change API. The reply returns through MyHandler as message 0
 * to submitComplete. submitComplete maps the server's reason string to the same texts the local
 * checks use, or shows success and closes the screen. isPassword holds the only format rule and is
 * applied to the new password.
 */
package com.galvabex.work.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class PassModActivity extends BaseActivity {
    /**
     * Passed with the request so the reply reaches this handler; request code 0 is the value it
     * routes to submitComplete.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pass_mod);

        // 提交按钮
        Button button = (Button)findViewById(R.id.activity_pass_mod_submit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 提交按钮处理
     */
    private void submit() {

        EditText oldpass = (EditText)findViewById(R.id.activity_pass_mod_oldpass);
        EditText newpass = (EditText)findViewById(R.id.activity_pass_mod_newpass);
        EditText renewpass = (EditText)findViewById(R.id.activity_pass_mod_renewpass);

        String oldpassStr = oldpass.getText().toString();
        String newpassStr = newpass.getText().toString();
        String renewpassStr = renewpass.getText().toString();

        String oldpassEmpty = this.getString(R.string.oldpass_empty);
        String newpassEmpty = this.getString(R.string.newpass_empty);
        String newpassAgain = this.getString(R.string.newpass_again);
        String passFormat = this.getString(R.string.pass_format);
        String notEqual = this.getString(R.string.pass_not_equal);


        // Checks run in this order and only the first failure is shown: old "abc", new "abc",
        // repeat "" shows the repeat-empty message even though "abc" is also too short.
        if (oldpassStr.equals("")) {
            Toast.makeText(this, oldpassEmpty, Toast.LENGTH_SHORT).show();
        }
        else if (newpassStr.equals("")) {
            Toast.makeText(this, newpassEmpty, Toast.LENGTH_SHORT).show();
        }
        else if (renewpassStr.equals("")) {
            Toast.makeText(this, newpassAgain, Toast.LENGTH_SHORT).show();
        }
        else if (!this.isPassword(newpassStr)) {
            Toast.makeText(this, passFormat, Toast.LENGTH_SHORT).show();
        }
        else if (!renewpassStr.equals(newpassStr)) {
            Toast.makeText(this, notEqual, Toast.LENGTH_SHORT).show();
        }
        else {
            // The uid is read from the same "user" preferences that SettingActivity empties on
            // logout.
            String uid = SharePreferenceUtil.getInstance(this, "user").getUid();

            Map<String, String> map = new HashMap<>();
            map.put("uid", uid);
            // The fields are read again, which gives the same strings checked above since nothing
            // runs in between.
            map.put("oldpass", oldpass.getText().toString());
            map.put("newpass", newpass.getText().toString());
            map.put("renewpass", renewpass.getText().toString());

            // The code 0 must match the case in MyHandler.handleMessage, or the reply is never
            // handled.
            ActivityApiRequest.getInstance(this).addPostRequestQueue(ApiConf.api(ApiConf.LOGIN_PASS_MOD, ""), 0, mHandler, map);
        }
    }

    /**
     * submit completed
     */
    private void submitComplete(String obj) {

        String oldpassEmpty = this.getString(R.string.oldpass_empty);
        String oldpassError = this.getString(R.string.oldpass_error);
        String newpassEmpty = this.getString(R.string.newpass_empty);
        String passFormat = this.getString(R.string.pass_format);
        String notEqual = this.getString(R.string.pass_not_equal);
        String success = this.getString(R.string.pass_mod_success);

        try {
            JSONObject jsonObject = new JSONObject(obj);
            // A missing or non-numeric "ret" throws into the catch below, which only logs, so the
            // user sees nothing.
            int ret = jsonObject.getInt("ret");
            // A ret of 0 is treated as a rejection and any other value as success.
            if (ret == 0) {

                String reason = jsonObject.getString("reason");

                // "newpass error" and "renewpass error" reuse the local format and mismatch texts;
                // any reason not listed shows nothing and keeps the screen open.
                switch (reason) {
                    case "oldpass empty":
                        Toast.makeText(this, oldpassEmpty, Toast.LENGTH_SHORT).show();
                        break;
                    case "oldpass error":
                        Toast.makeText(this, oldpassError, Toast.LENGTH_SHORT).show();
                        break;
                    case "newpass empty":
                        Toast.makeText(this, newpassEmpty, Toast.LENGTH_SHORT).show();
                        break;
                    case "newpass error":
                        Toast.makeText(this, passFormat, Toast.LENGTH_SHORT).show();
                        break;
                    case "renewpass error":
                        Toast.makeText(this, notEqual, Toast.LENGTH_SHORT).show();
                        break;

                }
            }
            else {
                Toast.makeText(this, success, Toast.LENGTH_SHORT).show();

                finish();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证密码输入
     */
    private boolean isPassword(String password) {
        // Here \w means ASCII letters, digits and underscore, with a length of 6 to 20: "abc_123"
        // passes, while "abc12" (five characters) and "abc-123" (hyphen) fail. The pattern is
        // compiled again on every call.
        Pattern pt = Pattern.compile("^\\w{6,20}$");
        Matcher mt = pt.matcher(password);
        // matches() requires the whole string to fit the pattern, so a valid prefix followed by
        // other characters is rejected.
        return  mt.matches();
    }

    // ---------------------------------------- inner handler class start ----------------------------------------
    private static class MyHandler extends Handler {
        /**
         * Held weakly so a queued reply does not keep a finished activity alive; replies after it
         * is collected are dropped.
         */
        private final WeakReference<PassModActivity> mActivity;

        public MyHandler(PassModActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                // Only code 0 is handled; other what values are ignored.
                switch (msg.what) {
                    case 0:
                        mActivity.get().submitComplete((String) msg.obj);
                        break;

                }
            }
        }
    }
    // ---------------------------------------- inner handler class end ----------------------------------------


}
