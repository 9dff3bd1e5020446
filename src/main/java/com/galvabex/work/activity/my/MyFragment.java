/*
 * Builds the "my" profile tab, switching between a logged-in and a logged-out layout based on the
 * uid stored in the "user" SharePreferenceUtil. init() sends a MY_INDEX GET request whose reply
 * reaches initComplete on the main thread through MyHandler. initComplete writes profile fields to
 * preferences and then redraws from them, adding up to five visitor and five fellow icons. Local
 * broadcasts LOGIN, LOGOUT, USER_INFO_UPDATE and NOTICE_UPDATE trigger a refetch, a logout redraw,
 * a profile redraw or a counter redraw. The receiver is registered on every onCreateView and
 * unregistered on every onDestroyView, so registrations stay paired.
 */
package com.galvabex.work.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseFragment;
import com.galvabex.work.activity.friend.FriendActivity;
import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.activity.invite.InviteActivity;
import com.galvabex.work.activity.notice.InboxActivity;
import com.galvabex.work.activity.setting.SettingActivity;
import com.galvabex.work.activity.user.UserInfoActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.custom.IconTextView;
import com.galvabex.work.custom.LoginOnClickListener;
import com.galvabex.work.custom.QrcodeDialog;
import com.galvabex.work.model.User;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFragment extends BaseFragment {
	/**
	 * Holds the fragment only weakly, so a pending reply doesn't keep a destroyed fragment alive;
	 * when it has been collected, the message is dropped.
	 */
	private static class MyHandler extends Handler {
        private final WeakReference<MyFragment> mFragment; 

        public MyHandler(MyFragment fragment) { 
            mFragment = new WeakReference<>(fragment); 
        }

        @Override
        public void handleMessage(Message msg) {
            if (mFragment.get() != null) {
                switch (msg.what) {
                // Only message code 0 is acted on; it is the code init() passes with the request,
                // and msg.obj carries the response text.
                case 0:
                	mFragment.get().initComplete( (String)msg.obj );
                default:
                	break;
                }
            }
        }
    }
	private MyHandler mHandler = new MyHandler(this);
	
	private View mFragmentView;
	private List<User> mVisitorList = new ArrayList<User>();
	private List<User> mFellowList = new ArrayList<User>();
	
	/**
	 * Dispatches on the action string; only the four actions added to the filter in onCreateView
	 * reach it.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch( intent.getAction() ) {
			case "LOGIN":
				onLogin();
				break;
			case "LOGOUT":
				onLogout();
				break;
			case "USER_INFO_UPDATE":
				onUserInfoUpdate();
				break;
			case "NOTICE_UPDATE":
				onNoticeUpdate();
				break;
            default:
                break;
			}
		}
	};
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/* init fragment view */
		if( mFragmentView == null ) {
			// Listeners and the first fetch are set up only when the view is first inflated; the
			// login check and receiver registration below run on every call.
			mFragmentView = inflater.inflate( R.layout.fragment_my, null );
			
			/* init listener */
			/* Login Notice */
			View.OnClickListener clickListener = new LoginOnClickListener() {
				@Override
				public void click(View v) {
					switch( v.getId() ) {
						case R.id.layout_usericon: {
							Intent intent = new Intent( getActivity(), UserInfoActivity.class );
							startActivity( intent );
							break;
						}
						case R.id.qrcode_icon:
							showQrcodeDialog();
							break;
						case R.id.tv_username: {
							Intent intent = new Intent( getActivity(), UserInfoActivity.class );
							startActivity( intent );
							break;
						}
						case R.id.layout_system_notice: {
							Intent intent = new Intent( getActivity(), InboxActivity.class );
							startActivity( intent );
							break;
						}
						case R.id.layout_enroll: {
							Intent intent = new Intent( getActivity(), MyJobActivity.class );
							startActivity( intent );
							break;
						}
						case R.id.layout_post: {
							Intent intent = new Intent( getActivity(), MyPostActivity.class );
							startActivity( intent );
							break;
						}
						case R.id.layout_friends: {
							Intent intent = new Intent( getActivity(), FriendActivity.class );
							startActivity( intent );
							break;
						}
						case R.id.layout_invite: {
							Intent intent = new Intent( getActivity(), InviteActivity.class );
							startActivity( intent );
							break;
						}
						case R.id.layout_fellow: {
							Intent intent = new Intent( getActivity(), FellowActivity.class );
							startActivity( intent );
							break;
						}
						case R.id.layout_visitor: {
							Intent intent = new Intent( getActivity(), VisitorActivity.class );
							startActivity( intent );
							break;
						}
						case R.id.layout_setting: {
							Intent intent = new Intent( getActivity(), SettingActivity.class );
							startActivity( intent );
							break;
						}
                        default:
                            break;
					}
				}
			};
			RelativeLayout layoutUserIcon = (RelativeLayout) mFragmentView.findViewById( R.id.layout_usericon );
			layoutUserIcon.setOnClickListener( clickListener );
            TextView tvUsername = (TextView) mFragmentView.findViewById( R.id.tv_username );
            tvUsername.setOnClickListener( clickListener );
			RelativeLayout layoutMessage = (RelativeLayout) mFragmentView.findViewById( R.id.layout_system_notice );
			layoutMessage.setOnClickListener( clickListener );
			RelativeLayout layoutJob = (RelativeLayout) mFragmentView.findViewById( R.id.layout_enroll );
			layoutJob.setOnClickListener( clickListener );
			RelativeLayout layoutCoffer = (RelativeLayout) mFragmentView.findViewById( R.id.layout_grade );
			layoutCoffer.setOnClickListener( clickListener );
			RelativeLayout layoutPost = (RelativeLayout) mFragmentView.findViewById( R.id.layout_post );
			layoutPost.setOnClickListener( clickListener );
			RelativeLayout layoutFriend = (RelativeLayout) mFragmentView.findViewById( R.id.layout_friends );
			layoutFriend.setOnClickListener( clickListener );
			RelativeLayout layoutInvite = (RelativeLayout) mFragmentView.findViewById( R.id.layout_invite );
			layoutInvite.setOnClickListener( clickListener );
			RelativeLayout layoutFellow = (RelativeLayout) mFragmentView.findViewById( R.id.layout_fellow );
			layoutFellow.setOnClickListener( clickListener );
			RelativeLayout layoutVisitor = (RelativeLayout) mFragmentView.findViewById( R.id.layout_visitor );
			layoutVisitor.setOnClickListener( clickListener );
			RelativeLayout layoutSetting = (RelativeLayout) mFragmentView.findViewById( R.id.layout_setting );
			layoutSetting.setOnClickListener( clickListener );
			IconTextView qrcodeIcon = (IconTextView) mFragmentView.findViewById( R.id.qrcode_icon );
			qrcodeIcon.setOnClickListener( clickListener );
			
			init();
		}

        // Login Check
		String uid = SharePreferenceUtil.getInstance(getActivity(),"user").getUid();
		if( TextUtils.isEmpty(uid) ) {
			drawLogoutView();
		} else {
			drawLoginView();
		}
		
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("LOGIN");
		intentFilter.addAction("LOGOUT");
		intentFilter.addAction("USER_INFO_UPDATE");
		intentFilter.addAction("NOTICE_UPDATE");
		localBroadcastManager.registerReceiver( mReceiver, intentFilter );
		
		return mFragmentView;
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		/* unregister */
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		localBroadcastManager.unregisterReceiver(mReceiver);
		if( mFragmentView != null) {
			((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
		}
	}
	
	private void init() {
		// Request code 0 must match the case handled in MyHandler, and mHandler is the target that
		// receives the reply.
		ActivityApiRequest.getInstance(getContext()).addGetRequestQueue( ApiConf.api(ApiConf.MY_INDEX,"") , 0, mHandler );
	}
	
	private void initComplete( String obj ) {
	    try {
	        JSONObject object = new JSONObject( obj );
	        // Any ret other than 1 leaves the stored profile and the drawn lists unchanged.
	        int ret = object.getInt("ret");
	        if( ret == 1 ) {
	            JSONObject user = object.getJSONObject("userInfo");
				// Preferences are written before drawLoginView, which reads them back, so the
				// redraw shows the new values; gender is not in this response, so the stored
				// gender is kept.
				SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(getContext(), "user");

				String icon = user.getString("icon");
				String iconurl = user.getString("iconurl");
				sharePreferenceUtil.setIcon(icon);
				sharePreferenceUtil.setIconurl(iconurl);

	            String nick = user.getString("nick");
	            sharePreferenceUtil.setNick(nick);
	            String intro = user.getString("intro");
	            sharePreferenceUtil.setIntro(intro);

	            JSONArray arrayVisitor = object.getJSONArray("visitorList");
	            // Each login or reload replaces the lists; only the first five are drawn.
	            mVisitorList.clear();
	            for( int i=0; i<arrayVisitor.length(); i++ ) {
	                User visitor = new User();
	                visitor.parse( (JSONObject)arrayVisitor.get(i) );
	                mVisitorList.add( visitor );
	            }
	            // drawLoginView also makes the visitor and fellow containers visible before they
	            // are filled.
	            drawLoginView();
				addVisitors();
	            
	            // A missing key or a bad element throws to the catch below, so work done before it
	            // stays applied; for example, without "fellowList" the visitors are already drawn
	            // but fellows are not.
	            JSONArray arrayFellow = object.getJSONArray("fellowList");
	            mFellowList.clear();
	            for( int i=0; i<arrayFellow.length(); i++) {
	            	User fellow = new User();
	                fellow.parse( (JSONObject)arrayFellow.get(i) );
	                mFellowList.add( fellow );
	            }
				addFellow();
	        }
	    } catch( Exception e ) {
			// Parse and type errors are only logged; the screen keeps whatever state it had.
			e.printStackTrace();
		}
	}
	
	public void onLogin() {
		// Refetches everything, which ends with initComplete redrawing the logged-in view.
		init();
	}
	
	public void onLogout() {
		// The visitor and fellow lists are not cleared; their containers are only hidden until the
		// next successful fetch.
		drawLogoutView();
	}
	
	/**
	 * Reads only from preferences and repaints icon, name, gender and intro; unlike drawLoginView,
	 * it shows the nick even when empty and doesn't touch gender/edit visibility or counters.
	 */
	public void onUserInfoUpdate() {
		SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(getActivity(),"user");
		ImageLoader imageLoader = MyImageLoader.getInstance( getActivity() ).getImageLoader();
		/* user icon update */
		CircleImageView ivUserIcon = (CircleImageView) mFragmentView.findViewById( R.id.iv_usericon );
		ivUserIcon.setDefaultImageResId( R.drawable.user_default );
        ivUserIcon.setErrorImageResId( R.drawable.user_default );
		String icon = sharePreferenceUtil.getIcon();
		String iconurl = sharePreferenceUtil.getIconurl();
		// A stored icon value of "0" makes the view get an empty URL instead of the stored one.
		if(icon.equals("0")) {
			iconurl = "";
		}
		ivUserIcon.setImageUrl( iconurl, imageLoader );
		/* user name update */
		String nick = sharePreferenceUtil.getNick();
		TextView tvUserName = (TextView) mFragmentView.findViewById( R.id.tv_username );
		tvUserName.setText( nick );
		/* user gender update */
		String gender = sharePreferenceUtil.getGender();
		TextView tvGender = (TextView)mFragmentView.findViewById(R.id.tv_gender);
		// Only "1" gives the blue male icon; any other value, including "", gives the red female
		// icon.
		if( gender.equals("1") ) {
			tvGender.setText(R.string.ico_male);
			tvGender.setTextColor(ContextCompat.getColor(getContext(),R.color.blue));
		} else {
			tvGender.setText(R.string.ico_female);
			tvGender.setTextColor(ContextCompat.getColor(getContext(),R.color.red_coffer));
		}
		/* user intro update */
		String intro = sharePreferenceUtil.getIntro();
		TextView tvIntro = (TextView) mFragmentView.findViewById( R.id.tv_intro );
		tvIntro.setText( intro );
		tvIntro.setVisibility( View.VISIBLE );
	}
	
	public void onNoticeUpdate() {
		SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(getActivity(),"user");
		/* system notice num update */
		int noticeNum = sharePreferenceUtil.getNoticeNum();
		TextView tvMessageNum = (TextView) mFragmentView.findViewById( R.id.tv_message_num );
		// The text is set even for 0 and then hidden. Example: 3 notices show "3"; 0 hides the
		// badge.
		tvMessageNum.setText( String.format( "%d", noticeNum) );
		if( noticeNum > 0) {
			tvMessageNum.setVisibility(View.VISIBLE);
		} else {
			tvMessageNum.setVisibility(View.GONE);
		}
		/* friend request num update */
		int requestNum = sharePreferenceUtil.getFriendRequestNum();
		TextView tvRequestNum = (TextView) mFragmentView.findViewById( R.id.tv_friend_request_num );
		tvRequestNum.setText( String.format( "%d", requestNum) );
		if( requestNum > 0) {
			tvRequestNum.setVisibility(View.VISIBLE);
		} else {
			tvRequestNum.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the whole logged-in header from preferences and undoes each element drawLogoutView
	 * hides or restyles.
	 */
	private void drawLoginView() {
		SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(getActivity(),"user");
		ImageLoader imageLoader = MyImageLoader.getInstance( getActivity() ).getImageLoader();
		/* user icon */
		CircleImageView ivUserIcon = (CircleImageView) mFragmentView.findViewById( R.id.iv_usericon );
		ivUserIcon.setDefaultImageResId( R.drawable.user_default );
        ivUserIcon.setErrorImageResId( R.drawable.user_default );
		String icon = sharePreferenceUtil.getIcon();
		String iconurl = sharePreferenceUtil.getIconurl();
		if(icon.equals("0")) {
			iconurl = "";
		}
        ivUserIcon.setImageUrl( iconurl, imageLoader );
        /* user gender */
        String gender = sharePreferenceUtil.getGender();
        TextView tvGender = (TextView)mFragmentView.findViewById(R.id.tv_gender);
        if( gender.equals("1") ) {
        	tvGender.setText(R.string.ico_male);
        	tvGender.setTextColor( ContextCompat.getColor(getContext(),R.color.blue) );
        } else {
        	tvGender.setText(R.string.ico_female);
        	tvGender.setTextColor( ContextCompat.getColor(getContext(),R.color.red_coffer) );
        }
        RelativeLayout layoutGender = (RelativeLayout) mFragmentView.findViewById( R.id.layout_gender );
        layoutGender.setVisibility(View.VISIBLE);
        RelativeLayout layoutEdit = (RelativeLayout) mFragmentView.findViewById( R.id.layout_edit );
        layoutEdit.setVisibility( View.VISIBLE );
        /* Username */
        LinearLayout layoutUsername = (LinearLayout) mFragmentView.findViewById( R.id.layout_username );
        // Resource 0 clears the textview_border background that the logged-out view puts on the
        // name area.
        layoutUsername.setBackgroundResource(0);
		String nick = sharePreferenceUtil.getNick();
		// With no nick yet, the uid is shown as the name.
		if( TextUtils.isEmpty(nick) ) {
			String uid = sharePreferenceUtil.getUid();
			TextView tvUserName = (TextView) mFragmentView.findViewById( R.id.tv_username );
			tvUserName.setText( uid );
		} else {
			TextView tvUserName = (TextView) mFragmentView.findViewById( R.id.tv_username );
			tvUserName.setText( nick );
		}
		/* user intro */
		String intro = sharePreferenceUtil.getIntro();
		TextView tvIntro = (TextView) mFragmentView.findViewById( R.id.tv_intro );
		tvIntro.setText( intro );
		tvIntro.setVisibility( View.VISIBLE );
		/* system notice */
		int noticeNum = sharePreferenceUtil.getNoticeNum();
		TextView tvMessageNum = (TextView) mFragmentView.findViewById( R.id.tv_message_num );
		// Unlike onNoticeUpdate, the text is only set when the count is positive.
		if( noticeNum > 0 ) {
			tvMessageNum.setText( String.format( "%d", noticeNum) );
			tvMessageNum.setVisibility( View.VISIBLE );
		} else {
			tvMessageNum.setVisibility( View.GONE );
		}
		/* friend request */
		int friendRequestNum = sharePreferenceUtil.getFriendRequestNum();
		TextView tvFriendRequest = (TextView) mFragmentView.findViewById( R.id.tv_friend_request_num );
		if( friendRequestNum > 0 ) {
			tvFriendRequest.setText( String.format( "%d", friendRequestNum) );
			tvFriendRequest.setVisibility( View.VISIBLE );
		} else {
			tvFriendRequest.setVisibility( View.GONE );
		}
		/* fellow */
		LinearLayout layoutFellow = (LinearLayout) mFragmentView.findViewById( R.id.layout_fellow_list );
		layoutFellow.setVisibility( View.VISIBLE );
		/* visitor */
		LinearLayout layoutVisitor = (LinearLayout) mFragmentView.findViewById( R.id.layout_visitor_list );
		layoutVisitor.setVisibility( View.VISIBLE );
	}
	
	/**
	 * Reads no preferences, so it can be drawn with no user stored; it hides each logged-in
	 * element and shows the login-or-register prompt in the name field.
	 */
	private void drawLogoutView() {
		ImageLoader imageLoader = MyImageLoader.getInstance( getActivity() ).getImageLoader();
		/* Logout User Icon */
		 CircleImageView ivUserIcon = (CircleImageView) mFragmentView.findViewById( R.id.iv_usericon );
		 ivUserIcon.setDefaultImageResId( R.drawable.user_default );
		 ivUserIcon.setErrorImageResId( R.drawable.user_default );
		 // An empty URL is passed so no remote icon is loaded for the logged-out header.
		 ivUserIcon.setImageUrl( "", imageLoader );
		 /* Logout User Gender */
		 RelativeLayout layoutGender = (RelativeLayout) mFragmentView.findViewById( R.id.layout_gender );
		 layoutGender.setVisibility( View.GONE );
		 RelativeLayout layoutEdit = (RelativeLayout) mFragmentView.findViewById( R.id.layout_edit );
		 layoutEdit.setVisibility( View.GONE );
		 /* Logout User Name */
		 String text = getString(R.string.login_or_reg);
		 TextView loginReg = (TextView) mFragmentView.findViewById( R.id.tv_username );
		 loginReg.setText( text );
		 LinearLayout layoutUsername = (LinearLayout) mFragmentView.findViewById( R.id.layout_username );
		 // The border marks the name field as the login-or-register prompt; drawLoginView removes
		 // it.
		 layoutUsername.setBackgroundResource( R.drawable.textview_border );
		 /* Logout User Intro */
		 TextView tvIntro = (TextView) mFragmentView.findViewById( R.id.tv_intro );
		 tvIntro.setVisibility( View.GONE );
		 /* Logout Message */
		 TextView tvMessageNum = (TextView) mFragmentView.findViewById( R.id.tv_message_num );
		 tvMessageNum.setVisibility( View.GONE );
		 /* friend request */
		TextView tvFriendRequest = (TextView) mFragmentView.findViewById( R.id.tv_friend_request_num );
		tvFriendRequest.setVisibility( View.GONE );
		 /* Logout Fellow */
		LinearLayout layoutFellow = (LinearLayout) mFragmentView.findViewById( R.id.layout_fellow_list );
		layoutFellow.setVisibility( View.GONE );
		/* Logout Visitor */
		LinearLayout layoutVisitor = (LinearLayout) mFragmentView.findViewById( R.id.layout_visitor_list );
		layoutVisitor.setVisibility( View.GONE );
	}

	/**
	 * Rebuilds the visitor row from mVisitorList, so initComplete must fill the list first.
	 */
	private void addVisitors() {
		LinearLayout layoutVisitor = (LinearLayout) mFragmentView.findViewById( R.id.layout_visitor_list );
		// Clearing first keeps repeated fetches from stacking icons.
		layoutVisitor.removeAllViews();

		int size;
		// Caps the row at five icons. Example: 8 visitors draw the first 5; 3 visitors draw all 3;
		// an empty list leaves the row empty.
		if( mVisitorList.size() > 5 ) {
			size = 5;
		} else {
			size = mVisitorList.size();
		}
		for( int i=0; i<size; i++ ) {
			View view = LayoutInflater.from(getContext()).inflate( R.layout.item_icon,null);
			CircleImageView imageView = (CircleImageView) view.findViewById(R.id.icon);
			imageView.setDefaultImageResId(R.drawable.user_default);
			imageView.setErrorImageResId(R.drawable.user_default);
			ImageLoader imageLoader = MyImageLoader.getInstance(getContext()).getImageLoader();
			imageView.setImageUrl( mVisitorList.get(i).getIconurl(), imageLoader );

			// Copied into a final local so each icon's listener opens the profile of its own
			// visitor rather than one read from the list later.
			final String uid = mVisitorList.get(i).getUid();
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), ProfileActivity.class );
					intent.putExtra("uid", uid);
					startActivity(intent);
				}
			});

			layoutVisitor.addView(view);
		}
	}

	/**
	 * Same construction as addVisitors, drawn from mFellowList into the fellow row.
	 */
	private void addFellow() {
		LinearLayout layoutFellow = (LinearLayout) mFragmentView.findViewById( R.id.layout_fellow_list );
		layoutFellow.removeAllViews();

		int size;
		// Caps the row at five icons, as for visitors.
		if( mFellowList.size() > 5 ) {
			size = 5;
		} else {
			size = mFellowList.size();
		}
		for( int i=0; i<size; i++ ) {
			View view = LayoutInflater.from(getContext()).inflate( R.layout.item_icon,null);
			CircleImageView imageView = (CircleImageView) view.findViewById(R.id.icon);
			imageView.setDefaultImageResId(R.drawable.user_default);
			imageView.setErrorImageResId(R.drawable.user_default);
			ImageLoader imageLoader = MyImageLoader.getInstance(getContext()).getImageLoader();
			imageView.setImageUrl( mFellowList.get(i).getIconurl(), imageLoader );

			// Each icon captures its own fellow's uid, sent as the "uid" extra to ProfileActivity.
			final String uid = mFellowList.get(i).getUid();
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), ProfileActivity.class );
					intent.putExtra("uid", uid);
					startActivity(intent);
				}
			});

			layoutFellow.addView(view);
		}
	}

	private void showQrcodeDialog() {
		// A new dialog instance is built and shown on each click.
		QrcodeDialog qrcodeDialog = new QrcodeDialog( getActivity() );
		qrcodeDialog.show();
	}
}
