/*
 * Shows the signed-in user's avatar and nick from the "user" preferences, fetches today's red
 * packet count, and links to TaskActivity, LotteryActivity, UserInfoActivity and RecordActivity.
 * The count arrives asynchronously: getData queues a GET with what code 0, and MyHandler passes
 * the reply string to setView on the main thread, which writes todayRedPacket into tv_coffer_num.
 */
package com.galvabex.work.activity.coffer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.activity.user.UserInfoActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RedPacketActivity extends BaseActivity {
  /**
   * MyHandler holds the activity through a WeakReference, so a reply arriving after the activity
   * is gone is dropped.
   */
  private MyHandler mHandler = new MyHandler(this);

  private static class MyHandler extends Handler {
    private final WeakReference<RedPacketActivity> mActivity;

    public MyHandler(RedPacketActivity activity) {
      mActivity = new WeakReference<RedPacketActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      if (mActivity.get() == null) {
        return;
      }
      switch (msg.what) {
        case 0:
          mActivity.get().setView((String) msg.obj);
          break;
        default:
          break;
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_coffer_red_packet);
    // Because the two tiles share this listener, a new tile needs both its own setOnClickListener
    // call and its own case here; an id with no case does nothing.
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.layout_earn_gold: {
            Intent intent = new Intent(RedPacketActivity.this, TaskActivity.class);
            startActivity(intent);
            break;
          }
          case R.id.layout_cost_gold: {
            Intent intent = new Intent(RedPacketActivity.this, LotteryActivity.class);
            startActivity(intent);
            break;
          }
          default:
            break;
        }
      }
    };
    LinearLayout layoutEarnGold = (LinearLayout) findViewById(R.id.layout_earn_gold);
    layoutEarnGold.setOnClickListener(clickListener);
    LinearLayout layoutCostGold = (LinearLayout) findViewById(R.id.layout_cost_gold);
    layoutCostGold.setOnClickListener(clickListener);

    // initBody() runs after setContentView because it looks up views, and it also starts the
    // network fetch.
    initBody();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  private void initBody() {
    NetworkImageView userIcon = (NetworkImageView) findViewById(R.id.user_icon);
    userIcon.setDefaultImageResId(R.drawable.user_default);
    userIcon.setErrorImageResId(R.drawable.user_default);
    ImageLoader imageLoader = MyImageLoader.getInstance(this).getImageLoader();
    // The avatar and nick come from the preferences file named "user", so this screen shows what
    // was saved there rather than fetching the profile.
    SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");
    String icon = sharePreferenceUtil.getIcon();
    String iconUrl = sharePreferenceUtil.getIconurl();
    String username = sharePreferenceUtil.getNick();
    // An icon value of "0" passes a blank URL, so the view shows the user_default set just above
    // instead of iconUrl.
    if (icon.equals("0")) {
      userIcon.setImageUrl("", imageLoader);
    } else {
      userIcon.setImageUrl(iconUrl, imageLoader);
    }
    TextView tvUsername = (TextView) findViewById(R.id.username);
    tvUsername.setText(username);
    userIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(RedPacketActivity.this, UserInfoActivity.class);
        startActivity(intent);
      }
    });

    // The request is only queued here; its reply is handled later by setView, not inline.
    getData();

    TextView tvCofferDetail = (TextView) findViewById(R.id.tv_coffer_detail);
    tvCofferDetail.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(RedPacketActivity.this, RecordActivity.class);
        startActivity(intent);
      }
    });
  }

  private void getData() {
    ActivityApiRequest.getInstance(this).addGetRequestQueue(ApiConf.api(ApiConf.TODAY_RED_PACKET, ""), 0, mHandler);
  }

  private void setView(String obj) {
    try {
      int redPacket;
      JSONObject json = new JSONObject(obj);
      // A missing or non-integer todayRedPacket throws, is caught and logged, and the counter
      // keeps its layout text.
      redPacket = json.getInt("todayRedPacket");
      TextView tvRedPacket = (TextView) findViewById(R.id.tv_coffer_num);
      String redPacketStr = Integer.toString(redPacket);
      tvRedPacket.setText(redPacketStr);

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
