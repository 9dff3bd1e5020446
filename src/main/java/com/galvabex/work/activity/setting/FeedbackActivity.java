/*
 * Feedback screen: tapping the save button checks the text box and, if it is not empty, posts the
 * user's uid and text to the feedback API. The reply comes back through MyHandler as message 0 and
 * goes to submitComplete. submitComplete either shows an error toast or shows a success toast and
 * closes the screen.
 */
package com.galvabex.work.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
    /**
     * Passed with the feedback request so the reply reaches this handler; request code 0 is the
     * value it routes to submitComplete.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        TextView submit = (TextView)findViewById(R.id.activity_feedback_savebutton);
        submit.setOnClickListener(new View.OnClickListener() {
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

        EditText content = (EditText)findViewById(R.id.activity_feedback_content);

        String contentEmpty = this.getString(R.string.feedback_empty);


        // Only a completely empty string is rejected; whitespace-only text such as "   " passes
        // this check and is sent.
        if (content.getText().toString().equals("")) {
            Toast.makeText(this, contentEmpty, Toast.LENGTH_SHORT).show();
        }
        else {
            // The uid is read from the "user" preferences, the same store SettingActivity empties
            // on logout.
            String uid = SharePreferenceUtil.getInstance(this, "user").getUid();

            Map<String, String> map = new HashMap<>();
            map.put("uid", uid);
            map.put("content", content.getText().toString());

            // The code 0 given here must match the case in MyHandler.handleMessage, or the reply
            // is never handled.
            ActivityApiRequest.getInstance(this).addPostRequestQueue(ApiConf.api(ApiConf.FEEDBACK, ""), 0, mHandler, map);
        }
    }

    /**
     * submit completed
     */
    private void submitComplete(String obj) {

        String contentEmpty = this.getString(R.string.feedback_empty);
        String success = this.getString(R.string.feedback_success);

        try {
            JSONObject jsonObject = new JSONObject(obj);
            // getInt throws when "ret" is missing or not numeric, and the catch below only logs
            // it, so the user sees no message.
            int ret = jsonObject.getInt("ret");
            // A ret of 0 is treated as a rejection and any other value as success.
            if (ret == 0) {

                String reason = jsonObject.getString("reason");

                // "content empty" is the only reason mapped to a toast; any other reason leaves
                // the screen silent and open.
                if (reason.equals("content empty")) {

                    Toast.makeText(this, contentEmpty, Toast.LENGTH_SHORT).show();

                }
            }
            else {
                Toast.makeText(this, success, Toast.LENGTH_SHORT).show();

                this.finish();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------- inner handler class start ----------------------------------------
    private static class MyHandler extends Handler {
        /**
         * Held weakly so a queued reply does not keep a finished activity in memory; once it is
         * collected, replies are dropped.
         */
        private final WeakReference<FeedbackActivity> mActivity;

        public MyHandler(FeedbackActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                // Only code 0 is handled; messages with any other what value are ignored.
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
