/*
 * Shows a caller-built red-packet layout with the sender's avatar and name in an untitled dialog,
 * and forwards taps on its open button to a caller listener. The content view is set once, inside
 * setCustomDialog through super.setContentView, because this class overrides every setContentView
 * overload to do nothing.
 */
package com.galvabex.work.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galvabex.work.R;
import com.galvabex.work.util.MyImageLoader;

public class RedPacketDialog extends Dialog {
	
	
	private TextView mUsername;
	private Button mPositiveButton;
	private NetworkImageView mUserIcon;

	/**
	 * strUsername is passed through as the username text.
	 */
	public RedPacketDialog(Context context, View view, String imgUrl,String strUsername,int themeResId) {
		super(context,themeResId);
		setCustomDialog(view,imgUrl,strUsername);
	}
	
	/**
	 * This constructor sets no view and leaves the fields null, so setText and
	 * setOnPositiveListener work only on a dialog made with the five-argument constructor.
	 */
	public RedPacketDialog(Context context, int theme) {
		super(context, theme);
	}

	private void setCustomDialog(View view,String strUrl,String strUsername) {
		mUserIcon = (NetworkImageView) view.findViewById(R.id.user_icon);
        mUserIcon.setDefaultImageResId(R.drawable.user_default);
        mUserIcon.setErrorImageResId(R.drawable.user_default);
        ImageLoader imageLoader = MyImageLoader.getInstance(getContext()).getImageLoader();
        mUserIcon.setImageUrl(strUrl, imageLoader);
		mUsername = (TextView) view.findViewById(R.id.username);
		mUsername.setText(strUsername);
		mPositiveButton = (Button) view.findViewById(R.id.red_envelope);
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.setContentView(view);
	}

	public void setText(String str) {
		mUsername.setText(str);
	}
	
	public void setOnPositiveListener(View.OnClickListener listener) {
		mPositiveButton.setOnClickListener(listener);
	}

	/**
	 * These empty overrides turn later setContentView calls from callers into no-ops, so the
	 * layout passed to the constructor stays in place.
	 */
	@Override
	public void setContentView(View view) {
	}

	@Override
	public void setContentView(int layoutResID) {
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
	}
	
}
