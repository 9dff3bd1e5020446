/*
 * Resets a forgotten password by phone: one button asks the server to text a code, and the other
 * submits the phone, the code and the new password typed twice. Each button validates the form
 * locally, then queues a POST through ActivityApiRequest with mHandler and a request id, and
 * MyHandler routes what 0 to codeSendComplete and what 1 to resetPassComplete. In a reply, ret 0
 * carries a reason that picks a toast, and any other ret is success. A successful code send starts
 * TimeCount, which locks the send button until it ends or onDestroy cancels it.
 */
package com.galvabex.work.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PassResetActivity extends BaseActivity {
  	/**
  	 * Created along with the activity, so it binds to the main looper and reply callbacks run
  	 * where toasts and view changes are allowed.
  	 */
  	private MyHandler mHandler = new MyHandler(this);
  	/** The resend countdown, cancelled with the screen. */
  	private TimeCount mTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_reset);

				// One listener serves both buttons and branches on the clicked view's id.
				View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
										case R.id.activity_reset_pass_code_send:
												codeSend();
												break;
                    case R.id.activity_reset_pass_resetbutton:
												resetPass();
												break;
                }
            }
        };

				Button codeSend = (Button) findViewById(R.id.activity_reset_pass_code_send);
        codeSend.setOnClickListener(clickListener);

				Button reset = (Button) findViewById(R.id.activity_reset_pass_resetbutton);
        reset.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTime stays null until a code send succeeds; cancelling stops ticks from touching the
        // button once the screen is gone.
        if (mTime != null) {
            mTime.cancel();
        }
    }

		/**
		 * Checks the phone, empty before format, and sends the request only when both pass, so a
		 * bad number costs one toast and no network call. Id 0 matches MyHandler's
		 * codeSendComplete case.
		 */
		private void codeSend(){
			EditText mobile = (EditText) findViewById(R.id.activity_reset_pass_mobile);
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

                ActivityApiRequest.getInstance(this).addPostRequestQueue(ApiConf.api(ApiConf.LOGIN_CODE,""), 0, mHandler, map);
              }

		}

		/**
		 * A ret 0 reply with an unlisted reason shows nothing. Malformed JSON or a missing ret or
		 * reason key throws into the catch, which only prints the trace, so the user gets no
		 * message and no countdown.
		 */
		private void codeSendComplete(String obj){
			String mobileEmpty = getString(R.string.mobile_empty);
			String mobileError = getString(R.string.mobile_error);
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
                }
            } else {
                Toast.makeText(this, success, Toast.LENGTH_SHORT).show();

								//180秒倒计时内不可以重复发送验证码
                mTime = new TimeCount(180000, 1000);
                // 180000 ms in 1000 ms steps gives about 180 label updates.
                mTime.start();
              }
        } catch (Exception e) {
                e.printStackTrace();
        }

		}
		
		/**
		 * Shows only the first failure, in this order: phone empty, phone format, code, new
		 * password, repeat, format, then equality. Format is tested before equality, so a new
		 * password 'abc1' with repeat 'abc2' reports the format toast. The repeat itself is never
		 * format-checked, only compared.
		 */
		private void resetPass(){
			EditText mobile = (EditText) findViewById(R.id.activity_reset_pass_mobile);
			EditText code = (EditText) findViewById(R.id.activity_reset_pass_code);
			EditText newpass = (EditText) findViewById(R.id.activity_reset_pass_newpass);
			EditText renewpass = (EditText) findViewById(R.id.activity_reset_pass_renewpass);

			String mobileStr = mobile.getText().toString();
			String codeStr = code.getText().toString();
			String newpassStr = newpass.getText().toString();
			String renewpassStr = renewpass.getText().toString();

			String mobileEmpty = getString(R.string.mobile_empty);
			String mobileError = getString(R.string.mobile_error);
			String codeEmpty = getString(R.string.code_empty);
			String newpassEmpty = getString(R.string.newpass_empty);
			String newpassAgain = getString(R.string.newpass_again);
			String passFormat = getString(R.string.pass_format);
			String notEqual = getString(R.string.pass_not_equal);

			if (mobileStr.equals("")) {
							Toast.makeText(this, mobileEmpty, Toast.LENGTH_SHORT).show();
					} else if (!isMobile(mobileStr)) {
							Toast.makeText(this, mobileError, Toast.LENGTH_SHORT).show();
					} else if (codeStr.equals("")) {
					 		Toast.makeText(this, codeEmpty, Toast.LENGTH_SHORT).show();
					} else if (newpassStr.equals("")) {
					 		Toast.makeText(this, newpassEmpty, Toast.LENGTH_SHORT).show();
					} else if (renewpassStr.equals("")) {
					 		Toast.makeText(this, newpassAgain, Toast.LENGTH_SHORT).show();
					} else if (!isPassword(newpassStr)) {
					 		Toast.makeText(this, passFormat, Toast.LENGTH_SHORT).show();
					} else if (!renewpassStr.equals(newpassStr)) {
					 		Toast.makeText(this, notEqual, Toast.LENGTH_SHORT).show();
					} else {
							Map<String, String> map = new HashMap<>();
							map.put("mobile", mobile.getText().toString());
							map.put("code", code.getText().toString());
							map.put("newpass", newpass.getText().toString());
							map.put("renewpass", renewpass.getText().toString());

							// Request id 1 sends the reply to resetPassComplete.
							ActivityApiRequest.getInstance(this).addPostRequestQueue(ApiConf.api(ApiConf.LOGIN_PASS_RESET,""), 1, mHandler, map);
						}

		}

		/**
		 * Maps server refusals to the same toasts as the local checks, plus code_error, which only
		 * the server can report. Success opens LoginActivity; parse errors or missing keys end in
		 * the catch with no toast.
		 */
		private void resetPassComplete(String obj){
			String mobileEmpty = getString(R.string.mobile_empty);
			String mobileError = getString(R.string.mobile_error);
			String codeEmpty = getString(R.string.code_empty);
			String codeError = getString(R.string.code_error);
			String newpassEmpty = getString(R.string.newpass_empty);
			String passFormat = getString(R.string.pass_format);
			String notEqual = getString(R.string.pass_not_equal);
			String success = getString(R.string.pass_reset_success);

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
										case "code empty":
												Toast.makeText(this, codeEmpty, Toast.LENGTH_SHORT).show();
												break;
                    case "code error":
                        Toast.makeText(this, codeError, Toast.LENGTH_SHORT).show();
                        break;
										case "pass empty":
												Toast.makeText(this, newpassEmpty, Toast.LENGTH_SHORT).show();
												break;
                    case "pass error":
                        Toast.makeText(this, passFormat, Toast.LENGTH_SHORT).show();
                        break;
										case "renewpass error":
												Toast.makeText(this, notEqual, Toast.LENGTH_SHORT).show();
												break;

                }
            } else {
                Toast.makeText(this, success, Toast.LENGTH_SHORT).show();

								Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);

              }
        } catch (Exception e) {
                e.printStackTrace();
        }

		}

		/**
		 * Accepts eleven digits starting with 1: '13800000000' passes, while ten digits or a
		 * leading 2 fail.
		 */
		public static boolean isMobile(String mobile) {
	        Pattern pt = Pattern.compile("^1[0-9]{10}$");
	        Matcher mt = pt.matcher(mobile);
	        return mt.matches();
		}

		/**
		 * Accepts 6 to 20 ASCII letters, digits or underscores in Java's default mode: 'abc_12'
		 * passes, 'abc12' is too short, and 'abc 123' fails on the space.
		 */
		public static boolean isPassword(String password) {
			Pattern pt = Pattern.compile("^\\w{6,20}$");
	        Matcher mt = pt.matcher(password);
	        return mt.matches();
	    }

		/**
		 * The button is looked up as a field initializer when the timer is built. That only
		 * happens after a successful reply, so the layout is already set.
		 */
		class TimeCount extends CountDownTimer {
			Button codeSend = (Button) PassResetActivity.this.findViewById(R.id.activity_reset_pass_code_send);

	    public TimeCount(long millisInFuture, long countDownInterval) {
					super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
			}

			/**
			 * Fires at start and then about once a second. Integer division floors the seconds, so
			 * 179500 ms left shows 179 before the code_input text.
			 */
			@Override
		    public void onTick(long millisUntilFinished) {
		        codeSend.setBackgroundResource(R.drawable.button_unable);
			      codeSend.setClickable(false);
		        String codeStr = millisUntilFinished / 1000 + getString(R.string.code_input);
			      codeSend.setText(codeStr);
		    }

		    /**
		     * Re-enables the button so that a new code can be requested.
		     */
		    @Override
		    public void onFinish() {
						codeSend.setText(getString(R.string.code_get_again));
						codeSend.setClickable(true);
		        codeSend.setBackgroundResource(R.drawable.button_selector);
		    }
		}

		/**
		 * Static, with a weak reference, so a pending reply does not keep a closed screen from
		 * being collected.
		 */
		private static class MyHandler extends Handler {
				private final WeakReference<PassResetActivity> mActivity;

				public MyHandler(PassResetActivity activity) {
						mActivity = new WeakReference<PassResetActivity>(activity);
				}

				@Override
				public void handleMessage(Message msg) {
						// A collected activity drops the reply, and a what other than 0 or 1 is
						// ignored. msg.obj must be a String or the cast throws.
						if (mActivity.get() != null) {
								switch (msg.what) {
										case 0:
												mActivity.get().codeSendComplete((String) msg.obj);
												break;
                    case 1:
                        mActivity.get().resetPassComplete((String) msg.obj);
                        break;
                }
            }
        }
    }


}
