/*
 * Lets the user set an avatar and a nickname on first login. For the avatar, a dialog picks the
 * gallery or the camera. Either result goes through the system crop intent to get a 150x150
 * bitmap, which is shown at once and uploaded. The upload reply stores the icon URL and flag. For
 * the nickname, the text is checked locally and then posted; a reply with ret 1 stores it,
 * broadcasts the update, may open IndexActivity, and finishes. mImageUri carries the camera file
 * from the dialog to onActivityResult. MyHandler sends reply code 1 to the nickname path and code
 * 5 to the avatar path.
 */
package com.galvabex.work.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.activity.IndexActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SharePreferenceUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首次登录设置头像和昵称
 */
public class IconNickActivity extends BaseActivity {
	/**
	 * The camera writes to this single file at the root of external storage, and each capture
	 * overwrites it.
	 */
	private static final String IMAGE_FILE_NAME = "icon.jpg";
	/**
	 * The three request codes tell onActivityResult which step returned: gallery pick, camera
	 * capture, or crop.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;

	/**
	 * Set only when the camera is chosen, and read when the camera result returns. The gallery
	 * path uses the URI from the result instead.
	 */
	private Uri mImageUri;
	private EditText mEtNick;
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_icon_nick);

		SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");
		CircleImageView ivIcon = (CircleImageView) findViewById(R.id.iv_user_icon);
		ivIcon.setDefaultImageResId(R.drawable.user_default);
		ivIcon.setErrorImageResId(R.drawable.user_default);
		// An icon value of "0" means no avatar yet. The empty URL then makes the view show the
		// default image.
		ivIcon.setImageUrl(sharePreferenceUtil.getIcon().equals("0") ? "" : sharePreferenceUtil.getIconurl(),
				MyImageLoader.getInstance(this).getImageLoader());
		ivIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconDialog();
			}
		});

		mEtNick = (EditText) findViewById(R.id.et_nick);
		// 昵称仍是uid时不预填
		if (!sharePreferenceUtil.getNick().equals(sharePreferenceUtil.getUid())) {
			mEtNick.setText(sharePreferenceUtil.getNick());
		}
		findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nick = mEtNick.getText().toString();
				// An empty field and any nickname over 20 chars get a toast and are not sent. A
				// nickname of exactly 20 chars is sent.
				if (nick.equals("")) {
					Toast.makeText(IconNickActivity.this, getString(R.string.nick_empty), Toast.LENGTH_SHORT).show();
				} else if (nick.length() > 20) {
					Toast.makeText(IconNickActivity.this, getString(R.string.nick_too_long), Toast.LENGTH_SHORT).show();
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("nick", nick);
					map.put("uid", SharePreferenceUtil.getInstance(IconNickActivity.this, "user").getUid());
					// Reply code 1 routes the response to nickModComplete.
					ActivityApiRequest.getInstance(IconNickActivity.this).addPostRequestQueue(
							ApiConf.api(ApiConf.USER_INFO_UPDATE, "field=nick"), 1, mHandler, map);
				}
			}
		});
	}

	private void nickModComplete(String obj) {
		try {
			JSONObject jsonObj = new JSONObject(obj);
			int ret = jsonObj.getInt("ret");
			if (ret == 1) {
				// The nickname stored is the field's text when the reply arrives, not a copy kept
				// from the request.
				SharePreferenceUtil.getInstance(this, "user").setNick(mEtNick.getText().toString());
				sendUpdate();
				if ("main".equals(getIntent().getStringExtra("option"))) {
					startActivity(new Intent(this, IndexActivity.class));
				}
				finish();
			} else if (jsonObj.getString("reason").equals("nick empty")) {
				Toast.makeText(this, getString(R.string.nick_empty), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendUpdate() {
		Intent intent = new Intent();
		intent.setAction("USER_INFO_UPDATE");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	//头像来源：相册或拍照
	private void iconDialog() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_photo_title))
				.setItems(getResources().getStringArray(R.array.dialog_photo), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 of R.array.dialog_photo opens the gallery, and any other index
						// opens the camera.
						if (which == 0) {
							Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
							intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
						} else {
							File outputImage = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
							// When setWritable fails, a toast appears but the capture still starts
							// with the same output URI.
							if (!outputImage.setWritable(true)) {
								Toast.makeText(IconNickActivity.this, getString(R.string.no_sd_card), Toast.LENGTH_SHORT).show();
							}
							mImageUri = Uri.fromFile(outputImage);
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
							startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
						}
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result skips every step. Otherwise requestCode chooses the step: the gallery
		// passes its returned URI to the crop, and the camera crops the file it saved.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				cropIcon(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				cropIcon(mImageUri);
				break;
			case RESULT_REQUEST_CODE:
				// The crop is asked for return-data, so the bitmap comes back in the "data" extra.
				// If that extra is absent, nothing is shown or uploaded.
				if (data != null && data.getExtras() != null) {
					Bitmap iconBitmap = data.getExtras().getParcelable("data");
					((CircleImageView) findViewById(R.id.iv_user_icon)).setImageBitmap(iconBitmap);
					String uid = SharePreferenceUtil.getInstance(this, "user").getUid();
					// The preview is set before the server confirms the upload. Reply code 5
					// routes the response to uploadIconComplete.
					ActivityApiRequest.getInstance(this).addImageUploadRequestQueue(
							ApiConf.api(ApiConf.USER_ICON_EDIT, "uid=" + uid), 5, mHandler, iconBitmap);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//裁剪为150x150
	private void cropIcon(Uri uri) {
		// Aspect 1:1 with outputX and outputY of 150 gives a square 150x150 image, and return-data
		// asks for the bitmap in the result intent rather than a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void uploadIconComplete(String jsonData) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			// Only ret 0 counts as failure. Any other value is treated as success and must carry a
			// userInfo object, or the exception below swallows it after the success toast.
			if (jsonObject.getInt("ret") == 0) {
				Toast.makeText(this, getString(R.string.icon_edit_fail), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.icon_edit_success), Toast.LENGTH_SHORT).show();
				JSONObject userInfo = jsonObject.getJSONObject("userInfo");
				SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");
				sharePreferenceUtil.setIconurl(userInfo.getString("iconurl"));
				// The icon flag is stored as a string so the checks against "0" elsewhere match.
				sharePreferenceUtil.setIcon(String.valueOf(userInfo.getInt("icon")));
				sendUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Weakly holds the activity and dispatches on msg.what: 1 goes to the nickname reply and 5 to
	 * the avatar reply. Other codes are ignored.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<IconNickActivity> mActivity;

		public MyHandler(IconNickActivity activity) {
			mActivity = new WeakReference<IconNickActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				switch (msg.what) {
				case 1:
					mActivity.get().nickModComplete((String) msg.obj);
					break;
				case 5:
					mActivity.get().uploadIconComplete((String) msg.obj);
					break;
				}
			}
		}
	}
}
