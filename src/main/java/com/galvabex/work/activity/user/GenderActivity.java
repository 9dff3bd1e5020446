/*
 * Lets the user pick a gender on first login by tapping one of two layouts. The choice is posted
 * to the user-info update endpoint. A reply with ret 1 saves the choice in the "user" preferences
 * and broadcasts USER_INFO_UPDATE. The choice is held in mChoice between the tap and the reply,
 * which comes back through MyHandler. After a successful save the screen goes to IconNickActivity
 * if the avatar or nickname is still unset, otherwise to IndexActivity when the "option" extra is
 * "main", and finishes in every success case.
 */
package com.galvabex.work.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.activity.IndexActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首次登录选择性别
 */
public class GenderActivity extends BaseActivity {

	/**
	 * Holds the code from the latest tap ("1" or "2") so the reply handler can store it. Each tap
	 * overwrites it, so after two quick taps the second choice is stored.
	 */
	private String mChoice = "";
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gender);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any view other than layout_male maps to "2".
				genderMod(v.getId() == R.id.layout_male ? "1" : "2");
			}
		};
		findViewById(R.id.layout_male).setOnClickListener(clickListener);
		findViewById(R.id.layout_female).setOnClickListener(clickListener);
	}

	//修改性别
	private void genderMod(String gender) {
		mChoice = gender;
		Map<String, String> map = new HashMap<String, String>();
		map.put("gender", gender);
		map.put("uid", SharePreferenceUtil.getInstance(this, "user").getUid());
		// The 1 passed here is the same number MyHandler checks against msg.what before it calls
		// genderModComplete.
		ActivityApiRequest.getInstance(this).addPostRequestQueue(
				ApiConf.api(ApiConf.USER_INFO_UPDATE, "field=gender"), 1, mHandler, map);
	}

	private void genderModComplete(String obj) {
		try {
			// Any other ret, or a reply that is not JSON, leaves the screen open with nothing
			// saved and no message shown.
			if (new JSONObject(obj).getInt("ret") == 1) {
				SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");
				sharePreferenceUtil.setGender(mChoice);
				// The stored label is "1" for male and any other code for female.
				sharePreferenceUtil.setGenderstr(getString(mChoice.equals("1") ? R.string.male : R.string.female));

				Intent intent = new Intent();
				intent.setAction("USER_INFO_UPDATE");
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

				String option = getIntent().getStringExtra("option");
				String uid = sharePreferenceUtil.getUid();
				// An icon of "0", or a nickname still equal to the uid, means the profile is not
				// set up yet. "option" is passed on so IconNickActivity can decide whether to open
				// IndexActivity.
				if (sharePreferenceUtil.getIcon().equals("0") || sharePreferenceUtil.getNick().equals(uid)) {
					Intent it = new Intent(this, IconNickActivity.class);
					it.putExtra("option", option);
					startActivity(it);
				} else if ("main".equals(option)) {
					startActivity(new Intent(this, IndexActivity.class));
				}
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, and it holds the activity only weakly, so a pending reply does not keep a finished
	 * screen alive. A reply that arrives after the activity is collected is dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<GenderActivity> mActivity;

		public MyHandler(GenderActivity activity) {
			mActivity = new WeakReference<GenderActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null && msg.what == 1) {
				mActivity.get().genderModComplete((String) msg.obj);
			}
		}
	}
}
