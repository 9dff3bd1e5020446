/*
 * Static screen that only inflates activity_prize_intro; PrizeActivity opens it from its intro
 * button.
 */
package com.galvabex.work.activity.coffer;

import android.os.Bundle;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;

public class PrizeIntroActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_intro);
	}

}
