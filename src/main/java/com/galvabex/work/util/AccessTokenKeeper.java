package com.galvabex.work.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * The saved Weibo access token, kept in the "weibo_token" preferences.
 */
public class AccessTokenKeeper {

    /**
     * Returns the saved token, or null when none is saved.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE);
        String token = pref.getString("access_token", null);
        // With no expires_time stored, the token is built with 0; the private mode keeps the file
        // to this app.
        return token == null ? null : new Oauth2AccessToken(token, pref.getLong("expires_time", 0));
    }
}
