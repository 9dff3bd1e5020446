/*
 * Lets the user write a forum post, attach up to nine gallery images and a location, and submit it
 * to the forum publish API. Each picked image is added to mImageList in onResume and uploaded at
 * once. Each upload reply arrives on MyHandler as message 1 and stores a photoid on the entry with
 * the matching path. Pressing publish validates the text and shows the upload dialog. It then
 * sends the post at once if every image has a photoid, or sets publishFlag so the reply for the
 * last upload sends it. The publish reply (message 0) clears the draft, broadcasts POST_PUBLISH
 * and may credit gold, and the draft text is kept in shared preferences across onStop.
 */
package com.galvabex.work.activity.forum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.GoldFlowView;
import com.galvabex.work.custom.LoginOnClickListener;
import com.galvabex.work.custom.UploadDialog;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.ImageUtil;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostPublishActivity extends BaseActivity {
    private EditText mContent;
    private LocationClient mLocationClient;
    private TextView mLocationText;
    private RelativeLayout photoListView;
    /**
     * One map per attached image, in display order. "path" is the local file path, set when the
     * image is picked. "photoid" is added only after the server accepts the upload, so a missing
     * key means the upload is pending or failed.
     */
    private ArrayList<HashMap<String, Object>> mImageList = new ArrayList<>();
    /**
     * Request code for the image picker; onActivityResult accepts only results carrying it.
     */
    private final int IMAGE_OPEN = 1;
    /**
     * onActivityResult only records the picked path here; onResume consumes it and sets it back to
     * null, so each pick is added and uploaded once.
     */
    private String mPathImage;
    private UploadDialog mUploadDialog;
    /**
     * 1 while a publish waits on outstanding uploads; uploadPhotoComplete either sends the post or
     * gives up, and in both cases resets it to 0.
     */
    private int publishFlag = 0;
    /**
     * Address label and "longitude,latitude" string sent with the post; both start empty, so a
     * post made before any location is known sends empty values.
     */
    private String mLocation = "", mPos = "";
    private int CLOSE = 1;
    /**
     * Filled from the launching intent only when both extras are present; mChannelid is sent with
     * every post, empty otherwise.
     */
    private String mChannel = "", mChannelid = "";
    /**
     * Receives LOCATION_SELECT from the local broadcast manager with "location" and "pos" extras.
     * Choosing the no-location entry restores the default label and empties mLocation, while mPos
     * still takes the broadcast value.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "LOCATION_SELECT":
                    mLocation = intent.getStringExtra("location");
                    mPos = intent.getStringExtra("pos");
                    if (mLocation.equals(getString(R.string.no_location))) {
                        mLocationText.setText(getString(R.string.current_location));
                        mLocation = "";
                    } else {
                        mLocationText.setText(mLocation);
                    }
                    break;
            }

        }
    };
    /**
     * Delivers network replies back to this activity by message what: 0 for the publish request, 1
     * for an image upload.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_publish);
        //========================================Broadcast Reg===Start========================================
        IntentFilter intentFilter = new IntentFilter();
        // Registered here and unregistered in onDestroy, so a choice made in PostLocationActivity
        // reaches this screen while it waits in the back stack.
        intentFilter.addAction("LOCATION_SELECT");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);  //使用本地广播
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
        //========================================Broadcast Reg===End========================================

        initView();
        // initView runs first because the receiver and the location callback write to
        // mLocationText, which initView looks up.
        getLocation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 如果正在使用，终止定位
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        // Saves the draft on every stop so initView can restore it. publishComplete clears both
        // the editor and this value after a successful post, so the next stop saves an empty
        // draft.
        SharePreferenceUtil.getInstance(this, "editText").setPostContent(mContent.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

    private void initView() {
        mContent = (EditText) findViewById(R.id.content);
        String postContent = SharePreferenceUtil.getInstance(this, "editText").getPostContent();
        mContent.setText(postContent);
        // Places the cursor after the restored draft text.
        mContent.setSelection(postContent.length());
        photoListView = (RelativeLayout) findViewById(R.id.image_list);
        // Clearing before adding the footer leaves the picker tile alone in the first grid cell.
        photoListView.removeAllViews();
        addFooterView();

        // The channel row is shown only when both the name and channelid extras are non-empty.
        if (TextUtils.isEmpty(getIntent().getStringExtra("name")) || TextUtils.isEmpty(getIntent().getStringExtra("channelid"))) {
            ((LinearLayout) findViewById(R.id.layout_channel)).setVisibility(View.GONE);
        } else {
            mChannel = getIntent().getStringExtra("name");
            mChannelid = getIntent().getStringExtra("channelid");
            ((LinearLayout) findViewById(R.id.layout_channel)).setVisibility(View.VISIBLE);

            TextView tvChannel = (TextView)findViewById(R.id.tv_channel);

            tvChannel.setText(mChannel);
        }


        TextView publish = (TextView) findViewById(R.id.publish);

        publish.setOnClickListener(new LoginOnClickListener() {
            @Override
            public void click(View v) {
                if (!publishTest()) {
                    return;
                }

                // The dialog is shown in both branches. publishComplete dismisses it, or
                // uploadPhotoComplete does if a pending upload fails.
                drawUploadDialog();

                if (isAllPhotoUploadComplete()) { //无图片或者图片上传完成才可提交
                    String photoids = getPhotoids();
                    publish(photoids);
                } else { //有图片未上传完成
                    // Deferred: the upload reply that supplies the last missing photoid sends the
                    // post.
                    publishFlag = 1;
                }
            }
        });


        LinearLayout location = (LinearLayout) findViewById(R.id.location);

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PostLocationActivity reports its choice through the LOCATION_SELECT broadcast,
                // not through an activity result.
                Intent intent = new Intent(PostPublishActivity.this, PostLocationActivity.class);
                startActivity(intent);
            }
        });

        mLocationText = (TextView) findViewById(R.id.location_text);

    }


    private void getLocation() {
        mLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);  //设置定位要求得到地址
        option.setOpenGps(true);        //使用GPS
        option.setCoorType("bd09ll");
        option.setPriority(LocationClientOption.NetWorkFirst); //网络定位优先
        mLocationClient.setLocOption(option);

        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {

                if (location != null) {

                    //location.getLatitude() 由百度地图提供目前手机的纬度信息
                    //location.getLongitude() 由百度地图提供目前手机的经度信息

                    if (!(location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE)) {
                        // Stored as "longitude,latitude", e.g. "116.40,39.91". It is saved in
                        // shared preferences under "job" and kept in mPos for the post.
                        String position = location.getLongitude() + "," + location.getLatitude();
                        SharePreferenceUtil.getInstance(PostPublishActivity.this, "job").setPosition(position);
                        mPos = position;
                        // Label shown and sent as the address, e.g. "City•District".
                        mLocation = location.getCity() + "•" + location.getDistrict();

                        mLocationText = (TextView) findViewById(R.id.location_text);
                        mLocationText.setText(mLocation);
                    }


                }

            }
        });

        mLocationClient.start();



    }

    /** Returns whether the content may be published (not blank, 200 characters at most). */
    private boolean publishTest() {
        String contentEmpty = getString(R.string.post_content_empty);
        String contentLong = getString(R.string.post_content_too_long);

        // Blankness is checked on the trimmed text but the 200 limit on the raw text. For example,
        // 199 letters plus two trailing spaces (201 characters) is rejected.
        if (mContent.getText().toString().trim().equals("")) {
            Toast.makeText(this, contentEmpty, Toast.LENGTH_SHORT).show();
            return false;
        } else if (mContent.getText().toString().length() > 200) {
            Toast.makeText(this, contentLong, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Posts content, comma-joined photoids, address, pos and channelid. The reply comes back on
     * mHandler as message 0.
     */
    private void publish(String photoids) {
        Map<String, String> map = new HashMap<>();
        map.put("content", mContent.getText().toString());
        map.put("photoids", photoids);
        map.put("address", mLocation);
        map.put("pos", mPos);
        map.put("channelid", mChannelid);
        ActivityApiRequest.getInstance(this).addPostRequestQueue(ApiConf.api(ApiConf.FORUM_PUBLISH, ""), 0, mHandler, map);
    }

    /**
     * Handles the publish reply: ret 0 is a rejection whose reason picks a toast, and any other
     * ret is success.
     */
    private void publishComplete(String jsonData) {
        // The dialog is dismissed first so it goes away for every reply, including one whose JSON
        // fails to parse below.
        wipeUploadDialog();

        String contentEmpty = getString(R.string.post_content_empty);
        String contentLong = getString(R.string.post_content_too_long);

        String success = getString(R.string.post_success);
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                String reason = jsonObject.getString("reason");
                switch (reason) {
                    case "content empty":
                        Toast.makeText(this, contentEmpty, Toast.LENGTH_SHORT).show();
                        break;
                    case "content too big":
                        Toast.makeText(this, contentLong, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } else {
                // The editor is cleared as well as the saved draft, because onStop saves the
                // editor text and would otherwise write the old post back.
                mContent.setText("");
                SharePreferenceUtil.getInstance(this, "editText").setPostContent("");

                //成功发布后刷新界面
                Intent intent = new Intent();
                // Listeners for POST_PUBLISH in this app can refresh their post lists.
                intent.setAction("POST_PUBLISH");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                localBroadcastManager.sendBroadcast(intent);

                //判断有无任务
                if (jsonObject.getInt("taskret") == 1) {
                    //Task Finish Broadcast
                    Intent intent2 = new Intent();
                    intent2.setAction("TASK_COMPLETE");
                    localBroadcastManager.sendBroadcast(intent2);

                    int taskgoldnum = jsonObject.getInt("taskgoldnum");

                    //金币增加
                    SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");
                    // Credits taskgoldnum to the balance stored under "user".
                    sharePreferenceUtil.earnGold(taskgoldnum);


                    String obtainText = getString(R.string.obtain_gold);
                    // E.g. with taskgoldnum 5, every "{goldnum}" in the template becomes "5".
                    obtainText = obtainText.replace("{goldnum}", String.valueOf(taskgoldnum));

                    Toast.makeText(this, success, Toast.LENGTH_SHORT).show();

                    //显示金币动画
                    GoldFlowView layout = (GoldFlowView) findViewById(R.id.layout_publish);
                    // In this branch the activity is not finished here; CLOSE is handed to the
                    // gold view instead.
                    layout.showGoldFlowView(obtainText, CLOSE);
                } else {
                    Toast.makeText(this, success, Toast.LENGTH_SHORT).show();
                    // Without a completed task, the screen closes right after the success toast.
                    finish();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses the file and uploads it with its path as a query parameter. uploadPhotoComplete
     * matches the "path" field of the reply against the entries.
     */
    private void uploadPhoto(String path) {
        //上传图片
        Bitmap bitmap = ImageUtil.compressImageFromFile(path);
        String url = ApiConf.api(ApiConf.FORUM_IMG_UPLOAD, "path="+path);
        ActivityApiRequest.getInstance(this).addImageUploadRequestQueue(url, 1, mHandler, bitmap);
    }

    /**
     * Handles an upload reply: ret 0 or an unparseable reply is a failure, and anything else
     * carries path and photoid.
     */
    private void uploadPhotoComplete(String jsonData) {
        String fail = getString(R.string.upload_img_fail);
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                Toast.makeText(this, fail, Toast.LENGTH_SHORT).show();
                // A publish that was waiting on this photo is given up, so the screen is usable.
                if (publishFlag == 1) {
                    wipeUploadDialog();
                    publishFlag = 0;
                }
            } else {
                String path = jsonObject.getString("path");
                String photoid = jsonObject.getString("photoid");
                // Every entry with an equal path gets the photoid, so a file picked twice marks
                // both copies.
                for (int i=0;i<mImageList.size();i++) {
                    HashMap<String, Object> map = mImageList.get(i);
                    if (path.equals(map.get("path"))) {

                        map.put("photoid", photoid);
                        mImageList.set(i, map);

                    }
                }

                // The post is sent only when this reply fills the last missing photoid and publish
                // was pressed; with other uploads pending it waits for their replies.
                if (isAllPhotoUploadComplete() && publishFlag == 1) { //若所有图片上传完成且点击了发布，提交信息
                    String photoids = getPhotoids();
                    publishTest();
                    publish(photoids);
                    publishFlag = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (publishFlag == 1) { // the upload failed ("error"): as for ret 0
                wipeUploadDialog();
                publishFlag = 0;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only records the picked file path. Activity results are delivered before onResume, which
        // then adds and uploads it.
        if (resultCode == RESULT_OK && requestCode == IMAGE_OPEN) {
            Uri uri = data.getData();
            // URIs without an authority are skipped. For others the DATA column is queried, and an
            // empty cursor or missing column leaves mPathImage unset.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                //查询选择图片
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                //返回 没找到选择图片
                if (cursor != null) {
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst() && column >= 0) {
                        //获取图片路径
                        mPathImage = cursor.getString(column);
                    }
                    cursor.close();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Empty or null means no new pick since the last resume.
        if (!TextUtils.isEmpty(mPathImage)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("path", mPathImage);
            mImageList.add(map);

            addView();

            //上传服务器
            uploadPhoto(mPathImage);

            mPathImage = null;
        }
    }

    /**
     * True for an empty list, so a post without images is sent at once.
     */
    private boolean isAllPhotoUploadComplete() {
        boolean result = true;
        for (int i=0;i<mImageList.size();i++) {
            HashMap<String, Object> map = mImageList.get(i);
            if (!map.containsKey("photoid")) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Joins photoids in list order, e.g. "12,15,20", or returns an empty string with no images.
     * Both callers check isAllPhotoUploadComplete first, so each entry has a photoid.
     */
    private String getPhotoids() {
        String photoids = "";
        for (int i=0;i<mImageList.size();i++) {
            HashMap<String, Object> map = mImageList.get(i);
            if (photoids.length() > 0) {
                photoids += ",";
            }
            photoids += map.get("photoid");
        }
        return photoids;
    }

    private void drawUploadDialog() {
        // A new dialog is created per publish; touches outside it do not close it.
        mUploadDialog = new UploadDialog(this, getString(R.string.uploading), R.drawable.upload_anim, R.style.dialog);
        mUploadDialog.setCanceledOnTouchOutside(false);
        mUploadDialog.show();
    }

    private void wipeUploadDialog() {
        // The null check and reset let publishComplete and uploadPhotoComplete both call this
        // without double dismissal.
        if (mUploadDialog != null) {
            mUploadDialog.dismiss();
            mUploadDialog = null;
        }
    }

    /**
     * Rebuilds the whole grid from mImageList with four 80dp tiles per row on an 85dp pitch, then
     * adds the picker tile after the last image.
     */
    private void addView() {
        //取得相关显示参数
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;

        photoListView.removeAllViews();

        //绘制图片
        for (int i = 0; i < mImageList.size(); i++) {
            final int pos = i;
            //动态生成视图
            final View imgView = LayoutInflater.from(this).inflate(R.layout.item_post_img_add, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(density*80),(int)(density*80));

            // E.g. index 5 is row 1, column 1, so both its top and left margins are 85dp.
            int line = i/4;
            int column = i % 4;

            layoutParams.topMargin = (int) (density*85*line);
            layoutParams.leftMargin = (int) (density*85*column);
            imgView.setLayoutParams(layoutParams);

            ImageView postImg = (ImageView)imgView.findViewById(R.id.post_img);

            TextView delete = (TextView)imgView.findViewById(R.id.delete);

            HashMap<String, Object> img = mImageList.get(i);



            //***************************************************************************
            //Load Image==========================================================START==========================================================

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes thumbnails at a reduced size; the decoder rounds a sample size of 10 down to
            // 8, so each side is an eighth.
            options.inSampleSize = 10;

            final Bitmap bitmap = BitmapFactory.decodeFile((String) img.get("path"), options);
            postImg.setImageBitmap(bitmap);

            //删除图片
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pos is the index at build time. Every removal rebuilds all tiles, so
                    // captured indexes stay in step with the list. The removed entry's photoid is
                    // dropped with it and is not sent.
                    mImageList.remove(pos);


                    addView();
                }
            });

            photoListView.addView(imgView);

        }

        addFooterView();

    }

    /**
     * Places the picker tile in the cell after the last image; e.g. with 3 images it sits at row
     * 0, column 3.
     */
    private void addFooterView() {

        //动态生成视图
        final View footerView = LayoutInflater.from(this).inflate(R.layout.footer_post_pic, null);
        //取得相关显示参数
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(density*80),(int)(density*80));

        int line = mImageList.size()/4;
        int column = mImageList.size() % 4;

        layoutParams.topMargin = (int)(density*85*line);
        layoutParams.leftMargin = (int)(density*85*column);
        footerView.setLayoutParams(layoutParams);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 9 images the picker is not opened, which caps the list at nine.
                if (mImageList.size() >= 9) { //最多9张
                    Toast.makeText(PostPublishActivity.this, getString(R.string.post_img_num), Toast.LENGTH_SHORT).show();

                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The picked image comes back to onActivityResult under IMAGE_OPEN.
                    startActivityForResult(intent, IMAGE_OPEN);
                }
            }
        });


        photoListView.addView(footerView);
    }

    //外部声明静态内部类，传入activity的弱引用，防止内存泄漏
    private static class MyHandler extends Handler {
        /**
         * Held weakly so that pending replies do not keep a closed activity alive.
         */
        private final WeakReference<PostPublishActivity> mActivity;

        public MyHandler(PostPublishActivity activity) {
            mActivity = new WeakReference<PostPublishActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Replies arriving after the activity has been collected are dropped.
            if (mActivity.get() == null) { return; }
            switch(msg.what) {
                case 0:
                    mActivity.get().publishComplete((String) msg.obj);
                    break;
                case 1:
                    mActivity.get().uploadPhotoComplete((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
