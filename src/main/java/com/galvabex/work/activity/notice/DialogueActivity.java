/*
 * Runs a one-to-one chat screen between the signed-in user and the user whose uid arrives in the
 * "uid" extra. The history is fetched with a GET request and sent text goes out as a POST request.
 * Both responses come back through MyHandler, keyed by request code (0 for load, 1 for send). Rows
 * are kept in mMessageList, which DialogueAdapter shares by reference, so each change to the list
 * is followed by an adapter notify call. Local broadcasts deliver incoming messages and friend
 * removals, and announce when the chat is read or closed. Unsent text is saved per partner between
 * visits.
 */
package com.galvabex.work.activity.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.IconTextView;
import com.galvabex.work.custom.WriteBoxView;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.AndroidBug5497Workaround;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogueActivity extends BaseActivity {

	/**
	 * These are the values stored under "type" in each row; DialogueAdapter compares them with ME
	 * and treats any other value as the partner's message.
	 */
	public final static int ME = 0;
	public final static int OTHER = 1;

	private RecyclerView mRecyclerView;
	private WriteBoxView mWriteBox;
	private DialogueAdapter mAdapter;

	private String mTouid;
	private String mUid;
	/**
	 * Starts as "0" for the first load and the first send; sendComplete replaces it with the
	 * server's dialogueid, and later sends and the close request carry that value.
	 */
	private String mDialogueid = "0";
	
	/**
	 * Each row holds "type", "content" and "iconurl"; the adapter reads this same list object.
	 */
	private ArrayList<HashMap<String, Object>> mMessageList = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialogue);
		mUid = SharePreferenceUtil.getInstance(this, "user").getUid();
		mTouid = getIntent().getStringExtra("uid");

		// initView must come first, because initComplete uses mAdapter when the history response
		// arrives.
		initView();
		init();

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("MESSAGE_RECEIVE");
		filter.addAction("FRIEND_DEL");
		// Registered here and unregistered in onDestroy, so pushes reach the screen for its whole
		// lifetime.
		lbm.registerReceiver(mReceiver, filter);
		
		// Tells other listeners in the app that this partner's messages have been read, keyed by
		// the partner's uid.
		Intent intent = new Intent();
		intent.setAction("MESSAGE_READED");
		intent.putExtra("touid", mTouid);
		lbm.sendBroadcast(intent);

		AndroidBug5497Workaround.assistActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent();
		intent.setAction("DIALOGUE_CLOSE");
		intent.putExtra("touid", mTouid);
		// Only when at least one row exists; the last row is the latest message shown, whether it
		// was sent or received.
		if (mMessageList.size() > 0) {
			String content = (String) mMessageList.get(mMessageList.size() - 1).get("content");
			intent.putExtra("content", content);
		}
		lbm.sendBroadcast(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stores the unsent text under the partner's uid; initView reads it back under the same
		// key the next time this chat opens.
		SharePreferenceUtil preferences = SharePreferenceUtil.getInstance(this, "editText");
		preferences.setDialogueContent(mTouid, mWriteBox.getContentText());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.unregisterReceiver(mReceiver);
		// Sends request code 2; MyHandler has no case for 2, so the response is not processed.
		close();
	}
	
	private void initView() {
		mRecyclerView = (RecyclerView) findViewById(R.id.message_list);
		RecyclerView.LayoutManager layout = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(layout);
		mAdapter = new DialogueAdapter(this, mMessageList, mTouid);
		mRecyclerView.setAdapter(mAdapter);
		
		mWriteBox = (WriteBoxView) findViewById(R.id.writebox);
		SharePreferenceUtil preferences = SharePreferenceUtil.getInstance(this, "editText");
		String text = preferences.getDialogueContent(mTouid);
		mWriteBox.setContentText(text);
		// Puts the cursor after the restored draft.
		mWriteBox.setContentSelection(text.length());
		mWriteBox.setOuterScrollView(mRecyclerView);
		mWriteBox.setOnSendListener(new WriteBoxView.OnSendListener() {
			@Override
			public boolean onSend(String content) {
				send(content);
				return true;
			}
		});
	}

	private void init() {
		// For example, partner 42 on first open gives "touid=42&dialogueid=0".
		String params = "touid=" + mTouid + "&dialogueid=" + mDialogueid;
		String url = ApiConf.api(ApiConf.MESSAGE_DIALOGUE, params);
		ActivityApiRequest.getInstance(this).addGetRequestQueue(url, 0, mHandler);
	}

	private void initComplete(String res) {
		try {
			JSONObject json = new JSONObject(res);
			JSONObject userInfo = json.getJSONObject("userInfo");
			String uid = userInfo.getString("uid");
			String iconurl = userInfo.getString("iconurl");

			JSONObject toUserInfo = json.getJSONObject("toUserInfo");
			String touid = toUserInfo.getString("uid");
			String toiconurl = toUserInfo.getString("iconurl");

			TextView nick = (TextView) findViewById(R.id.tv_nick);
			// The title comes from the "agent" extra if it is non-empty, else from a non-empty
			// note, else from the nick.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("agent"))) {
				nick.setText(getIntent().getStringExtra("agent"));
			} else if (!TextUtils.isEmpty(toUserInfo.getString("note"))) {
				nick.setText(toUserInfo.getString("note"));
			} else {
				nick.setText(toUserInfo.getString("nick"));
			}

			TextView state = (TextView) findViewById(R.id.state_agent);
			IconTextView ico = (IconTextView) findViewById(R.id.ico_agent);
			boolean online = toUserInfo.getBoolean("online");
			if (online) {
				state.setText(R.string.agent_online);
				ico.setText(R.string.ico_all);
			} else {
				state.setText(R.string.agent_leave);
				ico.setText(R.string.ico_leave);
			}
			
			// Rows are added in array order; a message whose uid matches neither participant is
			// skipped.
			JSONArray dialogueList = json.getJSONArray("messageList");
			for (int i = 0; i < dialogueList.length(); i++) {
				JSONObject dialogue = dialogueList.getJSONObject(i);
				String content = dialogue.getString("content");
				String postuid = dialogue.getString("uid");
				if (postuid.equals(uid)) {
					addDataToList(content, iconurl, ME);
				} else if (postuid.equals(touid)) {
					addDataToList(content, toiconurl, OTHER);
				}
			}
			// If parsing throws partway through the loop, rows added so far stay in the list but
			// this notify is skipped.
			mAdapter.notifyDataSetChanged();
			setStack();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Stack items from the bottom only when the list does not fit on screen
	private void setStack() {
		// Posting defers the check until after the layout pass for the new rows. With 30 rows and
		// 12 visible, lastPos is 11, not 29, so the list stacks from the end and shows the newest
		// messages. With 5 rows that all fit, lastPos is 4 and equals count-1, so the list stays
		// top-aligned. An empty list gives -1 and -1, so it also stays top-aligned.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				LinearLayoutManager manager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
				int lastPos = manager.findLastCompletelyVisibleItemPosition();
				int count = manager.getItemCount();
				if (lastPos == count - 1) {
					manager.setStackFromEnd(false);
				} else {
					manager.setStackFromEnd(true);
				}
			}
		};
		handler.post(runnable);
	}
	
	private void send(String content) {
		String iconurl = SharePreferenceUtil.getInstance(this, "user").getIconurl();
		// The row appears before the server answers, and it is not removed if the send fails.
		addDataToList(content, iconurl, ME);
		mAdapter.notifyItemInserted(mMessageList.size() - 1);
		mRecyclerView.scrollToPosition(mMessageList.size() - 1);
		
		String url = ApiConf.api(ApiConf.MESSAGE_SEND, "");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dialogueid", mDialogueid);
		params.put("uid", mUid);
		params.put("touid", mTouid);
		params.put("content", content);
		// Request code 1 routes the reply to sendComplete.
		ActivityApiRequest.getInstance(this).addPostRequestQueue(url, 1, mHandler, params);
	}
	
	private void sendComplete(String res) {
		try {
			JSONObject json = new JSONObject(res);
			int ret = json.getInt("ret");
			// Any other ret value leaves the current dialogue id unchanged.
			if (ret == 1) {
				mDialogueid = json.getString("dialogueid");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void messageReceive(String res) {
		try {
			JSONObject json = new JSONObject(res);
			// Logs every pushed payload at error level under the tag "aaaa".
			Log.e("aaaa", json.toString());
			String content = json.getString("content");
			String iconurl = json.getString("iconurl");
			String senduid = json.getString("senduid");
			// Pushes from anyone other than the current partner are ignored here.
			if (senduid.equals(mTouid)) {
				addDataToList(content, iconurl, OTHER);
				mAdapter.notifyItemInserted(mMessageList.size() - 1);
				mRecyclerView.scrollToPosition(mMessageList.size() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void close() {
		String params = "touid=" + mTouid + "&dialogueid=" + mDialogueid;
		String url = ApiConf.api(ApiConf.MESSAGE_DIALOGUE_CLOSE, params);
		ActivityApiRequest.getInstance(this).addGetRequestQueue(url, 2, mHandler);
	}
	
	/**
	 * type is ME or OTHER; image is the avatar URL shown beside the text.
	 */
	protected void addDataToList(String content, String image, int type) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("type", type);
		row.put("content", content);
		row.put("iconurl", image);
		mMessageList.add(row);
	}

	/**
	 * Static and holding only a weak reference, so queued responses do not keep a destroyed
	 * activity alive; messages arriving after it has been collected are dropped.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<DialogueActivity> mActivity;

		public MyHandler(DialogueActivity activity) {
			mActivity = new WeakReference<DialogueActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() == null) {
				return;
			}
			// The what values match the request codes passed in init (0) and send (1); any other
			// code falls through.
			switch (msg.what) {
			case 0:
				mActivity.get().initComplete((String)msg.obj);
				break;
			case 1:
				mActivity.get().sendComplete((String)msg.obj);
				break;
			}
		}
	}

	/**
	 * Initialized when the activity is constructed, before onCreate, so init can pass it to its
	 * request.
	 */
	private MyHandler mHandler = new MyHandler(this);
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "MESSAGE_RECEIVE":
				String msg = intent.getStringExtra("info");
				messageReceive(msg);
				break;
			case "FRIEND_DEL":
				String fuid = intent.getStringExtra("fuid");
				// Closes the chat when the removed friend is the current partner.
				if (fuid.equals(mTouid)) {
					finish();
				}
				break;
			}
		}
	};
}
