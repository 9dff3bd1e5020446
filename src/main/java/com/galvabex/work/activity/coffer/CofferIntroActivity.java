/*
 * Shows the coffer introduction screen by setting its layout, with no other logic.
 */
package com.galvabex.work.activity.coffer;

import android.os.Bundle;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;

public class CofferIntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coffer_intro);
    }
}
