/*
 * Shows the invite menu and sends taps on its three rows to the QR code, registration link and
 * invitee list screens. All three rows share one click listener, which picks the target activity
 * by the tapped view's id. None of the intents carry extras.
 */
package com.galvabex.work.activity.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;

/**
 * 邀请好友
 */

public class InviteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite);

        // Any id other than the three rows falls to the default branch and does nothing. A new row
        // therefore needs both a case here and its own setOnClickListener call below.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // 显示二维码邀请
                    case R.id.layout_qrcode:
                        Intent intent = new Intent(InviteActivity.this, QrcodeActivity.class);
                        startActivity(intent);
                        break;
                    // 显示链接
                    case R.id.layout_url:
                        Intent intent2 = new Intent(InviteActivity.this, UrlActivity.class);
                        startActivity(intent2);
                        break;
                    // 显示邀请记录
                    case R.id.layout_invitee:
                        Intent intent3 = new Intent(InviteActivity.this, InviteeActivity.class);
                        startActivity(intent3);
                        break;
                    default:
                        break;
                }
            }
        };

        // The listeners are attached only after setContentView, because findViewById needs the
        // inflated layout.
        RelativeLayout layoutQrcode = (RelativeLayout) findViewById(R.id.layout_qrcode);
        layoutQrcode.setOnClickListener(clickListener);

        RelativeLayout layoutUrl = (RelativeLayout) findViewById(R.id.layout_url);
        layoutUrl.setOnClickListener(clickListener);

        RelativeLayout layoutInvitee = (RelativeLayout) findViewById(R.id.layout_invitee);
        layoutInvitee.setOnClickListener(clickListener);
    }


}
