/*
 * Lets the user edit their nick: the stored nick is shown for editing, checked on save, then
 * posted with the uid to the user-info update API. The reply comes back as a Message to MyHandler,
 * which holds the activity weakly and sends request code 1 to nickModComplete. mNick carries the
 * sent value from nickMod to that callback. On ret 1 the nick is saved to the "user" preferences,
 * USER_INFO_UPDATE is broadcast locally so other screens redraw, and the activity finishes.
 */
package com.galvabex.work.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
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
 * 修改昵称
 */
public class NickActivity extends BaseActivity {
	
	/**
	 * Built with this activity and passed to every request, so server replies come back as
	 * Messages on this handler, not as direct calls.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/** The nick last sent to the server. */
	private String mNick;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_nick_mod);
		
		final EditText etNick = (EditText) findViewById(R.id.et_nick);
		SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");
		String nick = sharePreferenceUtil.getNick();
		etNick.setText(nick);
		// Puts the cursor after the last character, so for a stored nick of 5 characters the
		// selection is 5 and typing appends.
		etNick.setSelection(nick.length());
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.saveButton:
					// The empty check runs before the length check. A nick of only spaces is not
					// empty here and is sent.
					if (etNick.getText().toString().equals("")) {
						Toast.makeText(NickActivity.this, getString(R.string.nick_empty),
								Toast.LENGTH_SHORT).show();
					} else if (etNick.getText().length() > 20) {
						Toast.makeText(NickActivity.this, getString(R.string.nick_too_long),
								Toast.LENGTH_SHORT).show();
					} else {
						nickMod(etNick.getText().toString());
					}
					break;
				case R.id.close:
					// The close view only clears the text field; it does not leave the screen.
					etNick.setText("");
					break;
				}
			}
		};
		
		TextView tvClose = (TextView) findViewById(R.id.close);
		tvClose.setOnClickListener(clickListener);
		
		Button btSave = (Button) findViewById(R.id.saveButton);
		btSave.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	//修改昵称
	private void nickMod(String nick) {
		SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this,"user");
		String uid=sharePreferenceUtil.getUid();
		
		Map<String,String> map = new HashMap<String, String>();
		map.put("nick", nick);
		map.put("uid",uid);
		// Kept so that nickModComplete, which gets only the reply text, knows which nick to
		// persist.
		mNick = nick;
		// Request code 1 is what MyHandler dispatches to nickModComplete, so both must change
		// together.
		ActivityApiRequest.getInstance(this).addPostRequestQueue(
				ApiConf.api(ApiConf.USER_INFO_UPDATE,"field=nick"), 1, mHandler, map);
	}

	//保存昵称完成
	private void nickModComplete(String obj) {
		try {
	        JSONObject jsonObj = new JSONObject(obj);
	        // A reply that is not JSON or lacks an integer "ret" throws here, and the catch below
	        // leaves the screen unchanged.
	        int ret = jsonObj.getInt("ret");
	        
	        if (ret == 1) {
	        	// Saves the string that was sent, not what the field holds when the reply arrives.
	        	SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this,"user");
	        	sharePreferenceUtil.setNick(mNick);
	        	
	        	Intent intent=new Intent();
	            // Receivers match on this exact action string; ResumeInfoActivity redraws from
	            // preferences when it gets it.
	            intent.setAction("USER_INFO_UPDATE");
	            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
	            localBroadcastManager.sendBroadcast(intent);
	            
	        	// The screen closes only on success; a ret of 0 keeps it open so the user can try
	        	// again.
	        	finish();
	        } else if (ret == 0) {
	        	String reason = jsonObj.getString("reason");
	        	// Only the "nick empty" reason gets a message; any other reason, or any ret
	        	// besides 0 and 1, is silently ignored.
	        	if (reason.equals("nick empty")) {
	        		Toast.makeText(this, getString(R.string.nick_empty),
							Toast.LENGTH_SHORT).show();
	        	}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    private static class MyHandler extends Handler{
        /**
         * A weak reference lets the activity be collected while a reply is still pending; late
         * replies are then dropped.
         */
        private final WeakReference<NickActivity> mActivity;  

        public MyHandler(NickActivity activity) {  
            mActivity = new WeakReference<NickActivity>(activity);  
        }  
    	
        @Override
		public void handleMessage(Message msg) {
			//只需要判断是否为空即可
			if (mActivity.get() != null) {
				// msg.what is the request code given to addPostRequestQueue; codes without a case
				// are ignored.
				switch (msg.what) {
				case 1:
					mActivity.get().nickModComplete((String) msg.obj);
					break;
				}
            }
		}
    }
}
