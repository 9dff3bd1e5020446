/*
 * Bottom-anchored share sheet that sends one link (title, summary, image URL, target URL) to QQ,
 * Qzone, Weixin chat, Weixin Moments or Weibo. Constructing it builds the sheet, shows it at once
 * over the given anchor view and dims the host activity, and onDismiss undoes the dimming. Each
 * share button calls its share method and then closes the sheet, while cancel only closes it. The
 * context must be an Activity, because it is cast for the window changes and for the SDK calls,
 * and the static Tencent handle from the last QQ or Qzone share is exposed through getTencent.
 */
package com.galvabex.work.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.galvabex.work.R;
import com.galvabex.work.activity.MyApplication;
import com.galvabex.work.util.AccessTokenKeeper;

import java.util.ArrayList;

public class SharePopup extends PopupWindow implements PopupWindow.OnDismissListener {
	/**
	 * Static, so it is shared by all instances, and each QQ or Qzone share replaces it with a new
	 * instance.
	 */
	public static Tencent mTencent;
	private String mTitle;
	private String mSummary;
	private String mImageUrl;
	private String mUrl;
	private Context mContext;
	private View mView;
	
	public SharePopup(Context context, View view,
			String title, String summary, String imageUrl, String url) {
		super(context);
		mContext = context;
		mView = view;
		mTitle = title;
		mSummary = summary;
		mImageUrl = imageUrl;
		mUrl = url;
		initSharePopup();
		// The listener is registered after the popup is already showing; it runs when the sheet
		// closes, whichever button or call closed it.
		setOnDismissListener(this);
	}

	/**
	 * 初始化操作
	 * 
	 */
	private void initSharePopup() {
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.popup_share, null);
		
		// One listener serves all six rows and picks the action by view id; ids not listed fall to
		// default and do nothing.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.share_qq:
					shareToQQ();
					SharePopup.this.dismiss();
					break;
				case R.id.share_qzone:
					shareToQzone();
					SharePopup.this.dismiss();
					break;
				case R.id.share_weixin:
					shareToWeixin();
					SharePopup.this.dismiss();
					break;
				case R.id.share_moments:
					shareToMoments();
					SharePopup.this.dismiss();
					break;
				case R.id.share_weibo:
					shareToWeibo();
					SharePopup.this.dismiss();
					break;
				case R.id.cancel:
					SharePopup.this.dismiss();
					break;
				default:
	    			break;
				}
			}
		};

		LinearLayout qqShare = (LinearLayout) rootView.findViewById(R.id.share_qq);
		qqShare.setOnClickListener(listener);
		LinearLayout qzoneShare = (LinearLayout) rootView.findViewById(R.id.share_qzone);
		qzoneShare.setOnClickListener(listener);
		LinearLayout weixinShare = (LinearLayout) rootView.findViewById(R.id.share_weixin);
		weixinShare.setOnClickListener(listener);
		LinearLayout momentsShare = (LinearLayout) rootView.findViewById(R.id.share_moments);
		momentsShare.setOnClickListener(listener);
		LinearLayout weiboShare = (LinearLayout) rootView.findViewById(R.id.share_weibo);
		weiboShare.setOnClickListener(listener);
		LinearLayout cancel = (LinearLayout) rootView.findViewById(R.id.cancel);
		cancel.setOnClickListener(listener);

		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable());
		setFocusable(true);
		setOutsideTouchable(false);
		setTouchable(true);
		setContentView(rootView);

		// The sheet is shown from inside the constructor, so callers do not call a show method,
		// and the anchor view must already be attached to a window.
		showAtLocation(mView, Gravity.BOTTOM, 0, 0);
		
		Window window = ((Activity) mContext).getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Alpha 0.7 on the whole activity window plus the dim flag darkens the screen behind the
		// sheet; onDismiss resets both.
		params.alpha = 0.7f;
		window.setAttributes(params);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * 分享到QQ好友
	 * 
	 */
	private void shareToQQ() {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", mTitle);
		params.putString("summary", mSummary);
		params.putString("targetUrl", mUrl);
		params.putString("imageUrl", mImageUrl);
		params.putString("appName", mContext.getString(R.string.app_name));
		
		// A fresh Tencent instance is created on every share and stored in the static field before
		// sharing, so getTencent returns the handle that owns this request.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		mTencent.shareToQQ((Activity) mContext, params, new BaseUiListener());
	}

	/**
	 * 分享到QQ空间
	 * 
	 */
	private void shareToQzone() {
		// Qzone takes the image as a list, so the single image URL is wrapped in a one-item list;
		// the other keys match the QQ share.
		ArrayList<String> imageUrlList = new ArrayList<String>();
		imageUrlList.add(mImageUrl);
		
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", mTitle);
		params.putString("summary", mSummary);
		params.putString("targetUrl", mUrl);
		params.putStringArrayList("imageUrl", imageUrlList);

		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		mTencent.shareToQzone((Activity) mContext, params, new BaseUiListener());
	}

	/**
	 * 分享到微信好友
	 * 
	 */
	private void shareToWeixin() {
		shareToWx(0);
	}

	/**
	 * 分享到微信朋友圈
	 * 
	 */
	private void shareToMoments() {
		shareToWx(1);
	}
	
	/**
	 * 分享到微信
	 * 
	 * @param flag 
	 * 			0代表朋友，1代表朋友圈
	 */
	private void shareToWx(int flag) {
		IWXAPI wxApi = MyApplication.getWXApi();
		// When Weixin is not installed the user sees a toast and nothing is sent.
		if(!wxApi.isWXAppInstalled()) {
			Toast.makeText(mContext, mContext.getString(R.string.weixin_not_install), 
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = mUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = mTitle;
			msg.description = mSummary;
			// The thumbnail is the app logo decoded from resources, not the image at mImageUrl.
			Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo);
			msg.setThumbImage(thumb);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id of the request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// Only flag 0 selects a chat session; 1 and any other value go to the Moments
			// timeline.
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		}
	}
	
	/**
	 * 分享到微博
	 * 
	 */
	private void shareToWeibo() {
		TextObject textObject = new TextObject();
		// Weibo gets the title as text plus a webpage card with the summary, logo thumbnail and
		// target URL, and the identify field gets a fresh GUID on each share.
		textObject.text = mTitle;
		
		WebpageObject webpageObject = new WebpageObject();
		webpageObject.identify = Utility.generateGUID();
		webpageObject.title = mTitle;
		webpageObject.description = mSummary;
		Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo);
		webpageObject.setThumbImage(thumb);
		webpageObject.actionUrl = mUrl;
		webpageObject.defaultText = mSummary;
		
		WeiboMultiMessage multiMessage = new WeiboMultiMessage();
		multiMessage.textObject = textObject;
		multiMessage.mediaObject = webpageObject;
		
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = multiMessage;
		
		// The app-wide Weibo API is used when available; one is created with the app key only when
		// it is null.
		IWeiboShareAPI weiboShareAPI = MyApplication.getWeiboShareAPI() != null? 
				MyApplication.getWeiboShareAPI() : 
				WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
		
		// With the Weibo app installed the request goes straight to it; otherwise the overload
		// taking AuthInfo and a token is used, with the stored token or an empty string when none
		// is saved.
		if(weiboShareAPI.isWeiboAppInstalled()) {
			weiboShareAPI.sendRequest((Activity) mContext, request);
		} else {
			AuthInfo authInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", 
					"https://api.weibo.com/oauth2/default.html", "");
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext);
			String token = "";
			if(accessToken != null) {
				token = accessToken.getToken();
			}
			weiboShareAPI.sendRequest((Activity) mContext, request, authInfo, token, 
					new WeiboAuthListener() {

				// Failure and cancel are ignored here, and completion is only logged.
				@Override
                public void onWeiboException( WeiboException e ) {
                }

                @Override
                public void onComplete( Bundle bundle ) {
                    Log.e(">>>>>>>", "onComplete");
                }

                @Override
                public void onCancel() {
                }
            });
		}
	}

	// 关闭弹出窗口恢复屏幕色彩
	@Override
	public void onDismiss() {
		Window window = ((Activity) mContext).getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = 1f;
		window.setAttributes(params);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	// QQ回调
	private class BaseUiListener implements IUiListener {
		
		/**
		 * QQ and Qzone share results arrive in this listener, and each callback only logs.
		 */
		@Override
		public void onComplete(Object o) {
			Log.d("aaaaaaaaaaaaaaa", "aaaa");
		}

		@Override
		public void onError(UiError uiError) {
			Log.d("aaaaaaaaaaaaaaa", "vvvvvv");
		}

		@Override
		public void onCancel() {
			Log.d("aaaaaaaaaaaaaaa", "nnnnn");
		}
		
	}
	
	// 用于QQ回调
	public static Tencent getTencent() {
		return mTencent;
	}
	
}
