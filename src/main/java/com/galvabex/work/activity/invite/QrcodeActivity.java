/*
 * Shows the current user's profile card and an invite QR code image. All profile values come from
 * the "user" preferences. The avatar and the QR code are fetched through the shared Volley
 * ImageLoader. Default and error images are set before each URL, so a failed load still shows a
 * placeholder.
 */
package com.galvabex.work.activity.invite;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SharePreferenceUtil;

/**
 * 显示二维码
 */

public class QrcodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode);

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
        // Only the exact string "1" gets the male icon in blue; any other value, including an
        // empty one, gets the female icon in red.
        if (user.getGender().equals("1")) {
            gender.setText(R.string.ico_male);
            gender.setTextColor(ContextCompat.getColor(this, R.color.blue));
        } else {
            gender.setText(R.string.ico_female);
            gender.setTextColor(ContextCompat.getColor(this, R.color.red_coffer));
        }

        TextView intro = (TextView) findViewById(R.id.intro);
        String introStr = user.getIntro();
        // TextUtils.isEmpty treats null and "" alike, so both show the no_intro text.
        if (!TextUtils.isEmpty(introStr)) {
            intro.setText(introStr);
        } else {
            intro.setText(R.string.no_intro);
        }

        NetworkImageView qrcode = (NetworkImageView) findViewById(R.id.qrcode);
        String uid = user.getUid();
        qrcode.setDefaultImageResId(R.drawable.company_default);
        qrcode.setErrorImageResId(R.drawable.company_default);
        // The API serves the QR code image for the given uid, which is passed as the only query
        // parameter.
        qrcode.setImageUrl(ApiConf.INVITE_QRCODE + "?uid=" + uid, imageLoader);
    }
}
