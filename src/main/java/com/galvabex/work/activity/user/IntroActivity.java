/*
 * Edits the personal intro. The field is pre-filled from the "user" preferences. Saving posts the
 * text to the user-info update endpoint with field=intro. A reply with ret 1 stores the text,
 * broadcasts USER_INFO_UPDATE, and finishes. Replies come back through MyHandler, which holds the
 * activity weakly.
 */
package com.galvabex.work.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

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
 * 修改个人介绍
 */
public class IntroActivity extends BaseActivity {

	private EditText mEtIntro;
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		mEtIntro = (EditText) findViewById(R.id.et_intro);
		mEtIntro.setText(SharePreferenceUtil.getInstance(this, "user").getIntro());
		// The cursor goes to the end so typing adds to the existing intro.
		mEtIntro.setSelection(mEtIntro.getText().length());

		findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<String, String>();
				// There is no local check, so an empty intro is sent as it is.
				map.put("intro", mEtIntro.getText().toString());
				map.put("uid", SharePreferenceUtil.getInstance(IntroActivity.this, "user").getUid());
				ActivityApiRequest.getInstance(IntroActivity.this).addPostRequestQueue(
						ApiConf.api(ApiConf.USER_INFO_UPDATE, "field=intro"), 1, mHandler, map);
			}
		});
	}

	private void introModComplete(String obj) {
		try {
			// Any other ret, or a reply that is not JSON, leaves the screen open with nothing
			// saved and no message.
			if (new JSONObject(obj).getInt("ret") == 1) {
				// The text stored is read from the field when the reply arrives.
				SharePreferenceUtil.getInstance(this, "user").setIntro(mEtIntro.getText().toString());
				Intent intent = new Intent();
				intent.setAction("USER_INFO_UPDATE");
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static with a weak reference, so a late reply does not keep a finished screen alive. Only
	 * msg.what 1, the code used by the save request, is handled.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<IntroActivity> mActivity;

		public MyHandler(IntroActivity activity) {
			mActivity = new WeakReference<IntroActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null && msg.what == 1) {
				mActivity.get().introModComplete((String) msg.obj);
			}
		}
	}
}
