/*
 * Progress dialog that shows a frame animation with a tip text; the views are created in onCreate,
 * so nothing exists on screen until the dialog is first shown.
 */
package com.galvabex.work.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvabex.work.R;

public class UploadDialog extends ProgressDialog {

	private TextView mUploadTv;
	private AnimationDrawable mAnimation;
	private ImageView mImageView;
	private String mUploadTip;
	private int mResid;

	/**
	 * Shows the upload animation with the "uploading" tip.
	 */
	public UploadDialog(Context context, int theme) {
		this(context, context.getString(R.string.uploading), R.drawable.upload_anim, theme);
	}

	public UploadDialog(Context context, String content, int id, int theme) {
		super(context, theme);
		this.mUploadTip = content;
		this.mResid = id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
		initView();
		initData();
	}

	private void initData() {
		// mResid must name an animation-list drawable, because the background is cast to
		// AnimationDrawable.
		mImageView.setBackgroundResource(mResid);
		mAnimation = (AnimationDrawable) mImageView.getBackground();
		// Starting is posted to the image view so it runs after the view is attached; started
		// directly in onCreate, the animation may not play.
		mImageView.post(new Runnable() {
			@Override
			public void run() {
				mAnimation.start();
			}
		});
		mUploadTv.setText(mUploadTip);
	}

	/**
	 * The text view exists only after onCreate, so this must be called once the dialog has been
	 * shown.
	 */
	public void setContent(String str) {
		mUploadTv.setText(str);
	}

	private void initView() {
		setContentView(R.layout.dialog_upload);
		mUploadTv = (TextView) findViewById(R.id.dialog_upload_text);
		mImageView = (ImageView) findViewById(R.id.dialog_upload_img);
	}
}
