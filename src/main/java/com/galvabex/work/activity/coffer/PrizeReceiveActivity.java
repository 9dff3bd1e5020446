/*
 * Shows one prize passed in by Intent extras and lets the user claim it with a phone number. A
 * claim tap validates the number and posts it with the prize id, and MyHandler routes the reply to
 * drawComplete on the main thread. On ret 1 the field is cleared, the claim button is disabled and
 * a local PRIZE_RECEIVED broadcast is sent. A status extra of "1" or "2" disables the button from
 * the start.
 */
package com.galvabex.work.activity.coffer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.util.ActivityApiRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PrizeReceiveActivity extends BaseActivity {
  private String mPrizeIntro;
  private String mPrizeid;
  private String mStatus;

  /**
   * MyHandler holds the activity through a WeakReference, so a reply that arrives after the
   * activity is collected is dropped instead of keeping it in memory.
   */
  private MyHandler mHandler = new MyHandler(this);

  private static class MyHandler extends Handler {
    private final WeakReference<PrizeReceiveActivity> mActivity;

    public MyHandler(PrizeReceiveActivity activity) {
      mActivity = new WeakReference<PrizeReceiveActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      if (mActivity.get() == null) {
        return;
      }
      switch (msg.what) {
        case 0:
          mActivity.get().drawComplete((String) msg.obj);
          break;
        default:
          break;
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_receiver_prize);
    // init() runs right after setContentView because it looks up views and reads the prizeid extra
    // that draw() later sends.
    init();
    final EditText etPhone = (EditText) findViewById(R.id.et_phone);
    final String mobileEmpty = getString(R.string.mobile_empty);
    final String mobileError = getString(R.string.mobile_error);
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.bt_receiver: {
            String mobileStr = etPhone.getText().toString();
            // Checks run in order, empty first and then format, and either failure shows a toast
            // and breaks out before any request is sent.
            if (TextUtils.isEmpty(mobileStr)) {
              Toast.makeText(PrizeReceiveActivity.this, mobileEmpty, Toast.LENGTH_SHORT).show();
              break;
            }
            if (!isMobile(mobileStr)) {
              Toast.makeText(PrizeReceiveActivity.this, mobileError, Toast.LENGTH_SHORT).show();
              break;
            }
            draw(mobileStr);
            break;
          }
          default:
            break;
        }
      }
    };
    Button btShare = (Button) findViewById(R.id.bt_share);
    btShare.setOnClickListener(clickListener);
    Button btReceiver = (Button) findViewById(R.id.bt_receiver);
    btReceiver.setOnClickListener(clickListener);
  }

  private void init() {
    Intent intent = getIntent();
    mPrizeIntro = intent.getStringExtra("prizeIntro");
    mPrizeid = intent.getStringExtra("prizeid");
    mStatus = intent.getStringExtra("status");
    TextView tvPhoneFee = (TextView) findViewById(R.id.tv_phone_fee);
    String phoneFee = getString(R.string.money_sign) + mPrizeIntro;
    SpannableString spannable = new SpannableString(phoneFee);
    // The span styles only the middle of the text, starting after the money_sign prefix and ending
    // before a tail as long as money_intro. For example, a 1-char sign plus a 3-char intro gives 4
    // chars, and with a 1-char money_intro the span covers indices 1 to 3, the two chars in
    // between.
    spannable.setSpan(new TextAppearanceSpan(this, R.style.item_phone_fee), getString(R.string.money_sign).length(), (phoneFee.length() - getString(R.string.money_intro).length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    tvPhoneFee.setText(spannable);
    TextView tvPrizeTime = (TextView) findViewById(R.id.tv_obtain_time);
    String ctimestr = intent.getStringExtra("ctimestr");
    tvPrizeTime.setText(ctimestr);
    if (TextUtils.equals(mStatus, "1")) {
      setReceiveState(getString(R.string.receiveed_prize));
    } else if (TextUtils.equals(mStatus, "2")) {
      setReceiveState(getString(R.string.sent_prize));
    }
  }

  public static boolean isMobile(final String mobile) {
    // Accepts exactly 11 digits with the first being 1, so "13800000000" matches while a 10-digit
    // number, or one with spaces or a leading +, does not.
    Pattern pt = Pattern.compile("^1[0-9]{10}$");
    Matcher mt = pt.matcher(mobile);
    return mt.matches();
  }

  private void draw(String mobileStr) {
    Map<String, String> map = new HashMap<>();
    map.put("mobile", mobileStr);
    map.put("prizeid", mPrizeid);
    // The what code 0 is the only case MyHandler dispatches, routing the reply to drawComplete.
    ActivityApiRequest.getInstance(this).addPostRequestQueue(ApiConf.api(ApiConf.PRIZE_RECEIVE, ""), 0, mHandler, map);
  }

  private void drawComplete(String obj) {
    try {
      JSONObject json = new JSONObject(obj);
      int ret = json.getInt("ret");
      // Any other ret leaves the form untouched, and a reply that is not JSON or lacks ret is
      // caught and only logged.
      if (ret == 1) {
        EditText etPhone = (EditText) findViewById(R.id.et_phone);
        etPhone.setText("");
        setReceiveState(getString(R.string.receiveed_prize));
        Intent intent = new Intent();
        intent.setAction("PRIZE_RECEIVED");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(intent);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void setReceiveState(String str) {
    Button btReceiver = (Button) findViewById(R.id.bt_receiver);
    btReceiver.setText(str);
    btReceiver.setBackgroundResource(R.drawable.button_unable);
    btReceiver.setTextColor(ContextCompat.getColor(this, R.color.white));
    btReceiver.setEnabled(false);
  }
}
