/*
 * Shows the user's profile and lets each field be edited from this screen. On create it wires
 * every row to one click listener, registers a local broadcast receiver, and requests the profile
 * with reply code 0. The reply is parsed with Gson and copied field by field into the "user"
 * SharePreferenceUtil store, which is the only source drawView reads when it paints the rows.
 * Edits go out as POST or upload requests tagged with codes 1, 3, 4 and 5, and MyHandler routes
 * each reply by that code to a matching completion method. Successful job state, degree and icon
 * edits write to the store and broadcast USER_INFO_UPDATE, which this activity's own receiver
 * turns into a redraw. The icon edit chains three activity results: gallery or camera, then a
 * square crop, then an upload of the cropped bitmap.
 */
package com.galvabex.work.activity.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.custom.LoginOnClickListener;
import com.galvabex.work.model.User;
import com.galvabex.work.model.UserInfoRet;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SharePreferenceUtil;
import com.galvabex.work.util.StrUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
    /**
     * Holds the code picked in the job state or degree dialog. It is set before the request is
     * sent and read again when the reply arrives, so both dialogs share it, and a reply stores
     * whatever value it holds at that moment.
     */
    private String mChoice = "";
    /**
     * Name of the camera output file, created directly under the external storage root in
     * iconDialog and handed to the crop step through mImageUri.
     */
    private static final String IMAGE_FILE_NAME = "icon.jpg";
    // 请求码
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * Camera result; its image is read from mImageUri, not from the result intent.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Crop result; its intent carries the cropped bitmap in the "data" extra, which getImageToView
     * reads.
     */
    private static final int RESULT_REQUEST_CODE = 2;

    /**
     * Set in the camera branch of iconDialog before the camera starts, and read back in
     * onActivityResult for CAMERA_REQUEST_CODE to feed the crop step.
     */
    private Uri mImageUri;
    /**
     * Earliest selectable birthday is 1960-01-01; mMinmonth is 1-based and is converted to
     * Calendar's 0-based month in datePicker.
     */
    private int mMinyear = 1960;
    private int mMinmonth = 1;
    private int mMindate = 1;

    /**
     * typeMod values sent to ProvinceActivity to tell it which row launched it: 1 for hometown, 2
     * for current place, 3 for wished work place.
     */
    private int HOMETOWN_MOD =1;
    private int CURRENTPLACE_MOD = 2;
    private int WISHPLACE_MOD = 3;

    /**
     * Receives every API reply for this screen; it holds this activity only weakly (see
     * MyHandler).
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Redraws the screen from the preference store on USER_INFO_UPDATE or DISTRICT_SELECTED; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "USER_INFO_UPDATE":
                    onUserInfoUpdate();
                    break;
                case "DISTRICT_SELECTED":
                    onPlaceSelected();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // One listener is shared by all rows and dispatches on the view id. Nick, name and intro
        // open separate editing activities, the three place rows open ProvinceActivity with
        // different typeMod values, and icon, date, job state and education open dialogs here.
        View.OnClickListener clickListener = new LoginOnClickListener() {
            @Override
            public void click(View v) {
                switch (v.getId()) {
                    case R.id.layout_icon:
                        iconDialog();
                        break;
                    case R.id.layout_nick:
                        Intent intentNick = new Intent(UserInfoActivity.this, NickActivity.class);
                        startActivity(intentNick);
                        break;
                    case R.id.layout_date:
                        datePicker();
                        break;
                    case R.id.layout_hometown:
                        Intent intentHometown = new Intent(UserInfoActivity.this, ProvinceActivity.class);
                        intentHometown.putExtra("typeMod", HOMETOWN_MOD);
                        startActivity(intentHometown);
                        break;
                    case R.id.layout_intro:
                        Intent intentIntro = new Intent(UserInfoActivity.this, IntroActivity.class);
                        startActivity(intentIntro);
                        break;
                    case R.id.layout_job_sate:
                        jobstateDialog();
                        break;
                    case R.id.layout_name1:
                        Intent intentName = new Intent(UserInfoActivity.this, NameActivity.class);
                        startActivity(intentName);
                        break;
                    case R.id.layout_education:
                        degreeDialog();
                        break;
                    case R.id.layout_persent_land:
                        Intent intentPresentLand = new Intent(UserInfoActivity.this, ProvinceActivity.class);
                        intentPresentLand.putExtra("typeMod", CURRENTPLACE_MOD);
                        startActivity(intentPresentLand);
                        break;
                    case R.id.layout_expected_work_land:
                        Intent intentExpectedWorkLand = new Intent(UserInfoActivity.this, ProvinceActivity.class);
                        intentExpectedWorkLand.putExtra("typeMod", WISHPLACE_MOD);
                        startActivity(intentExpectedWorkLand);
                        break;
                }
            }
        };

        // Every row id must exist in activity_user_info, because the findViewById result is used
        // directly and a missing view would make setOnClickListener throw a NullPointerException.
        RelativeLayout layoutIcon = (RelativeLayout)findViewById(R.id.layout_icon);
        layoutIcon.setOnClickListener(clickListener);

        RelativeLayout layoutNick = (RelativeLayout)findViewById(R.id.layout_nick);
        layoutNick.setOnClickListener(clickListener);

        RelativeLayout layoutMobile = (RelativeLayout)findViewById(R.id.layout_mobile);
        layoutMobile.setOnClickListener(clickListener);

        RelativeLayout layoutDate = (RelativeLayout)findViewById(R.id.layout_date);
        layoutDate.setOnClickListener(clickListener);

        RelativeLayout layoutHometown = (RelativeLayout)findViewById(R.id.layout_hometown);
        layoutHometown.setOnClickListener(clickListener);

        RelativeLayout layoutIntro = (RelativeLayout)findViewById(R.id.layout_intro);
        layoutIntro.setOnClickListener(clickListener);

        RelativeLayout layoutJobsate = (RelativeLayout)findViewById(R.id.layout_job_sate);
        layoutJobsate.setOnClickListener(clickListener);

        RelativeLayout layoutName = (RelativeLayout)findViewById(R.id.layout_name1);
        layoutName.setOnClickListener(clickListener);

        RelativeLayout layoutEducation = (RelativeLayout)findViewById(R.id.layout_education);
        layoutEducation.setOnClickListener(clickListener);

        RelativeLayout layoutPresentLand = (RelativeLayout)findViewById(R.id.layout_persent_land);
        layoutPresentLand.setOnClickListener(clickListener);

        RelativeLayout layoutExpectedWorkLand = (RelativeLayout)findViewById(R.id.layout_expected_work_land);
        layoutExpectedWorkLand.setOnClickListener(clickListener);

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // process reach mReceiver.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOGIN");
        intentFilter.addAction("LOGOUT");
        intentFilter.addAction("USER_INFO_UPDATE");
        intentFilter.addAction("DISTRICT_SELECTED");
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);

        // The profile is fetched last, after the listeners and the receiver are in place.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must mirror the registration in onCreate; otherwise the manager keeps a reference to
        // mReceiver, and through it to this activity, after destroy.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

    private void init() {
        // GET request for the profile with reply code 0, which MyHandler routes to initComplete.
        ActivityApiRequest.getInstance(this).addGetRequestQueue(ApiConf.api(ApiConf.USER_INFO, ""), 0, mHandler);
    }

    /**
     * Parses the profile reply into UserInfoRet and copies each field into the "user" store,
     * saving both the raw code and its display text where the server sends a pair. Because
     * drawView reads only from that store, the screen and later edits share one source of values.
     */
    private void initComplete(String obj) {
        Gson gson = new Gson();
        UserInfoRet userInfoRet = gson.fromJson(obj, UserInfoRet.class);
        User user = userInfoRet.getUserInfo();

        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");

        String icon = user.getIcon();
        String iconurl = user.getIconurl();
        sharePreferenceUtil.setIcon(icon);
        sharePreferenceUtil.setIconurl(iconurl);

        String nick = user.getNick();
        sharePreferenceUtil.setNick(nick);

        String mobile = user.getMobile();
        sharePreferenceUtil.setMobile(mobile);

        String birthday = user.getBirthday();
        sharePreferenceUtil.setBirthday(birthday);

        String hometown = user.getHometown();
        String hometownstr = user.getHometownstr();
        sharePreferenceUtil.setHometown(hometown);
        sharePreferenceUtil.setHometownstr(hometownstr);

        String jobstatestr = user.getJobstatestr();
        String jobstate = user.getJobstate();
        sharePreferenceUtil.setJobstate(jobstate);
        sharePreferenceUtil.setJobstatestr(jobstatestr);

        String name = user.getName();
        sharePreferenceUtil.setName(name);

        String genderstr = user.getGenderstr();
        String gender = user.getGender();
        sharePreferenceUtil.setGender(gender);
        sharePreferenceUtil.setGenderstr(genderstr);

        String degreestr = user.getDegreestr();
        String degree = user.getDegree();
        sharePreferenceUtil.setDegree(degree);
        sharePreferenceUtil.setDegreestr(degreestr);

        String currentplace = user.getCurrentplace();
        String currentplacestr = user.getCurrentplacestr();
        sharePreferenceUtil.setCurrentplace(currentplace);
        sharePreferenceUtil.setCurrentplacestr(currentplacestr);

        String wishplace = user.getWishplace();
        String wishplacestr = user.getWishplacestr();
        sharePreferenceUtil.setWishplace(wishplace);
        sharePreferenceUtil.setWishplacestr(wishplacestr);

        // Redraws only after every field has been stored.
        drawView();
    }

    /**
     * Both broadcasts lead to a full redraw from the store, so a sender must write its new value
     * to the store before broadcasting.
     */
    private void onUserInfoUpdate() {
        drawView();
    }

    private void onPlaceSelected() {
        drawView();
    }

    /**
     * Repaints every row from the "user" store. Nick, birthday, job state, name and degree are
     * written only when non-empty, so otherwise the layout's own text stays. Gender and mobile are
     * always written. The three places go through StrUtil.getPlaceStr together with a prompt
     * string from resources.
     */
    private void drawView() {
        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");

        ImageLoader imageLoader = MyImageLoader.getInstance(this).getImageLoader();

        CircleImageView ivUserIcon = (CircleImageView)findViewById(R.id.iv_user_icon);
        ivUserIcon.setDefaultImageResId(R.drawable.user_default);
        ivUserIcon.setErrorImageResId(R.drawable.user_default);
        String icon = sharePreferenceUtil.getIcon();
        String iconurl = sharePreferenceUtil.getIconurl();
        // An icon flag of "0" clears the URL, so the stored URL is not loaded; the default and
        // error images are set just above.
        if(icon.equals("0")) {
            iconurl = "";
        }
        ivUserIcon.setImageUrl(iconurl, imageLoader);

        String nick = sharePreferenceUtil.getNick();
        if (!TextUtils.isEmpty(nick)) {
            TextView tvUsername = (TextView)findViewById(R.id.tv_username);
            tvUsername.setText(nick);
        }

        String genderstr = sharePreferenceUtil.getGenderstr();
        TextView tvGender = (TextView)findViewById(R.id.tv_gender);
        tvGender.setText(genderstr);

        String mobile = sharePreferenceUtil.getMobile();
        TextView tvMobile = (TextView)findViewById(R.id.tv_mobile);
        tvMobile.setText(mobile);

        String birthday = sharePreferenceUtil.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            TextView tvBirthday = (TextView)findViewById(R.id.tv_birthday);
            tvBirthday.setText(birthday);
        }

        String hometownstr = sharePreferenceUtil.getHometownstr();
        String hometown = StrUtil.getPlaceStr(hometownstr, getString(R.string.hometown_select));
        TextView tvHometown = (TextView)findViewById(R.id.tv_hometown);
        tvHometown.setText(hometown);

        String jobstatestr = sharePreferenceUtil.getJobstatestr();
        if (!TextUtils.isEmpty(jobstatestr)) {
            TextView tvJobstate = (TextView)findViewById(R.id.tv_job_state);
            tvJobstate.setText(jobstatestr);
        }

        String name = sharePreferenceUtil.getName();
        if (!TextUtils.isEmpty(name)) {
            TextView tvName = (TextView)findViewById(R.id.tv_name);
            tvName.setText(name);
        }

        String degreestr = sharePreferenceUtil.getDegreestr();
        if (!TextUtils.isEmpty(degreestr)) {
            TextView tvDegree = (TextView)findViewById(R.id.tv_education);
            tvDegree.setText(degreestr);
        }

        String currentplacestr = sharePreferenceUtil.getCurrentplacestr();
        String currentplace = StrUtil.getPlaceStr(currentplacestr,getString(R.string.currentplace_select));
        TextView tvCurrentplace = (TextView)findViewById(R.id.tv_present_land);
        tvCurrentplace.setText(currentplace);

        String wishplacestr = sharePreferenceUtil.getWishplacestr();
        String wishplace = StrUtil.getPlaceStr(wishplacestr, getString(R.string.wishplace_select));
        TextView tvWishplace = (TextView)findViewById(R.id.tv_expected_land);
        tvWishplace.setText(wishplace);
    }

    /*
    * 日期选择
    * */
    private void datePicker() {
        // The calendar starts at the current time. It supplies the max date first and is then
        // reset to the min date, so the max must be read before the set calls below.
        Calendar calendar = Calendar.getInstance();

        // Fallback initial selection is 1990-01-01; the month is 0-based, as DatePickerDialog
        // expects.
        int year = 1990;
        int month = 0;
        int date = 1;

        final TextView tvBirthday = (TextView)findViewById(R.id.tv_birthday);
        String birthday = SharePreferenceUtil.getInstance(this, "user").getBirthday();
        StringTokenizer st = new StringTokenizer(birthday,"-");
        // A stored birthday such as "1995-07-20" splits on "-" into 1995, 7 and 20, and the month
        // becomes 6 for the 0-based picker. A year part of "0000" keeps the fallback date.
        if(!TextUtils.isEmpty(birthday) && !birthday.substring(0,4).equals("0000")) {
            year = Integer.parseInt(st.nextToken());
            month = Integer.parseInt(st.nextToken()) - 1;
            date = Integer.parseInt(st.nextToken());
        }

        //第一个参数表示事件作用上下文，第二个参数表示DatePickerDialog引用的监听器事件OnDateSetListener，
        // 可以监听年月日三事件，第三、四、五分别表示需要设置的控件的文本参数Year、Month、DayOfMonth；
        DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String mm;
                // monthOfYear is 0-based: values 0 to 8 are months 1 to 9 and get a leading zero,
                // so 2 gives "03", while 10 gives "11".
                if(monthOfYear <= 8) {
                    mm = "0" + (monthOfYear + 1);
                } else {
                    mm = String.valueOf(monthOfYear + 1);
                }
                String dd;
                // Days 1 to 9 are padded, so 5 becomes "05" and the result reads like
                // "2000-03-05".
                if(dayOfMonth <= 9) {
                    dd = "0" + (dayOfMonth);
                } else {
                    dd = String.valueOf(dayOfMonth);
                }
                String dateStr = String.valueOf(year) + "-" + mm + "-" + dd;

                // The text view is set before the request is sent; birthdayModComplete later saves
                // this text to the store, not the string passed to birthdayMod.
                tvBirthday.setText(dateStr);
                birthdayMod(dateStr);
            }
        }, year, month, date);

        //通过装载设置setMaxDate 和 setMinDate最大最小时间范围
        dateDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

        // mMinmonth is 1-based, so one is subtracted. Each time field is then set to its minimum,
        // so the floor is midnight at the start of 1960-01-01.
        calendar.set(mMinyear, mMinmonth - 1, mMindate);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
        dateDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        dateDialog.show();
    }

    /**
     * Posts the new birthday with the stored uid to the field=birthday update endpoint; the reply
     * comes back with code 1.
     */
    private void birthdayMod(String birthday) {
        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");

        String uid = sharePreferenceUtil.getUid();

        Map<String, String> map = new HashMap<>();
        map.put("birthday", birthday);
        map.put("uid", uid);

        String url = ApiConf.api(ApiConf.USER_INFO_UPDATE, "field=birthday");

        ActivityApiRequest.getInstance(this).addPostRequestQueue(url, 1, mHandler, map);
    }

    /**
     * On ret 1, saves the birthday shown in tv_birthday to the store without broadcasting, since
     * the view already shows it. A taskret of 1 also sends TASK_COMPLETE and shows a reward toast.
     * On ret 0, only the "birthday empty" reason produces a message; other reasons and parse
     * errors are printed and otherwise ignored.
     */
    private void birthdayModComplete(String obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj);
            int ret = jsonObject.getInt("ret");

            if(ret == 1) {
                TextView tvBirthday = (TextView)findViewById(R.id.tv_birthday);

                SharePreferenceUtil.getInstance(this, "user").setBirthday(tvBirthday.getText().toString());

                int taskret = jsonObject.getInt("taskret");
                if(taskret == 1) {
                    Intent intent = new Intent();
                    intent.setAction("TASK_COMPLETE");
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                    localBroadcastManager.sendBroadcast(intent);
                    Toast.makeText(UserInfoActivity.this, getString(R.string.obtain_100_gold), Toast.LENGTH_SHORT).show();
                }
            } else if(ret == 0) {
                String reason = jsonObject.getString("reason");
                if(reason.equals("birthday empty")) {
                    Toast.makeText(UserInfoActivity.this, getString(R.string.birthday_empty), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
    * 头像编辑
    * */
    private void iconDialog() {
        // Row 0 of dialog_photo picks from the gallery and row 1 takes a photo, so the rows in
        // that array must stay in this order.
        final String[] items = getResources().getStringArray(R.array.dialog_photo);
        String title = getString(R.string.dialog_photo_title);
        final String cancel = getString(R.string.cancel);
        final String error = getString(R.string.no_sd_card);
        AlertDialog.Builder b = new AlertDialog.Builder(UserInfoActivity.this);
        b.setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            //单击事件
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0:
                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                        // 设置文件类型
                        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                        break;
                    case 1:
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The photo is written to a fixed file under external storage, and its Uri
                        // is kept in mImageUri for the crop step. If setWritable returns false, a
                        // no-SD-card toast shows but the camera is still launched.
                        File outputImage = new File(Environment.getExternalStorageDirectory(),
                                IMAGE_FILE_NAME);

                        if (!outputImage.setWritable(true)) {
                            Toast.makeText(UserInfoActivity.this, error, Toast.LENGTH_SHORT).show();
                        }

                        mImageUri = Uri.fromFile(outputImage);
                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                        break;
                }
            }
        }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();//关闭对话框
            }
        }).setCancelable(true);
        /* 使用创建一个AlertDialog对象*/
        AlertDialog dialog = b.create();

        // Tapping outside the dialog or pressing back closes it without a choice.
        dialog.setCanceledOnTouchOutside(true);
        /**显示对话框*/
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than cancel proceeds. The gallery result uses data.getData(), the
        // camera result uses mImageUri, and the crop result goes to getImageToView only when its
        // intent is present.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    cropIcon(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    cropIcon(mImageUri);
                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the system crop activity for a 1:1 square scaled to 150 by 150. return-data asks for
     * the bitmap in the result extras, and the result returns under RESULT_REQUEST_CODE.
     */
    public void cropIcon(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);

        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Shows the cropped bitmap at once, before the upload finishes, then uploads it; nothing
     * happens if the result has no extras.
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap iconBitmap = extras.getParcelable("data");

            CircleImageView ivIcon = (CircleImageView) findViewById(R.id.iv_user_icon);
            ivIcon.setImageBitmap(iconBitmap);

            uploadIcon(iconBitmap);
        }
    }

    /**
     * Sends the bitmap to the icon edit endpoint with the uid in the query; reply code 5 routes to
     * uploadIconComplete.
     */
    private void uploadIcon(Bitmap bitmap) {
        String uid = SharePreferenceUtil.getInstance(this, "user").getUid();
        String url = ApiConf.api(ApiConf.USER_ICON_EDIT, "uid=" + uid);

        ActivityApiRequest.getInstance(this).addImageUploadRequestQueue(url, 5, mHandler, bitmap);
    }

    /**
     * A ret of 0 shows the failure toast. Any other ret shows success, stores the new iconurl and
     * icon flag from userInfo, and broadcasts USER_INFO_UPDATE so drawView reloads the icon from
     * the new URL. A missing userInfo field throws after the success toast has shown, and the
     * exception is only printed.
     */
    private void uploadIconComplete(String jsonData) {
        String success = getString(R.string.icon_edit_success);
        String fail = getString(R.string.icon_edit_fail);

        try {
            JSONObject jsonObject = new JSONObject(jsonData);

            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                Toast.makeText(this, fail, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, success, Toast.LENGTH_SHORT).show();

                JSONObject userInfo = jsonObject.getJSONObject("userInfo");

                String iconurl = userInfo.getString("iconurl");
                SharePreferenceUtil.getInstance(this, "user").setIconurl(iconurl);
                int icon = userInfo.getInt("icon");
                SharePreferenceUtil.getInstance(this, "user").setIcon(String.valueOf(icon));

                Intent intent = new Intent();
                intent.setAction("USER_INFO_UPDATE");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                localBroadcastManager.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //求职状态
    private void jobstateDialog() {
        // jobstate_array supplies the row labels; its order is tied to the code mapping below.
        String[] items = getResources().getStringArray(R.array.jobstate_array);

        String title = getString(R.string.jobstate_select);

        AlertDialog.Builder b = new AlertDialog.Builder(UserInfoActivity.this);
        b.setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dialog rows 0 to 4 map to job state codes "1" to "5"; jobstateModComplete maps
                // the same codes back to jobstate_item1 to jobstate_item5, so the array order and
                // both mappings must stay aligned.
                switch (which) {
                    case 0:
                        mChoice = "1";
                        break;
                    case 1:
                        mChoice = "2";
                        break;
                    case 2:
                        mChoice = "3";
                        break;
                    case 3:
                        mChoice = "4";
                        break;
                    case 4:
                        mChoice = "5";
                        break;
                }
                // The request is sent as soon as any row is tapped.
                jobstateMod();
            }
        }).setCancelable(true);
         /* 使用创建一个AlertDialog对象*/
        AlertDialog dialog = b.create();
        dialog.setCanceledOnTouchOutside(true);
        /**显示对话框*/
        dialog.show();

    }

    /**
     * Posts the chosen job state code with the stored uid to the field=jobstate update endpoint.
     */
    private void jobstateMod() {
        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");

        String uid = sharePreferenceUtil.getUid();

        Map<String, String> map = new HashMap<>();
        map.put("jobstate", mChoice);
        map.put("uid", uid);

        String url = ApiConf.api(ApiConf.USER_INFO_UPDATE, "field=jobstate");

        // Reply code 3 goes to jobstateModComplete.
        ActivityApiRequest.getInstance(this).addPostRequestQueue(url, 3, mHandler, map);
    }
    /**
     * On ret 1, stores mChoice and the matching jobstate_item text, then broadcasts
     * USER_INFO_UPDATE so drawView shows it. Any other ret leaves the store unchanged without a
     * message.
     */
    private void jobstateModComplete(String obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj);
            int ret = jsonObject.getInt("ret");

            if(ret == 1) {
                SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");
                sharePreferenceUtil.setJobstate(mChoice);
                if (mChoice.equals("1")) {
                    sharePreferenceUtil.setJobstatestr(getString(R.string.jobstate_item1));
                } else if (mChoice.equals("2")) {
                    sharePreferenceUtil.setJobstatestr(getString(R.string.jobstate_item2));
                } else if (mChoice.equals("3")) {
                    sharePreferenceUtil.setJobstatestr(getString(R.string.jobstate_item3));
                } else if (mChoice.equals("4")) {
                    sharePreferenceUtil.setJobstatestr(getString(R.string.jobstate_item4));
                } else if (mChoice.equals("5")) {
                    sharePreferenceUtil.setJobstatestr(getString(R.string.jobstate_item5));
                }
                Intent intent = new Intent();
                intent.setAction("USER_INFO_UPDATE");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                localBroadcastManager.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 学历选择
     * */
    public void degreeDialog(){
        //dialog参数设置
        AlertDialog.Builder b = new AlertDialog.Builder(UserInfoActivity.this);

        // Rows 0 to 6 of degree_array map directly to degree codes "0" to "6", which
        // degreeModComplete turns into resource texts from none to graduate_student, so the array
        // order must match.
        String[] items = getResources().getStringArray(R.array.degree_array);

        String title = getString(R.string.degree_select);

        b.setTitle(title).setItems(items,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
        }).setCancelable(true);

        AlertDialog dialog = b.create();

        dialog.setCanceledOnTouchOutside(true);
        /**显示对话框*/
        dialog.show();
    }

    /**
     * Posts the chosen degree code with the stored uid to the field=degree update endpoint; reply
     * code 4 routes to degreeModComplete.
     */
    private void degreeMod() {
        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");

        String uid = sharePreferenceUtil.getUid();

        Map<String, String> map = new HashMap<>();
        map.put("degree", mChoice);
        map.put("uid", uid);

        String url = ApiConf.api(ApiConf.USER_INFO_UPDATE, "field=degree");

        ActivityApiRequest.getInstance(this).addPostRequestQueue(url, 4, mHandler, map);
    }

    /**
     * On ret 1, stores the degree code and its display text, then broadcasts USER_INFO_UPDATE. For
     * example, code "5" stores the college string.
     */
    private void degreeModComplete(String obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj);
            int ret = jsonObject.getInt("ret");

            if(ret == 1) {
                SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");
                sharePreferenceUtil.setDegree(this.mChoice);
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
                Intent intent = new Intent();
                intent.setAction("USER_INFO_UPDATE");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                localBroadcastManager.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Routes API replies by msg.what to the matching completion method. It is static and holds the
     * activity only through a WeakReference, so queued replies do not keep a destroyed activity in
     * memory. Once the activity has been collected, replies are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<UserInfoActivity> mActivity;

        public MyHandler(UserInfoActivity activity) {
            mActivity = new WeakReference<UserInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                // These codes match the ones passed to ActivityApiRequest: 0 for the profile, 1
                // for the birthday, 3 for job state, 4 for degree and 5 for the icon upload.
                // msg.obj is cast to String as the reply body.
                switch (msg.what) {
                    case 0:
                        mActivity.get().initComplete((String) msg.obj);
                        break;
                    case 1:
                        mActivity.get().birthdayModComplete((String) msg.obj);
                        break;
                    case 3:
                        mActivity.get().jobstateModComplete((String) msg.obj);
                        break;
                    case 4:
                        mActivity.get().degreeModComplete((String) msg.obj);
                        break;
                    case 5:
                        mActivity.get().uploadIconComplete((String) msg.obj);
                        break;
                }
            }
        }
    }
}
