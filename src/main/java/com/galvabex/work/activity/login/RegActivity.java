/*
 * Registers a new account by phone: one button requests an SMS code, another submits the phone,
 * password and code, and a third opens LoginActivity. Both server calls are validated locally,
 * then queued through ActivityApiRequest with mHandler, whose what 0 and 1 reach codeSendComplete
 * and regComplete. Replies with ret 0 name a reason that picks a toast, and other ret values
 * succeed. A successful code send starts the TimeCount lock on the send button. A successful
 * registration stores the user in the "user" preferences, broadcasts LOGIN and moves on to
 * GenderActivity.
 */
package com.galvabex.work.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.activity.user.GenderActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegActivity extends BaseActivity {
  	/**
  	 * Weak-reference handler; what 0 goes to codeSendComplete and what 1 goes to regComplete.
  	 */
  	private MyHandler mHandler = new MyHandler(this);
  	/** The resend countdown, cancelled with the screen. */
  	private TimeCount mTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);

				// One listener serves all three buttons; the login button only starts
				// LoginActivity, with no checks.
				View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.loginButton:
												Intent intent = new Intent(RegActivity.this, LoginActivity.class);
		            				startActivity(intent);
												break;
										case R.id.activity_reg_code_send:
												codeSend();
												break;
                    case R.id.activity_reg_regbutton:
                        reg();
                        break;
                }
            }
        };

				Button loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(clickListener);
				Button codeSend = (Button) findViewById(R.id.activity_reg_code_send);
        codeSend.setOnClickListener(clickListener);
				Button regButton = (Button) findViewById(R.id.activity_reg_regbutton);
        regButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTime exists only after a successful code send; cancelling keeps ticks off the button
        // once the screen is gone.
        if (mTime != null) {
            mTime.cancel();
        }
    }

		/**
		 * Rejects an empty or malformed phone with one toast and no request. Otherwise it asks for
		 * a code with id 0, the case MyHandler sends to codeSendComplete.
		 */
		private void codeSend(){
			EditText mobile = (EditText) findViewById(R.id.activity_reg_mobile);
      String mobileStr = mobile.getText().toString();

			String mobileEmpty = getString(R.string.mobile_empty);
			String mobileError = getString(R.string.mobile_error);

      if (mobileStr.equals("")) {
                Toast.makeText(this, mobileEmpty, Toast.LENGTH_SHORT).show();
          } else if (!isMobile(mobileStr)) {
                Toast.makeText(this, mobileError, Toast.LENGTH_SHORT).show();
          } else {
                Map<String, String> map = new HashMap<>();
                map.put("mobile", mobile.getText().toString());

                ActivityApiRequest.getInstance(this).addPostRequestQueue(ApiConf.api(ApiConf.REG_CODE,""), 0, mHandler, map);
              }

		}

		/**
		 * A ret 0 reply names why the code was refused, including 'mobile has reged'. An unlisted
		 * reason shows nothing, and bad JSON or a missing key only prints a trace, with no
		 * countdown.
		 */
		private void codeSendComplete(String obj){
			String mobileEmpty = getString(R.string.mobile_empty);
			String mobileError = getString(R.string.mobile_error);
			String mobileReged = getString(R.string.mobile_reged);
			String success = getString(R.string.code_send_success);

			try {
						JSONObject jsonObject = new JSONObject(obj);

						int ret = jsonObject.getInt("ret");
						if (ret == 0) {
								String reason = jsonObject.getString("reason");
								switch (reason) {
										case "mobile empty":
												Toast.makeText(this, mobileEmpty, Toast.LENGTH_SHORT).show();
												break;
                    case "mobile error":
                        Toast.makeText(this, mobileError, Toast.LENGTH_SHORT).show();
                        break;
                    case "mobile has reged":
                        Toast.makeText(this, mobileReged, Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                Toast.makeText(this, success, Toast.LENGTH_SHORT).show();

								//180秒倒计时内不可以重复发送验证码
                mTime = new TimeCount(180000, 1000);
                // Each second of the 180000 ms run relabels the button, about 180 times.
                mTime.start();
              }
        } catch (Exception e) {
                e.printStackTrace();
        }

		}

		/**
		 * Shows only the first failure, in this order: phone empty, phone format, password empty,
		 * password format, code empty. The code is only checked for presence, so its correctness
		 * rests on the server's 'code error' reply. With a valid phone, password 'abc' gives the
		 * format toast even when the code is blank.
		 */
		private void reg(){
			EditText mobile = (EditText) findViewById(R.id.activity_reg_mobile);
			EditText pass = (EditText) findViewById(R.id.activity_reg_pass);
			EditText code = (EditText) findViewById(R.id.activity_reg_code);

			String mobileStr = mobile.getText().toString();
			String passStr = pass.getText().toString();
			String codeStr = code.getText().toString();

			String mobileEmpty = getString(R.string.mobile_empty);
			String mobileError = getString(R.string.mobile_error);
			String passEmpty = getString(R.string.pass_empty);
			String passFormat = getString(R.string.pass_format);
			String codeEmpty = getString(R.string.code_empty);

			if (mobileStr.equals("")) {
							Toast.makeText(this, mobileEmpty, Toast.LENGTH_SHORT).show();
					} else if (!isMobile(mobileStr)) {
							Toast.makeText(this, mobileError, Toast.LENGTH_SHORT).show();
					} else if (passStr.equals("")) {
					 Toast.makeText(this, passEmpty, Toast.LENGTH_SHORT).show();
					} else if (!isPassword(passStr)) {
					 Toast.makeText(this, passFormat, Toast.LENGTH_SHORT).show();
					} else if (codeStr.equals("")) {
					 Toast.makeText(this, codeEmpty, Toast.LENGTH_SHORT).show();
					} else {
							Map<String, String> map = new HashMap<>();
							map.put("mobile", mobile.getText().toString());
							map.put("pass", pass.getText().toString());
							map.put("code", code.getText().toString());

							// Id 1 routes the reply to regComplete.
							ActivityApiRequest.getInstance(this).addPostRequestQueue(ApiConf.api(ApiConf.REG,""), 1, mHandler, map);
						}

		}

		/**
		 * The three invitermobile reasons are mapped even though this form sends no inviter field.
		 * On success, uid, user_token, userInfo and taskret are all read before any toast,
		 * broadcast or write, so a reply missing one of them changes nothing.
		 */
		private void regComplete(String obj){
			String mobileEmpty = getString(R.string.mobile_empty);
			String mobileError = getString(R.string.mobile_error);
			String mobileReged = getString(R.string.mobile_reged);
			String inviterEmpty = getString(R.string.inviter_empty);
			String inviterError = getString(R.string.inviter_error);
			String inviterNotExist = getString(R.string.inviter_not_exist);
			String passEmpty = getString(R.string.pass_empty);
			String passFormat = getString(R.string.pass_format);
			String codeEmpty = getString(R.string.code_empty);
			String codeError = getString(R.string.code_error);

			try {
						JSONObject jsonObject = new JSONObject(obj);

						int ret = jsonObject.getInt("ret");
						if (ret == 0) {
								String reason = jsonObject.getString("reason");
								switch (reason) {
										case "mobile empty":
												Toast.makeText(this, mobileEmpty, Toast.LENGTH_SHORT).show();
												break;
                    case "mobile error":
                        Toast.makeText(this, mobileError, Toast.LENGTH_SHORT).show();
                        break;
                    case "mobile has reged":
                        Toast.makeText(this, mobileReged, Toast.LENGTH_SHORT).show();
                        break;
                    case "invitermobile empty":
                        Toast.makeText(this, inviterEmpty, Toast.LENGTH_SHORT).show();
                        break;
                    case "invitermobile error":
                        Toast.makeText(this, inviterError, Toast.LENGTH_SHORT).show();
                        break;
                    case "invitermobile not exist":
                        Toast.makeText(this, inviterNotExist, Toast.LENGTH_SHORT).show();
                        break;
                    case "pass empty":
                        Toast.makeText(this, passEmpty, Toast.LENGTH_SHORT).show();
                        break;
                    case "pass error":
                        Toast.makeText(this, passFormat, Toast.LENGTH_SHORT).show();
                        break;
                    case "code empty":
                        Toast.makeText(this, codeEmpty, Toast.LENGTH_SHORT).show();
                        break;
                    case "code error":
                        Toast.makeText(this, codeError, Toast.LENGTH_SHORT).show();
                        break;

                }
            } else {
                String uid = jsonObject.getString("uid");
                String user_token = jsonObject.getString("user_token");
                JSONObject userObject = jsonObject.getJSONObject("userInfo");
                // taskret 1 sends an in-process TASK_COMPLETE broadcast and shows reg_success and
                // obtain_800_gold joined by a comma. Any other value shows reg_success alone.
                int taskret = jsonObject.getInt("taskret");

								//任务完成的消息发送
								if(taskret == 1){
									Intent intent = new Intent();
									intent.setAction("TASK_COMPLETE");
									LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
									localBroadcastManager.sendBroadcast(intent);
									Toast.makeText(this, getString(R.string.reg_success)+","+getString(R.string.obtain_800_gold), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(this, getString(R.string.reg_success), Toast.LENGTH_SHORT).show();
								}

								// The userInfo fields are read and written one by one. If a key is
								// missing, getString throws midway, which leaves the earlier
								// fields stored and skips the LOGIN broadcast and the move to
								// GenderActivity.
								SharePreferenceUtil preferences = SharePreferenceUtil.getInstance(this, "user");

								preferences.setUid(uid);
		            preferences.setUserToken(user_token);
								preferences.setNick(userObject.getString("nick"));
								preferences.setGender(userObject.getString("gender"));
								preferences.setIcon(userObject.getString("icon"));
								preferences.setIconurl(userObject.getString("iconurl"));
								preferences.setIntro(userObject.getString("intro"));
								preferences.setName(userObject.getString("name"));
		            preferences.setType(userObject.getString("type"));

								//登录的消息发送
								Intent intent = new Intent();
								// LOGIN goes out only once every preference call has returned
								// without throwing.
								intent.setAction("LOGIN");
								LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
								localBroadcastManager.sendBroadcast(intent);

								//完成后，跳转到性别选择页面
								Intent intent1 = new Intent(this,GenderActivity.class);
								intent1.putExtra("option", "reg");
								startActivity(intent1);
              }
        } catch (Exception e) {
                e.printStackTrace();
        }

		}

		/**
		 * Accepts eleven digits with a leading 1: '13800000000' passes, while '1380000000' fails
		 * on length.
		 */
		public static boolean isMobile(String mobile) {
	        Pattern pt = Pattern.compile("^1[0-9]{10}$");
	        Matcher mt = pt.matcher(mobile);
	        return mt.matches();
		}

		/**
		 * Accepts 6 to 20 ASCII letters, digits or underscores: 'pass_word' passes, 'pw123' is too
		 * short, and 'pass-word' fails on the hyphen.
		 */
		public static boolean isPassword(String password) {
			Pattern pt = Pattern.compile("^\\w{6,20}$");
	        Matcher mt = pt.matcher(password);
	        return mt.matches();
	    }

		/**
		 * Locks the send-code button during the countdown. Its button field is resolved when the
		 * timer is built, after setContentView, because timers are only made from a successful
		 * reply.
		 */
		class TimeCount extends CountDownTimer {
			Button codeSend = (Button) RegActivity.this.findViewById(R.id.activity_reg_code_send);

	    public TimeCount(long millisInFuture, long countDownInterval) {
					super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
			}

			/**
			 * Seconds are floored, so 59999 ms left reads 59 before the code_input text. The
			 * disabled style is reapplied on every tick.
			 */
			@Override
		    public void onTick(long millisUntilFinished) {
		        codeSend.setBackgroundResource(R.drawable.button_unable);
			      codeSend.setClickable(false);
		        String codeStr = millisUntilFinished / 1000 + getString(R.string.code_input);
			      codeSend.setText(codeStr);
		    }

		    /**
		     * Restores the text, clicking and selector background so that another code can be
		     * requested.
		     */
		    @Override
		    public void onFinish() {
						codeSend.setText(getString(R.string.code_get_again));
						codeSend.setClickable(true);
		        codeSend.setBackgroundResource(R.drawable.button_selector);
		    }
		}

		/**
		 * Static and weakly bound, so a queued reply neither keeps the closed activity alive nor
		 * reaches it after collection.
		 */
		private static class MyHandler extends Handler {
				private final WeakReference<RegActivity> mActivity;

				public MyHandler(RegActivity activity) {
						mActivity = new WeakReference<RegActivity>(activity);
				}

				@Override
				public void handleMessage(Message msg) {
						// A null referent drops the reply, and unknown what values are ignored. A
						// non-String msg.obj fails the cast.
						if (mActivity.get() != null) {
								switch (msg.what) {
										case 0:
												mActivity.get().codeSendComplete((String) msg.obj);
												break;
                    case 1:
                        mActivity.get().regComplete((String) msg.obj);
                        break;
                }
            }
        }
    }


}
