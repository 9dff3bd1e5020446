// Stand-in for the Weibo SDK (sign-in service): authorize answers at once with a token made on this device.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {}

    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "2592000");
        listener.onComplete(values);
    }

    /**
     * Empty. The real handler passes the sign-in activity's result on to the listener.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
