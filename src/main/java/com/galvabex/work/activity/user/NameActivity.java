/*
 * Edits the user's real name. The field is pre-filled from the "user" preferences. A close button
 * clears the field, and a save button posts a non-empty name with field=name. A reply with ret 1
 * stores the name, broadcasts USER_INFO_UPDATE, and finishes. Replies arrive through MyHandler,
 * which holds the activity weakly.
 */
package com.galvabex.work.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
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

import org.json.JSONObject;

/**
 * 修改真实姓名
 */
public class NameActivity extends BaseActivity {

	private EditText mEtName;
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name);

		mEtName = (EditText) findViewById(R.id.et_name);
		mEtName.setText(SharePreferenceUtil.getInstance(this, "user").getName());
		// The cursor is placed after the existing name.
		mEtName.setSelection(mEtName.getText().length());

		// One listener serves both buttons by view id. Close only clears the field; any other view
		// runs the save path.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.close) {
					mEtName.setText("");
				} else if (mEtName.getText().toString().equals("")) {
					Toast.makeText(NameActivity.this, getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", mEtName.getText().toString());
					map.put("uid", SharePreferenceUtil.getInstance(NameActivity.this, "user").getUid());
					ActivityApiRequest.getInstance(NameActivity.this).addPostRequestQueue(
							ApiConf.api(ApiConf.USER_INFO_UPDATE, "field=name"), 1, mHandler, map);
				}
			}
		};
		findViewById(R.id.close).setOnClickListener(clickListener);
		findViewById(R.id.saveButton).setOnClickListener(clickListener);
	}

	private void nameModComplete(String obj) {
		try {
			// Any other ret, or a reply that is not JSON, keeps the screen open with nothing saved
			// and no message.
			if (new JSONObject(obj).getInt("ret") == 1) {
				// The name stored is the field's text when the reply arrives.
				SharePreferenceUtil.getInstance(this, "user").setName(mEtName.getText().toString());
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
	 * Static with a weak reference, so a pending reply does not keep a finished screen alive. Only
	 * msg.what 1 is handled.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<NameActivity> mActivity;

		public MyHandler(NameActivity activity) {
			mActivity = new WeakReference<NameActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null && msg.what == 1) {
				mActivity.get().nameModComplete((String) msg.obj);
			}
		}
	}
}
