/*
 * Runs the coffer lottery screen: on open it requests the remaining and extra draw counts, and the
 * lottery button requests a draw. Both replies come back through MyHandler, which holds the
 * activity only weakly and routes code 0 to initComplete and code 1 to lotteryComplete. A
 * successful draw charges its gold cost to the "user" preferences, refreshes both counters and
 * sends a local LOTTERY_COMPLETE broadcast. After any draw reply, startRotate spins the wheel to
 * an angle picked by lotteryType and, when prize text is present, a dialog leads to PrizeActivity.
 */
package com.galvabex.work.activity.coffer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.PumpDialog;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LotteryActivity extends BaseActivity {

	/**
	 * Created on the main thread during construction, so its messages are handled there and views
	 * can be touched in the callbacks.
	 */
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coffer_lottery);

		Button btMyPrize = (Button) findViewById(R.id.bt_my_prize);
		btMyPrize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LotteryActivity.this, PrizeActivity.class);
				startActivity(intent);
			}
		});

		// Fetches the counters as soon as the layout is set; the draw button only works after this
		// request is queued.
		init();

		Button btLottery = (Button) findViewById(R.id.bt_lottery);
		btLottery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lottery();
			}
		});

	}

	private void init() {
		// The 0 passed here is the message code MyHandler maps to initComplete.
		ActivityApiRequest.getInstance(LotteryActivity.this)
				.addGetRequestQueue(ApiConf.api(ApiConf.LOTTERY, ""), 0, mHandler);
	}

	/**
	 * Fills both counter labels from the reply; if either key is missing the exception is caught
	 * and the labels keep their layout text.
	 */
	private void initComplete(String result) {
		try {
			JSONObject jsonObj = new JSONObject( result );
			int lotteryChance = jsonObj.getInt("lotteryChance");
			int extraLotteryChance = jsonObj.getInt("extraLotteryChance");

			// Label is the string resource followed by the count, e.g. a lotteryChance of 3
			// appends "3".
			String strRestLottery =getString(R.string.rest_lottery_num) + String.format("%d", lotteryChance);
			TextView tvRestLottery = (TextView) findViewById(R.id.tv_rest_lottery);
			tvRestLottery.setText(strRestLottery);

			TextView tvExtraLotteryChance = (TextView) findViewById(R.id.tv_extra_lottery);
			String strExtraChance = getString(R.string.extra_lottery_num) + String.format("%d", extraLotteryChance);
			tvExtraLotteryChance.setText(strExtraChance);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void lottery() {
		ActivityApiRequest.getInstance(LotteryActivity.this)
				.addGetRequestQueue(ApiConf.api(ApiConf.COFFER_LOTTERY, ""), 1, mHandler);
	}

	/**
	 * Handles a draw reply; ret 0 is the failure path, any other value is treated as success.
	 */
	private void lotteryComplete(String result) {

		try {
			JSONObject jsonObj = new JSONObject( result );
			int ret = jsonObj.getInt("ret");
			if (ret == 0) {

				String errorcode = jsonObj.getString("errorcode");
				// Only the "not enough gold" error code produces a toast; other failure codes are
				// silent.
				if (errorcode.equals("not enough gold")) {
					Toast.makeText(LotteryActivity.this, getString(R.string.coffer_not_enough), Toast.LENGTH_SHORT).show();
				}

			} else {
				// Gold Reduce
				int costGold = jsonObj.getInt("costGold");
				// The local gold balance in the "user" preferences is reduced by the cost the
				// server reports, so screens reading it stay in step.
				SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(LotteryActivity.this, "user");
				sharePreferenceUtil.costGold(costGold);

				// extraLottery
				int extraLotteryChance = jsonObj.getInt("extraLotteryChance");
				TextView tvExtraLotteryChance = (TextView) findViewById(R.id.tv_extra_lottery);
				String strExtraChance = getString(R.string.extra_lottery_num) + String.format("%d", extraLotteryChance);
				tvExtraLotteryChance.setText(strExtraChance);

				// lottery
				int lotteryChance = jsonObj.getInt("lotteryChance");
				String strRestLottery =getString(R.string.rest_lottery_num) + String.format("%d", lotteryChance);
				TextView tvRestLottery = (TextView) findViewById(R.id.tv_rest_lottery);
				tvRestLottery.setText(strRestLottery);

				// Deal BroadcastReceiver
				Intent intent = new Intent();
				// Other screens can listen for this local action to refresh after a successful
				// draw.
				intent.setAction("LOTTERY_COMPLETE");
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(LotteryActivity.this);
				localBroadcastManager.sendBroadcast(intent);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs for failure replies too; without a lotteryType key the parse throws, the exception
		// is caught and no spin happens.
		startRotate( result );
	}

	public void setLotteryCount() {
		SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(LotteryActivity.this, "user");
		int nowgold = sharePreferenceUtil.getNowgold();
		// Integer division means one draw per full 1000 gold, e.g. 2500 gold gives 2.
		int lotteryCount = (int) Math.floor(nowgold / 1000);
		String strRestLottery =getString(R.string.rest_lottery_num) + String.format("%d", lotteryCount);
		TextView tvRestLottery = (TextView) findViewById(R.id.tv_rest_lottery);
		tvRestLottery.setText(strRestLottery);
	}

	/**
	 * Each angle is five full turns plus an offset, e.g. 1860 = 5 × 360 + 60 and 2100 = 5 × 360 +
	 * 300. Type 6 passes an empty message so no dialog follows; a lotteryType not listed here
	 * causes no spin.
	 */
	private void startRotate(String result) {

		try {
			JSONObject jsonObj = new JSONObject( result );
			int lotteryType = jsonObj.getInt("lotteryType");
			String lotteryIntro = jsonObj.getString("lotteryIntro");
			if (lotteryType == 6) {
				rotate(1860, "");
			} else if (lotteryType == 5) {
				rotate(1920, lotteryIntro);
			} else if (lotteryType == 4) {
				rotate(2040, lotteryIntro);
			} else if (lotteryType == 1) {
				rotate(2100, lotteryIntro);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the latest spin; each call creates a new animation starting from 0 degrees.
	 */
	RotateAnimation animation;
	public void rotate(float endDegree, final String message) {

		ImageView start = (ImageView) findViewById(R.id.bt_lottery_start);

		// Pivot is the image centre, so the wheel turns in place.
		animation = new RotateAnimation(0.0f, endDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); // 整个画布旋转
		animation.setInterpolator(new DecelerateInterpolator());//减速
		// Two seconds of decelerating rotation, whatever the end angle, so larger angles spin
		// faster at the start.
		animation.setDuration(2000);
		animation.setFillAfter(true); // 动画执行完后是否停留在执行完的状态
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The prize dialog waits until the spin ends so the result is revealed after the
				// wheel stops.
				if (!TextUtils.isEmpty(message)) {
					showPumpDialog(message);

				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});

		start.startAnimation(animation);

	}

	private void showPumpDialog(String message) {
		final PumpDialog dialog = new PumpDialog(LotteryActivity.this, message);
		// Confirming the dialog opens the prize list and then dismisses the dialog.
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(LotteryActivity.this, PrizeActivity.class);
				startActivity(intent);

				dialog.dismiss();
			}
		});
		dialog.show();
	}


	/*----------------------------------------------------------*/
	/*                        MyHandler                         */
	/*----------------------------------------------------------*/
	private static class MyHandler extends Handler {

		/**
		 * Weak so a reply arriving after the activity is gone does not keep it in memory.
		 */
		private final WeakReference<LotteryActivity> mActivity;

		public MyHandler(LotteryActivity activity) {
			mActivity = new WeakReference<LotteryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			// Messages for a collected activity are dropped.
			if (mActivity.get() != null) {

				// Unknown codes are ignored; msg.obj is expected to be the raw JSON string.
				switch (msg.what) {
					case 0:
						mActivity.get().initComplete( (String) msg.obj );
						break;
					case 1:
						mActivity.get().lotteryComplete( (String) msg.obj );
						break;

					default:
						break;
				}
			}
		}
	}
}
