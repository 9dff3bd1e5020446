/*
 * Shows forum notices in a list and lets the user open the sender's profile, open the post, or
 * reply from a bottom popup. Tapping a row opens a PostNoticeDialog. Its reply action opens a
 * WriteBoxView popup anchored to the parent captured in onCreateViewHolder, with a draft restored
 * from the "editText" preferences. Sending calls comment, which queues a request whose reply
 * reaches commentComplete through MyHandler. On success that broadcasts locally and may credit
 * gold with a short animation and sound. mContext serves as both the inflater and the Activity
 * source for the reward view.
 */
package com.galvabex.work.activity.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galvabex.work.R;
import com.galvabex.work.activity.forum.PostDetailActivity;
import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.PostNoticeDialog;
import com.galvabex.work.custom.WriteBoxView;
import com.galvabex.work.model.ForumNotice;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NoticeForumAdapter extends RecyclerView.Adapter<NoticeForumAdapter.ViewHolder>{
	private Context mContext;
	private List<ForumNotice> mForumNoticeList;
	/**
	 * The RecyclerView passed to the most recent onCreateViewHolder; popup uses it as the anchor
	 * for showAtLocation, so it is set before any row can be tapped.
	 */
	private View mParent;
	/**
	 * Replies queued by comment come back on this handler, which reaches the adapter only through
	 * a weak reference.
	 */
	private MyHandler mHandler=new MyHandler(this);
	/**
	 * Created in onAnimationStart and stopped and released in onAnimationEnd of the reward
	 * animation.
	 */
	public MediaPlayer mPlayer;
	
	public NoticeForumAdapter(Context context,List<ForumNotice> forumNoticeList){
		mContext=context;
		mForumNoticeList=forumNoticeList;
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder{
		public TextView nick;
		public NetworkImageView icon;
		public TextView time;
		public TextView content1;
		public TextView content2;
		public LinearLayout layout;

		public ViewHolder(View view) {
			super(view);
			nick=(TextView)view.findViewById(R.id.tv_mnick);
			icon=(NetworkImageView)view.findViewById(R.id.user_icon);
			time=(TextView)view.findViewById(R.id.tv_time);
			content1=(TextView)view.findViewById(R.id.tv_type);
			content2=(TextView)view.findViewById(R.id.tv_content);
			layout=(LinearLayout)view.findViewById(R.id.layout_fourm);
		}
		
	}


	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		mParent=parent;
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_forum_notice, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// The last row has its background cleared; a holder reused for an earlier row gets it back.
		if(mForumNoticeList.size()==position+1){
			holder.layout.setBackgroundResource(0);
		}else{
			holder.layout.setBackgroundResource(R.drawable.border_bottom_layer_list_coffer);
		}
		
		holder.icon.setDefaultImageResId(R.drawable.user_default);
		holder.icon.setErrorImageResId(R.drawable.user_default);
		ImageLoader imageLoader = MyImageLoader.getInstance(mContext).getImageLoader();
		// An icon value of "0" loads an empty URL, so the view shows the default image set just
		// above; any other value loads getIconurl().
		if(mForumNoticeList.get(position).getUserInfo().getIcon().equals("0"))
			holder.icon.setImageUrl("", imageLoader);
		else
			holder.icon.setImageUrl(mForumNoticeList.get(position).getUserInfo().getIconurl(), imageLoader);
		holder.nick.setText(mForumNoticeList.get(position).getUserInfo().getNick());
		holder.time.setText(mForumNoticeList.get(position).getCtime());
		holder.content1.setText(mForumNoticeList.get(position).getContent1());
		holder.content2.setText(mForumNoticeList.get(position).getContent2());
		
		// Both listeners use the position this holder was last bound with, read again from
		// mForumNoticeList on each click.
		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uid=mForumNoticeList.get(position).getUserInfo().getUid();
				Intent intent=new Intent(mContext,ProfileActivity.class);
				intent.putExtra("uid", uid);
				mContext.startActivity(intent);
			}
		});
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The notice type decides whether the dialog offers a reply; postid, sender uid
				// and nick go on to the reply popup.
				String type=mForumNoticeList.get(position).getType();
				String postid=mForumNoticeList.get(position).getContent().getPostid();
				String touid=mForumNoticeList.get(position).getUserInfo().getUid();
				String tonick=mForumNoticeList.get(position).getUserInfo().getNick();
				showPostNoticeDialog(postid,touid,tonick,type);
			}
		});
	}

	@Override
	public int getItemCount() {
		return mForumNoticeList.size();
	}

	private void showPostNoticeDialog(final String postid,final String touid,final String tonick,String type){
		final PostNoticeDialog postNoticeDialog=new PostNoticeDialog(mContext);
		// Type "1301" hides the reply option and every other type shows it; the detail action is
		// always available.
		if(type.equals("1301")){
			postNoticeDialog.hideReplyLayout();
		}else{
			postNoticeDialog.showReplyLayout();
		}
		postNoticeDialog.setOnReplyListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String uid=SharePreferenceUtil.getInstance(mContext, "user").getUid();
				// Replying to a notice you sent yourself is refused with a toast; the dialog is
				// dismissed either way.
				if(touid.equals(uid)){
					Toast.makeText(mContext, mContext.getString(R.string.reply_error), Toast.LENGTH_SHORT).show();
				}else{
					popup(postid,touid,tonick);
				}
				postNoticeDialog.dismiss();
			}
		});
		
		postNoticeDialog.setOnDetailListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(v.getContext(),PostDetailActivity.class);
				intent.putExtra("postid", postid);
				v.getContext().startActivity(intent);
				postNoticeDialog.dismiss();
			}
		});
		postNoticeDialog.show();
	}
	
	
	private void popup(final String postid, final String touid, final String tonick) {
		final InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		final WriteBoxView contentView = new WriteBoxView(mContext);
		// Full width, content height, shown at the bottom of mParent; focusable so its text box
		// takes keyboard input.
		final PopupWindow popup = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setOutsideTouchable(false);
		popup.setBackgroundDrawable(new ColorDrawable());
		popup.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popup.showAtLocation(mParent,Gravity.BOTTOM,0,0);
		// touid must parse as an integer or parseInt throws. A positive id, e.g. "7" with nick
		// "Ann", gives the reply label and hint reply text + "Ann"; "0" gives the comment label
		// and the write_something hint.
		if (Integer.parseInt(touid) > 0) {
			String reply = mContext.getString(R.string.reply);
			contentView.setSendText(reply);
			contentView.setContentHint(reply+ tonick);
		} else {
			String comment = mContext.getString(R.string.comment);
			String hint=mContext.getString(R.string.write_something);
			contentView.setSendText(comment);
			contentView.setContentHint(hint);
		}
		// Drafts are keyed by postid and touid, e.g. post "12" and user "3" give key "12_3".
		String content=SharePreferenceUtil.getInstance(mContext, "editText").getPostComment(postid+ "_" + touid);
		contentView.setContentText(content);
		// Places the caret after the restored draft text.
		contentView.setContentSelection(content.length());
		// Toggles the soft keyboard open for the popup; the dismiss listener toggles it again to
		// close it.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// Whatever text is left on dismiss is saved as the draft; onSend clears the box
				// before dismissing, so a sent comment leaves an empty draft. A refused one stays.
				SharePreferenceUtil.getInstance(mContext, "editText").setPostComment(postid+ "_" + touid, contentView.getContentText());
			}
		});
		
		
		contentView.setOnSendListener(new WriteBoxView.OnSendListener() {
			@Override
			public boolean onSend(String str) {
				// A refused comment returns false without dismissing, so the popup and its text
				// stay for editing.
				if (!comment(str,postid, touid)) {
					return false;
				}
				contentView.setContentText("");
				popup.dismiss();
				return true;
			}
		});
	}
	
	/**
	 * Empty text and text over 300 characters are refused with a toast (false); otherwise a request
	 * with otype "6" is queued (true), and its reply comes back to mHandler with what 0.
	 */
	private boolean comment(String content, String postid, String touid) {
		String commentEmpty = mContext.getString(R.string.comment_empty);
		String commentLong = mContext.getString(R.string.comment_too_long);
		// Length is counted in chars: 300 passes, 301 is refused.
		if (content.equals("")) {
			Toast.makeText(mContext, commentEmpty, Toast.LENGTH_SHORT).show();
			return false;
		} else if (content.length() > 300) {
			Toast.makeText(mContext, commentLong, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			String uid = SharePreferenceUtil.getInstance(mContext, "user").getUid();
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", uid);
			map.put("oid", postid);
			map.put("otype", "6");
			map.put("content", content);
			map.put("touid", touid);

			ActivityApiRequest.getInstance(mContext).addPostRequestQueue(ApiConf.api(ApiConf.COMMENT,""),
					0, mHandler, map);
			return true;
		}
	}
	
	/**
	 * Static, so it holds no implicit reference to the adapter; once the adapter is collected,
	 * messages are dropped. Only what 0, the comment reply, is handled.
	 */
	private static class MyHandler extends Handler {
        private final WeakReference<NoticeForumAdapter> mAdapter; 
   
        public MyHandler(NoticeForumAdapter adapter) {
        	mAdapter=new WeakReference<NoticeForumAdapter>(adapter);
        }
   
        @Override
        public void handleMessage(Message msg) {
        	if(mAdapter.get()!=null){
            switch (msg.what) {
                case 0:
                	mAdapter.get().commentComplete((String)msg.obj);
                	break;
             }
        	}
        }
    }
	
	/**
	 * Parses the reply JSON; only ret 1 counts as success and shows the toast. A parse error or a
	 * missing key is caught and printed, so nothing further happens. For example, ret 1 without
	 * "taskret" throws before POST_COMMENT is broadcast.
	 */
	private void commentComplete(String obj){
		String success = mContext.getString(R.string.reply_success);
		try {
			JSONObject jsonObject = new JSONObject(obj);
			int ret = jsonObject.getInt("ret");
			if (ret == 1) {
				// taskret 1 means the comment also earned gold: the amount is shown, added to the
				// stored user gold and announced with TASK_COMPLETE.
				if(jsonObject.getInt("taskret") == 1) {
					int taskgoldnum = jsonObject.getInt("taskgoldnum");
					String str=mContext.getString(R.string.obtain_gold);
					// Fills the {goldnum} placeholder, e.g. taskgoldnum 5 turns "+{goldnum}" into
					// "+5".
					str=str.replace("{goldnum}", String.valueOf(taskgoldnum));
					alphaTranslate(str);
					SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(mContext, "user");
					sharePreferenceUtil.earnGold(taskgoldnum);
					Intent intent=new Intent();
					intent.setAction("TASK_COMPLETE");
					LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
					localBroadcastManager.sendBroadcast(intent);
				}
				Intent intent=new Intent();
				// POST_COMMENT is broadcast for every successful comment, with or without gold.
				intent.setAction("POST_COMMENT");
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
				localBroadcastManager.sendBroadcast(intent);
				Toast.makeText(mContext, success, Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only runs when mContext is an Activity, since the reward layout is looked up in that
	 * Activity's views; otherwise the gold is still credited but nothing is shown.
	 */
	private void alphaTranslate(String str) {
		if(mContext instanceof Activity){
		final Activity activity = (Activity) mContext;
	    final RelativeLayout prizeGold=(RelativeLayout)activity.findViewById(R.id.layout_prize);
	    prizeGold.setVisibility(View.VISIBLE);
	    TextView tvGoldNum = (TextView) activity.findViewById(R.id.tv_num_gold);
	    tvGoldNum.setText(str);
	  
	    AnimationSet animationSet = new AnimationSet(true);
	    Animation animationTranslate = AnimationUtils.loadAnimation(mContext, R.anim.translate);
	    animationSet.addAnimation(animationTranslate);

	    prizeGold.setAnimation(animationSet);
	    animationSet.startNow(); 
	     
	    // The player is created and started when the animation starts and stopped and released when
	    // it ends, so the sound lasts as long as the animation.
	    animationSet.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				// Looks the layout up again and hides it, so the reward view disappears once the
				// animation finishes.
				RelativeLayout prizeGold=(RelativeLayout)activity.findViewById(R.id.layout_prize);
				prizeGold.setVisibility(View.GONE);
				mPlayer.stop();
				mPlayer.release();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				mPlayer = MediaPlayer.create(mContext, R.raw.coffer);
				mPlayer.start();
			}});
		}
	 }
}
