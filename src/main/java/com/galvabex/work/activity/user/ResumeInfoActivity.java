/*
 * Shows the user's name, gender and education and lets them be edited. On create it registers for
 * USER_INFO_UPDATE and requests the user info; initComplete copies the returned values into the
 * "user" preferences, and drawView fills the text views from those preferences. Gender and
 * education are picked in list dialogs whose index becomes a code in mChoice; the code is posted,
 * and on ret 1 it is saved with its display string and USER_INFO_UPDATE is broadcast. That
 * broadcast, from here or from another screen such as the nick editor, makes this activity redraw
 * from preferences. MyHandler routes replies by request code: 0 to initComplete, 1 to
 * genderModComplete, 2 to degreeModComplete.
 */
package com.galvabex.work.activity.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.LoginOnClickListener;
import com.galvabex.work.model.User;
import com.galvabex.work.model.UserInfoRet;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 简历基本信息
 */
public class ResumeInfoActivity extends BaseActivity {
	
	/**
	 * Passed with each request; replies arrive as Messages whose what is the request code.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Holds the code chosen in the last dialog; the matching completion method reads it after the
	 * server replies. Gender and education share it, so it reflects whichever dialog was answered
	 * last.
	 */
	private String mChoice = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_resume_info);
		
		View.OnClickListener clickListener = new LoginOnClickListener() {
			@Override
			public void click(View v) {
				switch (v.getId()) {
				//修改名字
				case R.id.layout_name:
					// The name is edited on a separate screen; this screen picks up the change
					// when a USER_INFO_UPDATE broadcast comes in.
					Intent intent=new Intent(ResumeInfoActivity.this,NameActivity.class);
					startActivity(intent);
					break;
				//修改性别
				case R.id.layout_gender:
					genderDialog();
					break;
				//修改学历
				case R.id.layout_education:
					degreeDialog();
					break;
				}
			}
		};
		
		LinearLayout layoutName = (LinearLayout) findViewById(R.id.layout_name);
		layoutName.setOnClickListener(clickListener);
		
		LinearLayout layoutGender = (LinearLayout) findViewById(R.id.layout_gender);
		layoutGender.setOnClickListener(clickListener);
		
		LinearLayout layoutEducation = (LinearLayout) findViewById(R.id.layout_education);
		layoutEducation.setOnClickListener(clickListener);
		
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("USER_INFO_UPDATE"); 
	    // Listens for the local broadcast sent after any successful field update, including its
	    // own.
	    localBroadcastManager.registerReceiver(mReceiver, intentFilter);
		
		// Runs after the receiver is registered and the views are set up, so the reply can fill
		// them.
		init();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    
	    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
	    localBroadcastManager.unregisterReceiver(mReceiver);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String intentActionName = intent.getAction();
	        switch (intentActionName) {
	        case "USER_INFO_UPDATE" :
	            // Redraws from saved values only; no request is made.
	            onUserInfoUpdate();
	            break;
	        }
	    }
	};
	
	private void onUserInfoUpdate() {
		drawView();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		// Request code 0 must match case 0 in MyHandler.
		ActivityApiRequest.getInstance(this).addGetRequestQueue(
				ApiConf.api(ApiConf.USER_INFO,""),0, mHandler);
	}
	
	private void initComplete(String result) {
		Gson gson = new Gson();
		// A failed request ("error") or a reply without userInfo leaves the screen as it is.
		UserInfoRet userInfoRet = result.equals("error") ? null : gson.fromJson(result, UserInfoRet.class);
		
		User user = userInfoRet == null ? null : userInfoRet.getUserInfo();
		if (user == null) {
			return;
		}
		
		// The code and its display string are stored side by side for both gender and education;
		// drawView shows only the display strings.
		SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this,"user");
		
		String name = user.getName();
		// Each value is stored as given, so an empty or null name from the server replaces the
		// saved one.
		sharePreferenceUtil.setName(name);
		String genderstr = user.getGenderstr();
		String gender = user.getGender();
		sharePreferenceUtil.setGender(gender);
		sharePreferenceUtil.setGenderstr(genderstr);
		String degreestr = user.getDegreestr();
		String degree = user.getDegree();
		sharePreferenceUtil.setDegree(degree);
		sharePreferenceUtil.setDegreestr(degreestr);
		// Called directly because this path sends no broadcast.
		drawView();
	}
	
	//画面的显示
	private void drawView() {
		SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this,"user");
		
		String name = sharePreferenceUtil.getName();
		// An empty saved value leaves the layout's existing text in place instead of blanking the
		// view.
		if (!TextUtils.isEmpty(name)) {
			TextView tvName = (TextView) findViewById(R.id.tv_name);
			tvName.setText(name);
		}
		
		String genderstr = sharePreferenceUtil.getGenderstr();
		if (!TextUtils.isEmpty(genderstr)) {
			TextView tvGender = (TextView) findViewById(R.id.tv_gender);
			tvGender.setText(genderstr);
		}
		
		String degreestr = sharePreferenceUtil.getDegreestr();
		if (!TextUtils.isEmpty(degreestr)) {
			TextView tvDegree = (TextView) findViewById(R.id.tv_education);
			tvDegree.setText(degreestr);
		}
	}
	
	private void genderDialog() {
		final String[] items = getResources().getStringArray(R.array.gender_array);
		String title = getString(R.string.gender_select); 
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
			.setTitle(title)
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// List index 0 sends code "1" and index 1 sends "2"; genderModComplete maps
					// these codes back to the male and female strings.
					switch (which) {
					case 0:
						mChoice = "1";
						break;
					case 1:
						mChoice = "2";
						break;
					}
					// The request goes out as soon as an item is tapped; there is no confirm step.
					genderMod();
				}
			});
		dialog.show();
	}
	
	//修改性别
	private void genderMod() {
		SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this,"user");
		String uid=sharePreferenceUtil.getUid();
		
		Map<String,String> map = new HashMap<String, String>();
		map.put("gender", mChoice);
		map.put("uid",uid);
		// Request code 1 must match case 1 in MyHandler.
		ActivityApiRequest.getInstance(this).addPostRequestQueue(
				ApiConf.api(ApiConf.USER_INFO_UPDATE,"field=gender"), 1, mHandler, map);
	}

	//保存性别完成
	private void genderModComplete(String result) {
		try {
			int res = new JSONObject(result).getInt("ret");
			
			// Any ret other than 1, or a reply that is not JSON, leaves the saved values and the
			// view unchanged.
			if (res == 1) {
		        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this,"user");
	        	sharePreferenceUtil.setGender(mChoice);
	        	if (mChoice.equals("1")) {
	        		sharePreferenceUtil.setGenderstr(getString(R.string.male));
	        	} else if (mChoice.equals("2")) {
	        		sharePreferenceUtil.setGenderstr(getString(R.string.female));
	        	}
	        	
	        	// This activity's own receiver gets this broadcast and redraws, so the new gender
	        	// shows without a reload.
	        	Intent intent=new Intent();
	            intent.setAction("USER_INFO_UPDATE");
	            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
	            localBroadcastManager.sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void degreeDialog() {
		final String[] items = getResources().getStringArray(R.array.degree_array);
		String title = getString(R.string.degree_select); 
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
			.setTitle(title)
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Each list index becomes the same digit as a string, index 0 through 6 giving
					// "0" through "6"; degreeModComplete maps each back to its display string.
					switch (which) {
					case 0:
						mChoice = "0";
						break;
					case 1:
						mChoice = "1";
						break;
					case 2:
						mChoice = "2";
						break;
					case 3:
						mChoice = "3";
						break;
					case 4:
						mChoice = "4";
						break;
					case 5:
						mChoice = "5";
						break;
					case 6:
						mChoice = "6";
						break;
					}
					degreeMod();
				}
			});
		dialog.show();
	}
	
	//修改学历
	private void degreeMod() {
		SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this,"user");
		String uid=sharePreferenceUtil.getUid();
		
		Map<String,String> map = new HashMap<String, String>();
		map.put("degree", mChoice);
		map.put("uid",uid);
		// Request code 2 must match case 2 in MyHandler.
		ActivityApiRequest.getInstance(this).addPostRequestQueue(
				ApiConf.api(ApiConf.USER_INFO_UPDATE,"field=degree"), 2, mHandler, map);
	}

	//保存学历完成
	private void degreeModComplete(String result) {
		try {
			int res = new JSONObject(result).getInt("ret");
			
			if (res == 1) {
		        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this,"user");
	        	// The code is stored first; its display string is picked by the branches below,
	        	// which cover "0" through "6".
	        	sharePreferenceUtil.setDegree(mChoice);
	        	if (mChoice.equals("0")) {
	        		sharePreferenceUtil.setDegreestr(getString(R.string.none));
	        	} else if (mChoice.equals("1")) {
	        		sharePreferenceUtil.setDegreestr(getString(R.string.middle_school));
	        	} else if (mChoice.equals("2")) {
	        		sharePreferenceUtil.setDegreestr(getString(R.string.high_school));
	        	} else if (mChoice.equals("3")) {
	        		sharePreferenceUtil.setDegreestr(getString(R.string.junior_college));
	        	} else if (mChoice.equals("4")) {
	        		sharePreferenceUtil.setDegreestr(getString(R.string.junio_college));
	        	} else if (mChoice.equals("5")) {
	        		sharePreferenceUtil.setDegreestr(getString(R.string.college));
	        	} else if (mChoice.equals("6")) {
	        		sharePreferenceUtil.setDegreestr(getString(R.string.graduate_student));
	        	}
	        	
	        	// As with gender, the broadcast triggers this activity's own redraw.
	        	Intent intent=new Intent();
	            intent.setAction("USER_INFO_UPDATE");
	            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
	            localBroadcastManager.sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    private static class MyHandler extends Handler{
        /**
         * Held weakly so a pending reply does not keep a destroyed activity alive; replies after
         * collection are dropped.
         */
        private final WeakReference<ResumeInfoActivity> mActivity;  

        public MyHandler(ResumeInfoActivity activity) {  
            mActivity = new WeakReference<ResumeInfoActivity>(activity);  
        }  
    	
        @Override
		public void handleMessage(Message msg) {
			//只需要判断是否为空即可
			if (mActivity.get() != null) {
				// Codes besides 0, 1 and 2 fall through without action.
				switch (msg.what) {
				case 0:
					mActivity.get().initComplete((String) msg.obj);
					break;
				case 1:
					mActivity.get().genderModComplete((String) msg.obj);
					break;
				case 2:
					mActivity.get().degreeModComplete((String) msg.obj);
					break;
				}
            }
		}
    }
}
