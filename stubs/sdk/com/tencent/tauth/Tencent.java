// Stand-in for the QQ SDK (sign-in and share service): login answers at once with a token made on this device; shares succeed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds only the token and expiry given to setAccessToken; setOpenId drops its id, which the QQ
 * SDK keeps.
 */
public class Tencent {
    private String mToken;
    private long mExpires;

    public static Tencent createInstance(String appId, Context context) { return new Tencent(); }

    /**
     * Always false, where the QQ SDK passes results to the listener.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) { return false; }

    public boolean isSessionValid() { return mToken != null && System.currentTimeMillis() < mExpires; }

    public int login(Activity activity, String scope, IUiListener listener) {
        Map<String, Object> token = new HashMap<>();
        token.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        token.put("openid", "qq" + Integer.toHexString(Build.FINGERPRINT.hashCode()));
        token.put("expires_in", 7776000);
        listener.onComplete(new JSONObject(token));
        return 0;
    }

    public void logout(Context context) { mToken = null; }

    public void setAccessToken(String token, String expiresIn) {
        mToken = token;
        mExpires = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {}

    public QQToken getQQToken() { return new QQToken(); }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0)));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shareToQQ(activity, params, listener);
    }
}
