/*
 * Shows another user's profile and the actions open to the viewer. Each server call is queued
 * through ActivityApiRequest with mHandler and a numeric code, and the reply comes back as a
 * Message whose what picks the callback: 0 fills the screen in initComplete, 2 goes to
 * reportComplete and 3 to deleteFriendComplete. initComplete sets up the views and decides what
 * the main button does, and shows the menu for edit note, report and delete only for friends. A
 * local broadcast receiver reloads the profile on NOTE_UPDATE and closes the screen on a
 * FRIEND_DEL for this profile, including the one deleteFriendComplete sends itself.
 */
package com.galvabex.work.activity.friend;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.activity.notice.DialogueActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.custom.CustomDialog;
import com.galvabex.work.custom.IconTextView;
import com.galvabex.work.custom.LoginOnClickListener;
import com.galvabex.work.custom.ProfileMenuDialog;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SharePreferenceUtil;
import com.galvabex.work.util.StrUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
    /**
     * Id of the shown user, read again from the "uid" extra on every init; used in every request
     * and to match FRIEND_DEL broadcasts.
     */
    private String mProfileUid;
    /**
     * Plain nickname from the last successful load, passed to NoteActivity; stays empty until a
     * profile reply with ret 1 arrives.
     */
    private String mNick = "";
    /**
     * Report reason index as a string, set by the report dialog just before report() reads it.
     */
    private String mChoice = "";

    private MyHandler mHandler = new MyHandler(this);
    /**
     * Static with only a weak reference, so queued network replies do not keep a finished activity
     * alive; a reply that arrives after the activity has been collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ProfileActivity> mActivity;
        public MyHandler(ProfileActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                // Code 1, used by requestAddFriend, has no case here, so the friend request reply
                // falls to default and is not read.
                switch (msg.what) {
                    case 0:
                        mActivity.get().initComplete((String) msg.obj);
                        break;
                    case 2:
                        mActivity.get().reportComplete((String) msg.obj);
                        break;
                    case 3:
                        mActivity.get().deleteFriendComplete((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only acts while this activity
     * exists.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "NOTE_UPDATE":
                    // Re-runs the profile request so an edited note shows up; initComplete then
                    // rebuilds the views in place.
                    init();
                    break;
                case "FRIEND_DEL":
                    String fuid = intent.getStringExtra("fuid");
                    // Only a deletion of the user shown here closes the screen; deletions of other
                    // friends are ignored.
                    if (fuid.equals(mProfileUid)) {
                        finish();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The loading view stays up until initComplete hides it when the first profile reply is
        // handled.
        showLoadingView();
        init();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NOTE_UPDATE");
        intentFilter.addAction("FRIEND_DEL");
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

    private void init() {
        // Reading the extra each time means a NOTE_UPDATE reload asks for the same user as the
        // first load.
        mProfileUid = this.getIntent().getStringExtra("uid");

        // Code 0 routes the reply through mHandler to initComplete on the main thread.
        ActivityApiRequest.getInstance(this).addGetRequestQueue(
                ApiConf.api(ApiConf.PROFILE, "profileuid=" + mProfileUid),
                0, mHandler);
    }

    private void initComplete(String jsonData) {
        // Hidden before the ret check, so a reply with ret other than 1 leaves the screen empty
        // and without the loading view.
        hideLoadingView();

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int ret = jsonObject.getInt("ret");
            if(ret == 1){
                final JSONObject userInfo = jsonObject.getJSONObject("userInfo");

                // The menu, and with it note, report and delete, is offered only to friends; it is
                // hidden again if a reload says otherwise.
                if(jsonObject.getBoolean("isFriend")){
                    IconTextView tvMenu = (IconTextView) findViewById(R.id.tv_menu);
                    tvMenu.setVisibility(View.VISIBLE);
                    tvMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMenu();
                        }
                    });
                }else{
                    IconTextView tvMenu = (IconTextView) findViewById(R.id.tv_menu);
                    tvMenu.setVisibility(View.GONE);
                }

                ImageLoader imageLoader = MyImageLoader.getInstance(this).getImageLoader();
                CircleImageView icon = (CircleImageView) findViewById(R.id.icon);
                icon.setDefaultImageResId(R.drawable.user_default);
                icon.setErrorImageResId(R.drawable.user_default);
                // A positive icon value means the user has an uploaded icon; otherwise an empty
                // URL leaves the default image set just above.
                if (Integer.parseInt(userInfo.getString("icon")) > 0) {
                    icon.setImageUrl(userInfo.getString("iconurl"), imageLoader);
                }else{
                    icon.setImageUrl("", imageLoader);
                }

                //name
                mNick = userInfo.getString("nick");
                TextView name = (TextView) findViewById(R.id.name);
                TextView tvNick = (TextView) findViewById(R.id.tv_nick);
                String note = userInfo.getString("note");
                // A non-empty note, the viewer's own label for this user, becomes the main name
                // and the real nickname is shown beside it in parentheses.
                if(!TextUtils.isEmpty(note)){
                    name.setText(note);
                    tvNick.setVisibility(View.VISIBLE);
                    tvNick.setText(getString(R.string.left_parenthesis) + mNick + getString(R.string.right_parenthesis));
                }else{
                    tvNick.setVisibility(View.GONE);
                    name.setText(mNick);
                }

                //gender
                TextView gender = (TextView) findViewById(R.id.gender);
                String genderStr = userInfo.getString("gender");
                // Only "1" counts as male; every other value, including an empty one, shows the
                // female icon.
                if(genderStr.equals("1")){
                    gender.setText(R.string.ico_male);
                    gender.setTextColor(ContextCompat.getColor(this, R.color.blue));
                }else{
                    gender.setText(R.string.ico_female);
                    gender.setTextColor(ContextCompat.getColor(this, R.color.red_coffer));
                }

                // state agent
                TextView state = (TextView) findViewById(R.id.state_agent);
                IconTextView ico = (IconTextView) findViewById(R.id.ico_agent);
                // The online flag picks both the status text and the colored status icon together.
                if(userInfo.getBoolean("online")){
                    state.setText(R.string.agent_online);
                    ico.setText(R.string.ico_all);
                    ico.setTextColor(ContextCompat.getColor(this, R.color.green));
                }else{
                    state.setText(R.string.agent_leave);
                    ico.setText(R.string.ico_leave);
                    ico.setTextColor(ContextCompat.getColor(this, R.color.gray_999));
                }

                //intro
                TextView intro = (TextView) findViewById(R.id.intro);
                String introStr = userInfo.getString("intro");
                // An empty intro is replaced by the no_intro text.
                if(!introStr.equals("")){
                    intro.setText(introStr);
                }else{
                    intro.setText(R.string.no_intro);
                }

                //hometown
                TextView tvHometown = (TextView) findViewById(R.id.native_place);
                // The no_set text is handed to getPlaceStr as the fallback for an unset hometown.
                String hometown = StrUtil.getPlaceStr(userInfo.getString("hometownstr"), getString(R.string.no_set));
                tvHometown.setText(hometown);

                //current place
                TextView tvCurrentplace = (TextView) findViewById(R.id.present_place);
                String currentplace = StrUtil.getPlaceStr(userInfo.getString("currentplacestr"), getString(R.string.no_set));
                tvCurrentplace.setText(currentplace);

                //photo
                LinearLayout photoView = (LinearLayout) findViewById(R.id.photo);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // Opens the user's posts; userInfo is captured final so the click
                            // reads the same profile data that filled the screen.
                            Intent intent = new Intent(ProfileActivity.this, PostActivity.class);
                            intent.putExtra("uid", userInfo.getString("uid"));
                            intent.putExtra("nick", userInfo.getString("nick"));
                            startActivity(intent);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                //photo list
                RelativeLayout photoListView = (RelativeLayout) findViewById(R.id.photo_list);
                // Cleared first because a NOTE_UPDATE reload calls initComplete again and would
                // otherwise stack a second set of thumbnails.
                photoListView.removeAllViews();
                JSONArray photoList = userInfo.getJSONArray("photoList");
                for(int i = 0; i < photoList.length(); i++){
                    View view = getLayoutInflater().inflate(R.layout.item_post_photo, null);
                    NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.post_photo_show);

                    float scale = getResources().getDisplayMetrics().density;
                    int line = i / 3;
                    int column = i % 3;
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(70 * scale), (int)(70 * scale));
                    lp.leftMargin = (int) (column * 75 * scale);
                    lp.topMargin = (int) (line * 75 * scale);
                    view.setLayoutParams(lp);

                    imageView.setDefaultImageResId(R.drawable.company_default);
                    imageView.setErrorImageResId(R.drawable.company_default);
                    imageView.setImageUrl(photoList.getJSONObject(i).getString("url"), imageLoader);

                    photoListView.addView(view);
                }

                //request friend
                Button add = (Button) findViewById(R.id.add_friend);
                // Staff or friends get a send-message button; otherwise checkRequest says whether
                // a request may still be sent, and if not, one is already pending.
                if(jsonObject.getBoolean("staff") || jsonObject.getBoolean("isFriend")){
                    //你们是好友了
                    add.setText(getString(R.string.send_message));
                    add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProfileActivity.this, DialogueActivity.class);
                            intent.putExtra("uid", mProfileUid);
                            startActivity(intent);
                        }
                    });
                }else if(jsonObject.getBoolean("checkRequest")){
                    //你们可以成为好友
                    add.setOnClickListener(new LoginOnClickListener() {
                        @Override
                        public void click(View v) {
                            // The viewer's own id comes from the "user" preferences and the target
                            // id from the loaded profile.
                            String uid = SharePreferenceUtil.getInstance(ProfileActivity.this, "user").getUid();
                            final Button button = (Button) v;

                            try{
                                // If reading the target uid throws, the button keeps its state;
                                // otherwise it is disabled as soon as the request is queued,
                                // without waiting for the reply.
                                requestAddFriend(uid, userInfo.getString("uid"));
                                button.setText(getString(R.string.has_request_friend));
                                button.setBackgroundResource(R.drawable.button_unable);
                                button.setEnabled(false);
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else{
                    //你们已经请求过成为好友
                    add.setText(getString(R.string.has_request_friend));
                    // Only the look changes here; no listener is set, so the button keeps whatever
                    // listener an earlier load gave it.
                    add.setBackgroundResource(R.drawable.button_unable);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued with code 1, for which MyHandler has no case.
     */
    private void requestAddFriend(String uid, String fuid){
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("fuid", fuid);

        ActivityApiRequest.getInstance(this).addPostRequestQueue(
                ApiConf.api(ApiConf.FRIEND_REQUEST, ""),
                1, mHandler, map);
    }

    private void showMenu(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_profile_menu, null);
        // Every menu item, even one with no match, closes the dialog after its action starts.
        final ProfileMenuDialog dialog = new ProfileMenuDialog(this, contentView);
        dialog.setOnItemListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.layout_edit_note:
                        // NoteActivity gets the plain nickname from the last load, not the note
                        // text shown as the name.
                        Intent intent = new Intent(ProfileActivity.this, NoteActivity.class);
                        intent.putExtra("fuid", mProfileUid);
                        intent.putExtra("nick", mNick);
                        startActivity(intent);
                        break;
                    case R.id.layout_report:
                        showReportDialog();
                        break;
                    case R.id.layout_delete:
                        showDelFriendDialog();
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showReportDialog(){
        String[] items = getResources().getStringArray(R.array.user_report_array);
        String title = getString(R.string.report_reason);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped index becomes the report type; an index outside 0 to 4 keeps
                        // the previous choice, which is empty at first.
                        switch (which){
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
                        }

                        // The report is sent at once on selection, with no confirmation step.
                        report();
                    }
                })
                .setCancelable(true)
                .show();
    }

    private void report(){
        String uid = SharePreferenceUtil.getInstance(this, "user").getUid();
        Map<String, String> map=new HashMap<>();
        map.put("type", mChoice);
        map.put("uid", uid);
        // uid is the reporting viewer and uid2 the reported profile.
        map.put("uid2", mProfileUid);

        ActivityApiRequest.getInstance(this).addPostRequestQueue(
                ApiConf.api(ApiConf.USER_REPORT, ""),
                2, mHandler, map);
    }

    private void reportComplete(String obj){
        try{
            JSONObject json = new JSONObject(obj);
            // Only success gives feedback; a ret other than 1 or a parse error shows nothing to
            // the user.
            if(json.getInt("ret") == 1){
                Toast.makeText(
                        this,
                        getString(R.string.report_success),
                        Toast.LENGTH_SHORT
                ).show();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void showDelFriendDialog(){
        final CustomDialog dialog = new CustomDialog(this, getString(R.string.confirm_del_friend));
        // Not cancelable, so only the two buttons can close the confirmation.
        dialog.setCancelable(false);
        dialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request is queued before the dialog closes; its reply arrives later
                // through deleteFriendComplete.
                deleteFriend();

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void deleteFriend(){
        String uid = SharePreferenceUtil.getInstance(this, "user").getUid();
        Map<String, String> map=new HashMap<>();
        map.put("uid", uid);
        map.put("fuid", mProfileUid);

        ActivityApiRequest.getInstance(this).addPostRequestQueue(
                ApiConf.api(ApiConf.DEL_FRIEND, ""),
                3, mHandler, map);
    }

    private void deleteFriendComplete(String obj){
        try{
            JSONObject json = new JSONObject(obj);
            // Only ret 1 counts as deleted; any other ret does nothing, while a parse error shows
            // the failure toast.
            if(json.getInt("ret") == 1){
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("FRIEND_DEL");
                broadcastIntent.putExtra("fuid", mProfileUid);
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                // Other screens listening for FRIEND_DEL can drop this friend; this activity's own
                // receiver also gets it and finishes, since fuid equals mProfileUid.
                localBroadcastManager.sendBroadcast(broadcastIntent);

                Intent intent = new Intent(this, FriendActivity.class);
                // Opens the friend list, which replaces this profile once the broadcast closes it.
                startActivity(intent);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            Toast.makeText(
                    this,
                    getString(R.string.del_friend_fail),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

}
