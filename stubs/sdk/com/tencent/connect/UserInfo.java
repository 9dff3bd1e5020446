// Stand-in for the QQ SDK (sign-in and share service): the signed-in user's profile.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.Collections;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {}

    public void getUserInfo(IUiListener listener) {
        // Answers at once with a fixed nickname. The real call fetches the profile from the QQ
        // server.
        listener.onComplete(new JSONObject(Collections.singletonMap("nickname", "QQ用户")));
    }
}
