/*
 * Shows the app's version name, prefixed with "v", in the version text of the about screen; the
 * name is read once when the screen is created.
 */
package com.galvabex.work.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.util.VersionManager;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText("v" + VersionManager.getVersionName(this));
    }
}
