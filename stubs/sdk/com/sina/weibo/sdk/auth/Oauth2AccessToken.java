// Stand-in for the Weibo SDK (sign-in service): an access token and when it expires.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String mToken;
    private final long mExpiresTime;

    public Oauth2AccessToken(String token, long expiresTime) {
        mToken = token;
        mExpiresTime = expiresTime;
    }

    /** Reads "access_token" and "expires_in" (seconds); null without a token. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        // Only the token and expiry are read. The real class also reads uid and refresh_token.
        String token = values == null ? null : values.getString("access_token");
        return token == null ? null : new Oauth2AccessToken(token,
                System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "0")) * 1000);
    }

    public String getToken() { return mToken; }

    public boolean isSessionValid() { return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime; }
}
