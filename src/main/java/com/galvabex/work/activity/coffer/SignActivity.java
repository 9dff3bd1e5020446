/*
 * Shows the user's sign-in record and reward states. init queues a GET, and MyHandler routes the
 * reply by message code to initComplete; prizeReceive queues a POST whose reply goes the same way
 * to prizeReceiveComplete. The request codes 0 and 1 given to ActivityApiRequest must match the
 * cases in MyHandler.handleMessage, and both replies are handled as JSON strings in msg.obj. The
 * consecutive-day count from the server picks which of the three milestone labels (7, 15 and 60
 * days) is highlighted, and a toast reports any lottery chances won.
 */
package com.galvabex.work.activity.coffer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;
import android.widget.Toast;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.util.ActivityApiRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignActivity extends BaseActivity {
    /**
     * Created with the activity, so it already exists when init queues the first request that
     * names it as the reply target.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        init();
    }

    /**
     * Request code 0 marks the reply for initComplete in MyHandler.
     */
    private void init(){
        ActivityApiRequest.getInstance(this)
                .addGetRequestQueue(ApiConf.api(ApiConf.SIGN, ""),  0, mHandler);
    }

    /**
     * 加载完成
     */
    private void initComplete(String jsonData){
        // A missing key throws where it is read and is caught below, so updates made before it
        // stay on screen and later ones are skipped; nothing changes unless ret is 1.
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            int ret = jsonObj.getInt("ret");
            if(ret == 1){
                JSONObject signInfo = jsonObj.getJSONObject("signInfo");
                final int num = signInfo.getInt("num");

                //显示连续签到天数
                TextView tvContinueSign = (TextView) findViewById(R.id.tv_continuity_sign);
                String strContinueSign = getString(R.string.continuity_sign);
                strContinueSign = strContinueSign.replace("{num}", String.valueOf(num));
                tvContinueSign.setText(strContinueSign);

                //领取状态
                TextView tvSeven = (TextView) findViewById(R.id.tv_obtain_state_seven);
                TextView tvFifteen = (TextView) findViewById(R.id.tv_obtain_state_fifteen);
                TextView tvSixty = (TextView) findViewById(R.id.tv_obtain_state_sixty);
                // At most one label is highlighted, the highest milestone reached: num 5
                // highlights none, num 10 the 7-day label, num 20 only the 15-day label, and num
                // 60 or more only the 60-day label; the rest get the gray, disabled look.
                if (num<7){
                    tvSeven.setText(getString(R.string.no_receive));
                    tvSeven.setTextColor(ContextCompat.getColor(this, R.color.gray_999));
                    tvSeven.setBackgroundResource(R.drawable.button_unable);
                    tvFifteen.setText(getString(R.string.no_receive));
                    tvFifteen.setTextColor(ContextCompat.getColor(this, R.color.gray_999));
                    tvFifteen.setBackgroundResource(R.drawable.button_unable);
                    tvSixty.setText(getString(R.string.no_receive));
                    tvSixty.setTextColor(ContextCompat.getColor(this, R.color.gray_999));
                    tvSixty.setBackgroundResource(R.drawable.button_unable);
                }else if(num<15 && num>=7){
                    tvSeven.setText(getString(R.string.receiveed_prize));
                    tvSeven.setTextColor(ContextCompat.getColor(this, R.color.orange));
                    // Resource id 0 clears the background, so the highlighted label shows as
                    // orange text without the disabled button frame.
                    tvSeven.setBackgroundResource(0);
                    tvFifteen.setText(getString(R.string.no_receive));
                    tvFifteen.setTextColor(ContextCompat.getColor(this, R.color.gray_999));
                    tvFifteen.setBackgroundResource(R.drawable.button_unable);
                    tvSixty.setText(getString(R.string.no_receive));
                    tvSixty.setTextColor(ContextCompat.getColor(this, R.color.gray_999));
                    tvSixty.setBackgroundResource(R.drawable.button_unable);
                }else if(num<60 && num>=15){
                    tvSeven.setText(getString(R.string.no_receive));
                    tvSeven.setTextColor(ContextCompat.getColor(this, R.color.gray_999));
                    tvSeven.setBackgroundResource(R.drawable.button_unable);
                    tvFifteen.setText(getString(R.string.receiveed_prize));
                    tvFifteen.setTextColor(ContextCompat.getColor(this, R.color.orange));
                    tvFifteen.setBackgroundResource(0);
                    tvSixty.setText(getString(R.string.no_receive));
                    tvSixty.setTextColor(ContextCompat.getColor(this, R.color.gray_999));
                    tvSixty.setBackgroundResource(R.drawable.button_unable);
                }else{
                    tvSeven.setText(getString(R.string.no_receive));
                    tvSeven.setTextColor(ContextCompat.getColor(this, R.color.gray_999));
                    tvSeven.setBackgroundResource(R.drawable.button_unable);
                    tvFifteen.setText(getString(R.string.no_receive));
                    tvFifteen.setTextColor(ContextCompat.getColor(this, R.color.gray_999));
                    tvFifteen.setBackgroundResource(R.drawable.button_unable);
                    tvSixty.setText(getString(R.string.receiveed_prize));
                    tvSixty.setTextColor(ContextCompat.getColor(this, R.color.orange));
                    tvSixty.setBackgroundResource(0);
                }

                //获得抽奖机会时提示
                int lotteryChance = jsonObj.getInt("lotteryChance");
                // The {num} placeholder is filled before the count is checked; only counts of 1, 2
                // or 3 show the toast, so 0 or any other value stays silent.
                String congratulate = getString(R.string.congratulate_obtain_chance_lottery);
                congratulate = congratulate.replace("{num}", String.valueOf(lotteryChance));
                if(lotteryChance == 1){
                    Toast.makeText(this, congratulate, Toast.LENGTH_SHORT).show();
                }else if (lotteryChance == 2){
                    Toast.makeText(this, congratulate, Toast.LENGTH_SHORT).show();
                }else if (lotteryChance == 3){
                    Toast.makeText(this, congratulate, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The prize argument is sent as the "num" form field, and request code 1 routes the reply to
     * prizeReceiveComplete.
     */
    private void prizeReceive(String prize,String num){
        Map<String, String> params = new HashMap<>();
        params.put("num", prize);

        ActivityApiRequest.getInstance(this)
                .addPostRequestQueue(ApiConf.api(ApiConf.SIGN_PRIZE_RECEIVE, ""), 1, mHandler, params);
    }

    private void prizeReceiveComplete(String jsonData){
        try {
            // "num" is read before ret is checked, so a reply without it throws and is caught, and
            // no success toast appears even when ret is 1.
            JSONObject jsonObj = new JSONObject(jsonData);
            int ret = jsonObj.getInt("ret");
            int num = jsonObj.getInt("num");
            if(ret == 1){
                Toast.makeText(this, getString(R.string.receive_success), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, and holds the activity only through a WeakReference, so a reply that arrives after
     * the activity is gone is dropped instead of keeping it alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SignActivity> mActivity;

        public MyHandler(SignActivity activity) {
            mActivity = new WeakReference<SignActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                // msg.what carries the request code given when the request was queued, and msg.obj
                // is cast to String as the raw response body.
                switch (msg.what) {
                    case 0:
                        mActivity.get().initComplete((String) msg.obj);
                        break;
                    case 1:
                        mActivity.get().prizeReceiveComplete((String) msg.obj);
                    default:
                        break;
                }
            }
        }
    }
}
