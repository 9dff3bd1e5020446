/*
 * Shows the current user's profile card with a personal registration link and lets the user copy
 * or share it. Profile fields and the uid come from the "user" preferences. The link is built once
 * in onCreate, and both buttons read it back from the url TextView. The share button creates a
 * SharePopup kept in mSharePopup, which onDestroy dismisses so it does not outlive the activity.
 */
package com.galvabex.work.activity.invite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.conf.MConf;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.custom.SharePopup;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SharePreferenceUtil;

/**
 * 显示注册链接
 */

public class UrlActivity extends BaseActivity {

    /**
     * Replaced on each share tap; only the latest instance is kept here for onDestroy.
     */
    private SharePopup mSharePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_url);

        SharePreferenceUtil user = SharePreferenceUtil.getInstance(this, "user");
        ImageLoader imageLoader = MyImageLoader.getInstance(this).getImageLoader();
        CircleImageView icon = (CircleImageView) findViewById(R.id.icon);
        String iconurl = user.getIconurl();
        icon.setDefaultImageResId(R.drawable.user_default);
        icon.setErrorImageResId(R.drawable.user_default);
        icon.setImageUrl(iconurl, imageLoader);

        TextView name = (TextView) findViewById(R.id.name);
        String nick = user.getNick();
        name.setText(nick);

        TextView gender = (TextView) findViewById(R.id.gender);
        String genderStr = user.getGender();
        // Only "1" selects the male icon; every other value shows the female one.
        if (genderStr.equals("1")) {
            gender.setText(R.string.ico_male);
            gender.setTextColor(ContextCompat.getColor(this, R.color.blue));
        } else {
            gender.setText(R.string.ico_female);
            gender.setTextColor(ContextCompat.getColor(this, R.color.red_coffer));
        }

        TextView intro = (TextView) findViewById(R.id.intro);
        String introStr = user.getIntro();
        if (!TextUtils.isEmpty(introStr)) {
            intro.setText(introStr);
        } else {
            intro.setText(R.string.no_intro);
        }

        final TextView url = (TextView) findViewById(R.id.url);
        String uid = user.getUid();
        // Example: uid 42 gives REG_INVITE followed by "?inviteruid=42".
        String urlStr = MConf.REG_INVITE + "?" + "inviteruid=" + uid;
        url.setText(urlStr);

        Button copy = (Button) findViewById(R.id.copy);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The text is read at click time and stored as a URI clip item rather than as
                // plain text.
                Uri uri = Uri.parse(url.getText().toString());
                ClipData clipUri = ClipData.newUri(getContentResolver(), "URI", uri);
                clipboard.setPrimaryClip(clipUri);
                Toast.makeText(UrlActivity.this, getString(R.string.primary_clip), Toast.LENGTH_SHORT).show();
            }
        });

        Button share = (Button) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared image is the app logo from the static domain. The url view and its
                // current text are passed along with the title and summary strings.
                String imgUrl = ApiConf.STATIC_DOMAIN() + "/imgm/app_logo.png";
                mSharePopup = new SharePopup(UrlActivity.this, url, getString(R.string.share_app_title),
                        getString(R.string.share_app_summary), imgUrl, url.getText().toString());
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the activity closes without any share tap, and
        // clearing the field drops the reference.
        if (mSharePopup != null) {
            mSharePopup.dismiss();
            mSharePopup = null;
        }
    }
}
