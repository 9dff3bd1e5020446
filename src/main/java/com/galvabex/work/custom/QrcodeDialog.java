/*
 * Builds an untitled card from the user profile stored in the "user" preferences: avatar,
 * nickname, gender icon, introduction and an invite QR code, with images loaded through the shared
 * Volley ImageLoader. Each of the three constructors ends in initView, so the card is filled from
 * preferences at construction rather than at show time, and values saved later appear only in a
 * newly built dialog. A tap on the card or outside it closes the dialog.
 */
package com.galvabex.work.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galvabex.work.R;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SharePreferenceUtil;

public class QrcodeDialog extends Dialog {

	public QrcodeDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView();
	}

	public QrcodeDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}

	public QrcodeDialog(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_qrcode, null);
		SharePreferenceUtil user = SharePreferenceUtil.getInstance(getContext(),
				"user");
		ImageLoader imageLoader = MyImageLoader.getInstance(getContext())
				.getImageLoader();
		
		// 用户头像
		CircleImageView icon = (CircleImageView) view.findViewById(R.id.icon);
		String iconurl = user.getIconurl();
		icon.setDefaultImageResId(R.drawable.user_default);
		icon.setErrorImageResId(R.drawable.user_default);
		// Both the default and error images are the default avatar, so an empty or failing URL
		// still shows a placeholder.
		icon.setImageUrl(iconurl, imageLoader);
		
		// 用户姓名
		TextView name = (TextView) view.findViewById(R.id.name);
		String nick = user.getNick();
		name.setText(nick);
		
		// 性别
		TextView gender = (TextView) view.findViewById(R.id.gender);
		// Only the value "1" counts as male; any other value, including an empty one, shows the
		// female icon in red.
		if (user.getGender().equals("1")) {
			gender.setText(R.string.ico_male);
			gender.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
		} else {
			gender.setText(R.string.ico_female);
			gender.setTextColor(ContextCompat.getColor(getContext(), R.color.red_coffer));
		}
		
		// 个人介绍
		TextView intro = (TextView) view.findViewById(R.id.intro);
		String introStr = user.getIntro();
		// TextUtils.isEmpty covers both null and an empty string, so a missing introduction falls
		// back to the no_intro text.
		if(!TextUtils.isEmpty(introStr)) {
			intro.setText(introStr);
		} else {
			intro.setText(R.string.no_intro);
		}
		
		// 二维码
		NetworkImageView qrcode = (NetworkImageView) view.findViewById(R.id.qrcode);
		qrcode.setDefaultImageResId(R.drawable.company_default);
		qrcode.setErrorImageResId(R.drawable.company_default);
		qrcode.setImageUrl(ApiConf.INVITE_QRCODE, imageLoader);
		
		// A tap on the card itself closes the dialog, and dismiss is only called while it is
		// showing.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(QrcodeDialog.this.isShowing()) {
					QrcodeDialog.this.dismiss();
				}
			}
		});
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		setCanceledOnTouchOutside(true);
	}

}
